/*
 * Robolectric tests of the homework screens reached from a bookshelf cover. They cover the list
 * with its finished marks, doing a homework page by page, submitting, and the result with its
 * per-question analysis. cover() logs in, taps a cover and builds the list activity from the
 * started intent with an ActivityController, so a test can pause and resume it to see it reload.
 * Helpers find rows by homework name, read the latest dialog's text, and move between pages by
 * waiting on the page_tv label such as 2/5. The tests answer questions of several kinds, star a
 * question and check the accuracy the server returns.
 */
package com.torreto.lexue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torreto.lexue.student.Activity.Achiev_Pop;
import com.torreto.lexue.student.Activity.HomeworkActivity;
import com.torreto.lexue.student.Activity.HomeworkFinish;
import com.torreto.lexue.student.Activity.HomeworkList_New;
import com.torreto.lexue.student.Activity.HomeworkResultDetail;
import com.torreto.lexue.student.Activity.QuestionAnalysis;
import com.torreto.lexue.student.Model.HomeworkModel;
import com.torreto.lexue.student.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * A book's homework list, doing a homework, and its result and the analysis, from a
 * bookshelf cover of 张小明. Cover 1 is 数学 三年级上册 (seeded homework 1-3, 2 finished); cover 8 is
 * 奥数 提高篇, whose homework 70, 71 and 72 these tests finish.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkTest {

    @Before
    public void backend() {
        // Runs before each test, so each test has a backend whatever the order.
        BackendServer.start();
    }

    /** Logs in and taps a bookshelf cover; returns the homework list it opens, loaded. */
    private static ActivityController<HomeworkList_New> cover(int coverId) {
        Activity main = AppDriver.login("13800000001", "123456");
        // The cover view can exist before it has a click listener, so the wait checks both before
        // tapping.
        AppDriver.until(() -> main.findViewById(coverId) != null && main.findViewById(coverId).hasOnClickListeners());
        main.findViewById(coverId).performClick();
        // Built from the intent the tap started, so the list gets the same extras as a real
        // launch; the controller is returned so tests can drive its lifecycle.
        ActivityController<HomeworkList_New> list = Robolectric.buildActivity(HomeworkList_New.class,
                shadowOf(main).getNextStartedActivity()).setup();
        AppDriver.settle(300);
        // Loaded means either the no-data text is visible or position(list, "") finds a homework
        // row past position 0.
        AppDriver.until(() -> list.get().findViewById(R.id.nodata_tv).getVisibility() == View.VISIBLE
                || position(list.get(), "") > 0);
        return list;
    }

    /** The list position of the named homework (any homework for ""), or -1. */
    private static int position(Activity list, String name) {
        ListAdapter a = ((ListView) list.findViewById(R.id.lstv)).getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            Object item = a.getItem(i);
            // An empty name matches the first HomeworkModel; items of other types are skipped.
            if (item instanceof HomeworkModel && (name.isEmpty() || name.equals(((HomeworkModel) item).getName()))) return i;
        }
        return -1;
    }

    private static String rowText(Activity list, String name, int id) {
        ListView lv = list.findViewById(R.id.lstv);
        // Builds a fresh row view from the adapter instead of reading the ListView's children, so
        // a row that is not laid out on screen can still be read.
        View row = lv.getAdapter().getView(position(list, name), null, lv);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the named row and opens the screen it starts. */
    private static Activity open(Activity list, String name) {
        ListView lv = list.findViewById(R.id.lstv);
        int p = position(list, name);
        // Taps by position with a null view, and the screen the list starts is then opened through
        // AppDriver.next.
        lv.performItemClick(null, p, p);
        return AppDriver.next(list);
    }

    private static Activity openHomework(Activity list, String name) {
        HomeworkActivity hw = (HomeworkActivity) open(list, name);
        // A page label starting with 1/ means the questions have loaded and the first is shown.
        AppDriver.until(() -> ((TextView) hw.findViewById(R.id.page_tv)).getText().toString().startsWith("1/"));
        return hw;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Gives null when there is no dialog, when the latest is no longer showing, or when it has
        // no content_tv; the tests poll until it is non-null.
        TextView content = d == null || !d.isShowing() ? null : d.getWindow().findViewById(R.id.content_tv);
        return content == null ? null : content.getText().toString();
    }

    private static void dialogButton(int id) {
        // Acts only on the most recently shown dialog.
        ShadowDialog.getLatestDialog().getWindow().findViewById(id).performClick();
    }

    /** Taps next (or 完成) and waits until the page label shows the expected page. */
    private static void next(Activity hw, String page) {
        hw.findViewById(R.id.next_btn).performClick();
        // Waits on the label because the page changes only after the tap's work runs, for example
        // from 1/5 to 2/5.
        AppDriver.until(() -> text(hw, R.id.page_tv).equals(page));
    }

    private static String fetch(String url) throws IOException {
        // Reads the question page back from the backend over HTTP so its content can be checked;
        // try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static int star(Activity hw) {
        // Tells the star state apart by the drawable resource its background was created from.
        return shadowOf(hw.findViewById(R.id.iv_collector).getBackground()).getCreatedFromResId();
    }

    private static ViewGroup row(Activity hw, int listId, int index) {
        // Returns the index-th child row of the container with id listId.
        return (ViewGroup) ((ViewGroup) hw.findViewById(listId)).getChildAt(index);
    }

    @Test
    public void bookListMarksFinishedHomeworkAndOpensTheRightScreen() {
        Activity list = cover(R.id.ib_book1).get();
        assertEquals("已完成", rowText(list, "万以内的加减法", R.id.isfin_tv));
        assertEquals("未完成", rowText(list, "测量单元限时练", R.id.isfin_tv));
        assertEquals("(2题, 难度2)", rowText(list, "测量单元限时练", R.id.countanddiff_tv));
        assertEquals("2016-03-11", rowText(list, "测量单元限时练", R.id.date_tv));
        Activity finished = open(list, "万以内的加减法");
        assertTrue(finished instanceof HomeworkFinish);
        assertEquals(2, finished.getIntent().getIntExtra("id", 0));
        Activity todo = open(list, "测量单元限时练");
        assertTrue(todo instanceof HomeworkActivity);
        assertEquals(3, todo.getIntent().getIntExtra("id", 0));
    }

    @Test
    public void aBookWithoutHomeworkShowsNoData() {
        Activity list = cover(R.id.ib_book4).get();
        assertEquals(View.VISIBLE, list.findViewById(R.id.nodata_tv).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.lstv).getVisibility());
    }

    @Test
    public void doingAHomeworkWithAStarredQuestionGetsTheServersAccuracy() throws IOException {
        ActivityController<HomeworkList_New> list = cover(R.id.ib_book8);
        Activity hw = openHomework(list.get(), "巧算综合练习");
        String page = shadowOf((WebView) hw.findViewById(R.id.webview)).getLastLoadedUrl();
        // The first question's page is loaded from the backend's file path for question 70.
        assertEquals(BackendServer.BASE + "/files/question/70.html", page);
        assertTrue(fetch(page).contains("25 × 4"));
        // The trailing notes give each question's index from 0 and whether the answer given is
        // right: four right of five gives the 80% asserted below.
        hw.findViewById(R.id.select_a).performClick();                       // 0: right
        hw.findViewById(R.id.iv_collector).performClick();
        AppDriver.until(() -> dialogText() != null);
        assertEquals("添加收藏成功", dialogText());
        dialogButton(R.id.confirm_btn);
        AppDriver.settle(300);
        // The starred question shows the selected star, and the next page resets it to the common
        // one.
        assertEquals(R.drawable.title_star_selected, star(hw));
        next(hw, "2/5");
        assertEquals(R.drawable.title_star_common, star(hw));
        GridView grid = hw.findViewById(R.id.multselectgrid);                // 1: a and c, right
        // The grid's children exist only after layout, so it settles before children 0 and 2 are
        // clicked.
        AppDriver.settle(100);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        AppDriver.settle(200);
        next(hw, "3/5");
        ((TextView) row(hw, R.id.multfill_listll, 0).findViewById(R.id.et)).setText("100");   // 2: right
        ((TextView) row(hw, R.id.multfill_listll, 1).findViewById(R.id.et)).setText(",");
        next(hw, "4/5");
        // The comma in the second blank did not stop moving on; the test goes back to page 3 and
        // replaces it with 99.
        hw.findViewById(R.id.last_btn).performClick();                       // back to the comma
        AppDriver.until(() -> text(hw, R.id.page_tv).equals("3/5"));
        ((TextView) row(hw, R.id.multfill_listll, 1).findViewById(R.id.et)).setText("99");
        next(hw, "4/5");
        // Both choice rows are marked right, and per the trailing note this answer is wrong.
        row(hw, R.id.multchoice_listll, 0).findViewById(R.id.chooseright_iv).performClick();  // 4: wrong
        row(hw, R.id.multchoice_listll, 1).findViewById(R.id.chooseright_iv).performClick();
        next(hw, "5/5");
        ((TextView) hw.findViewById(R.id.singlefill_et)).setText("10");      // 5: right
        // This confirm_btn is the homework's submit button; the confirm dialog then uses the same
        // id for its own button.
        hw.findViewById(R.id.confirm_btn).performClick();
        AppDriver.until(() -> dialogText() != null);
        assertEquals("确定提交吗？", dialogText());
        dialogButton(R.id.confirm_btn);
        // The submit reply is awaited by polling for a started activity.
        AppDriver.until(() -> shadowOf(hw).peekNextStartedActivity() != null);
        Activity finish = AppDriver.next(hw);
        assertTrue(finish instanceof HomeworkFinish);
        assertTrue(text(finish, R.id.accur_tv), text(finish, R.id.accur_tv).startsWith("准确率 80% ,答对4题,做错1题"));
        // 80% starts no further screen from the result, unlike the full mark in
        // aFullMarkOpensTheAchievementPopup.
        assertNull(shadowOf(finish).getNextStartedActivity());
        // Pausing and resuming the list's controller makes it load again, after which the homework
        // reads as finished.
        list.pause().resume();
        AppDriver.until(() -> "已完成".equals(rowText(list.get(), "巧算综合练习", R.id.isfin_tv)));
    }

    @Test
    public void blankQuestionsAreNamedBeforeSubmitAndTimeUpSubmitsTheAnswerOnScreen() {
        // A timed homework with two questions.
        Activity hw = openHomework(cover(R.id.ib_book8).get(), "限时巧算");
        hw.findViewById(R.id.iv_collector).performClick();
        AppDriver.until(() -> dialogText() != null);
        // The first question of this homework is already a favourite in the seed.
        assertEquals("已经收藏过该题目了", dialogText());
        dialogButton(R.id.confirm_btn);
        hw.findViewById(R.id.rl_pause).performClick();
        // Timed homework refuses to pause and says so in a toast.
        assertEquals("限时作业不可以暂停哦！", ShadowToast.getTextOfLatestToast());
        next(hw, "2/2");
        hw.findViewById(R.id.confirm_btn).performClick();
        AppDriver.until(() -> dialogText() != null);
        // With nothing answered, the dialog names both blank questions, 1 and 2.
        assertEquals("第1,2题还没有做完。\n确定提交吗？", dialogText());
        dialogButton(R.id.cancle_btn);
        AppDriver.settle(300);
        // Cancel keeps the homework open and starts no result screen.
        assertNull(shadowOf(hw).getNextStartedActivity());
        ((TextView) hw.findViewById(R.id.singlefill_et)).setText("500");     // right, not saved
        // Advances the main looper in 600 one-second steps, ten minutes in all, until the time-up
        // toast shows.
        for (int second = 0; second < 600; second++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("时间到，自动提交作业", ShadowToast.getTextOfLatestToast());
        AppDriver.until(() -> shadowOf(hw).peekNextStartedActivity() != null);
        // The unconfirmed 500 on screen is submitted and counted right, giving one right and one
        // wrong, 50%.
        assertTrue(text(AppDriver.next(hw), R.id.accur_tv).startsWith("准确率 50% ,答对1题,做错1题"));
    }

    @Test
    public void aHomeworkThatCannotBeHadShowsWhyAndIgnoresTaps() {
        Activity main = AppDriver.login("13800000001", "123456");
        // Opens the homework screen directly with an id the backend does not have.
        Activity hw = AppDriver.open(new Intent(main, HomeworkActivity.class).putExtra("id", 9999));
        AppDriver.until(() -> dialogText() != null);
        assertEquals("作业不存在", dialogText());
        dialogButton(R.id.confirm_btn);
        hw.findViewById(R.id.next_btn).performClick();
        hw.findViewById(R.id.confirm_btn).performClick();
        hw.findViewById(R.id.iv_collector).performClick();
        AppDriver.settle(300);
        // Once that dialog is dismissed, next, submit and the star tap start nothing and show no
        // further dialog.
        assertNull(dialogText());
    }

    @Test
    public void backAsksBeforeQuittingAndAClosedHomeworkStopsItsClock() {
        Activity list = cover(R.id.ib_book1).get();
        int p = position(list, "测量单元限时练");
        ((ListView) list.findViewById(R.id.lstv)).performItemClick(null, p, p);
        // Built through a controller so the test can pause, stop and destroy it later.
        ActivityController<HomeworkActivity> c =
                Robolectric.buildActivity(HomeworkActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        HomeworkActivity hw = c.get();
        AppDriver.until(() -> text(hw, R.id.page_tv).equals("1/2"));
        hw.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Both down and up are sent, and the prompt is up without the activity finishing.
        hw.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(hw.getString(R.string.confirm_quithomework), dialogText());
        assertFalse(hw.isFinishing());
        dialogButton(R.id.cancle_btn);
        // The clock text is read before destroying; one second of looper time later it must be
        // unchanged, so the clock stopped with the screen.
        String clock = text(hw, R.id.time_tv);
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(clock, text(hw, R.id.time_tv));
    }

    @Test
    public void aFinishedHomeworkShowsItsResultListAndAnalysis() {
        // Cover 3's finished homework opens its result screen.
        Activity finish = open(cover(R.id.ib_book3).get(), "Unit 1 Hello");
        AppDriver.until(() -> text(finish, R.id.accur_tv).startsWith("准确率"));
        assertEquals("准确率 50% ,答对1题,做错1题", text(finish, R.id.accur_tv));
        assertEquals("作业用时：05分", text(finish, R.id.point_tv));
        finish.findViewById(R.id.shoucang_btn).performClick();
        Activity detail = AppDriver.next(finish);
        assertTrue(detail instanceof HomeworkResultDetail);
        ViewGroup rows = detail.findViewById(R.id.que_ll);
        // One row per question; tapping the second opens the analysis at 2/2.
        assertEquals(2, rows.getChildCount());
        rows.getChildAt(1).performClick();
        Activity analysis = AppDriver.next(detail);
        assertTrue(analysis instanceof QuestionAnalysis);
        assertEquals("2/2", text(analysis, R.id.page_tv));
        assertEquals("苹果树", text(analysis, R.id.content_tv));
        // last_btn moves back one page, to the first question and its answer A.
        analysis.findViewById(R.id.last_btn).performClick();
        assertEquals("1/2", text(analysis, R.id.page_tv));
        assertEquals("A", text(analysis, R.id.content_tv));
        // Adding a favourite asks first, and cancelling leaves no dialog showing.
        analysis.findViewById(R.id.shoucang_btn).performClick();
        assertEquals("确定收藏该题吗？", dialogText());
        dialogButton(R.id.cancle_btn);
        AppDriver.settle(300);
        assertNull(dialogText());
    }

    @Test
    public void aFullMarkOpensTheAchievementPopup() {
        Activity hw = openHomework(cover(R.id.ib_book8).get(), "判断小练习");
        // The single true-or-false question is answered right, then submitted.
        hw.findViewById(R.id.chooseright_iv).performClick();
        hw.findViewById(R.id.confirm_btn).performClick();
        AppDriver.until(() -> dialogText() != null);
        dialogButton(R.id.confirm_btn);
        AppDriver.until(() -> shadowOf(hw).peekNextStartedActivity() != null);
        Activity finish = AppDriver.next(hw);
        assertTrue(text(finish, R.id.accur_tv).startsWith("准确率 100% ,答对1题,做错0题"));
        // The full mark makes the result screen start the achievement popup, which greets the
        // student by name.
        Activity pop = AppDriver.next(finish);
        assertTrue(pop instanceof Achiev_Pop);
        assertTrue(text(pop, R.id.content_tv).startsWith("张小明 同学真棒!\n只用了"));
    }
}
