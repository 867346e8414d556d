/*
 * Drives the quiz flow end to end against the local backend. Each test logs in, pages the
 * bookshelf to its quiz slot to reach ExamsActivity, then opens a quiz or a result by its id. Rows
 * are found by their ExamModel id rather than by position, because the list also holds header and
 * footer views. Helpers wait on visible state, such as the page label or a dialog's text, because
 * the screens fill in only after their requests return. Some tests hold the monitor of
 * BackendServer.state() while reading it or while tapping.
 */
package com.torreto.lexue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torreto.lexue.student.Activity.ExamDetailActivity;
import com.torreto.lexue.student.Activity.ExamFinish;
import com.torreto.lexue.student.Activity.ExamsActivity;
import com.torreto.lexue.student.Activity.HomeworkResultDetail;
import com.torreto.lexue.student.Model.ExamModel;
import com.torreto.lexue.student.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Parents' quizzes from the bookshelf's slot after the last book. */
@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Each test starts from a running backend, since login and every quiz screen fetch their data
     * from it.
     */
    @Before
    public void backend() {
        BackendServer.start();
    }

    /** Logs in 张小明 (10 books: the second shelf page holds book 10, then the quiz slot) and taps that slot. */
    private static Activity quizzesFromShelf() {
        Activity main = AppDriver.login("13800000001", "123456");
        ViewPager pager = main.findViewById(R.id.vp_books);
        // The second page's fragment view and its click listener only exist once the pager's
        // adapter is set and the page has been built, so both are awaited before tapping.
        AppDriver.until(() -> pager.getAdapter() != null && secondPage(pager) != null
                && secondPage(pager).findViewById(R.id.ib_book2).hasOnClickListeners());
        secondPage(pager).findViewById(R.id.ib_book2).performClick();
        Activity exams = AppDriver.next(main);
        assertTrue(exams instanceof ExamsActivity);
        ListView list = exams.findViewById(R.id.lstv);
        // This passes once the adapter holds at least one row beyond its headers and footers,
        // meaning at least one quiz has arrived from the server.
        AppDriver.until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        return exams;
    }

    private static View secondPage(ViewPager pager) {
        // Fragment 1 is the second page, where the quiz slot sits.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
    }

    /** Taps the quiz with that id in the list and opens the screen it starts. */
    private static Activity openQuiz(Activity exams, int id) {
        ListView list = exams.findViewById(R.id.lstv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof ExamModel && ((ExamModel) item).getId() == id) {
                // No row view is passed; the position doubles as the row id.
                list.performItemClick(null, i, i);
                return AppDriver.next(exams);
            }
        }
        // This is reached when no row carries that id, for example because the list has not loaded
        // yet.
        throw new AssertionError("quiz " + id + " not listed");
    }

    private static boolean finishedInList(Activity exams, int id) {
        ListView list = exams.findViewById(R.id.lstv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Reads the row's finished flag as the list last loaded it. It changes only after the
            // list reloads, as it does after the resume in the first test.
            if (item instanceof ExamModel && ((ExamModel) item).getId() == id) return ((ExamModel) item).isIsFinish();
        }
        throw new AssertionError("quiz " + id + " not listed");
    }

    private static void waitPage(Activity quiz, String page) {
        TextView pageTv = quiz.findViewById(R.id.page_tv);
        AppDriver.until(() -> page.equals(pageTv.getText().toString()));
    }

    /** Waits for the shown dialog whose text contains the words. */
    private static Dialog dialogWith(String words) {
        // A one-element array lets the polling lambda hand the match back, since a lambda cannot
        // assign a local variable.
        Dialog[] found = new Dialog[1];
        AppDriver.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                TextView content = d.getWindow().findViewById(R.id.content_tv);
                // If several showing dialogs match, the last one listed wins. Once found, the
                // match stays set for later polls even if that dialog hides.
                if (d.isShowing() && content != null && content.getText().toString().contains(words)) found[0] = d;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String textOf(Dialog d) {
        return ((TextView) d.getWindow().findViewById(R.id.content_tv)).getText().toString();
    }

    private static TextView text(Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void takeAQuizThenSeeItsResultAndAFinishedOnesResult() {
        Activity exams = quizzesFromShelf();
        assertFalse(finishedInList(exams, 80));
        Activity quiz = openQuiz(exams, 80);
        assertTrue(quiz instanceof ExamDetailActivity);
        // The quiz has three questions. The answers are B, a "wrong" mark, and 40; the result
        // below counts 2 right and 1 wrong, so the accuracy is 2/3, shown as 66.67%.
        waitPage(quiz, "1/3");
        quiz.findViewById(R.id.select_b).performClick();
        quiz.findViewById(R.id.next_btn).performClick();
        waitPage(quiz, "2/3");
        quiz.findViewById(R.id.choosewrong_iv).performClick();
        quiz.findViewById(R.id.next_btn).performClick();
        waitPage(quiz, "3/3");
        ((TextView) quiz.findViewById(R.id.singlefill_et)).setText("40");
        quiz.findViewById(R.id.confirm_btn).performClick();
        Dialog confirm = dialogWith("确定提交吗？");
        assertEquals("确定提交吗？", textOf(confirm));
        confirm.getWindow().findViewById(R.id.confirm_btn).performClick();
        // Submitting starts the result screen. That start is awaited before the quiz is checked
        // for finishing.
        AppDriver.until(() -> shadowOf(quiz).peekNextStartedActivity() != null);
        assertTrue(quiz.isFinishing());
        Activity result = AppDriver.next(quiz);
        assertTrue(result instanceof ExamFinish);
        AppDriver.until(() -> text(result, R.id.accur_tv).getText().length() > 0);
        assertEquals("准确率 66.67% ,答对2题,做错1题", text(result, R.id.accur_tv).getText().toString());
        assertEquals("微测已完成", text(result, R.id.hw_name_tv).getText().toString());

        // Resuming the list screen makes it reload, and the reload brings in quiz 80's new
        // finished flag.
        new Instrumentation().callActivityOnResume(exams);
        AppDriver.until(() -> finishedInList(exams, 80));

        Activity older = openQuiz(exams, 2);
        assertTrue(older instanceof ExamFinish);
        AppDriver.until(() -> text(older, R.id.accur_tv).getText().length() > 0);
        // Quiz 2 was already finished with 1 right and 1 wrong, so its accuracy is 1/2, shown as
        // 50%.
        assertEquals("准确率 50% ,答对1题,做错1题", text(older, R.id.accur_tv).getText().toString());
        assertEquals("作业用时：02分", text(older, R.id.point_tv).getText().toString());
        older.findViewById(R.id.shoucang_btn).performClick();
        assertTrue(AppDriver.next(older) instanceof HomeworkResultDetail);
    }

    @Test
    public void submittingWithBlankQuestionsNamesThemAndCancelKeepsTheQuizOpen() {
        Activity quiz = openQuiz(quizzesFromShelf(), 1);
        waitPage(quiz, "1/3");
        quiz.findViewById(R.id.next_btn).performClick();
        waitPage(quiz, "2/3");
        quiz.findViewById(R.id.next_btn).performClick();
        waitPage(quiz, "3/3");
        quiz.findViewById(R.id.confirm_btn).performClick();
        Dialog dialog = dialogWith("确定提交吗？");
        // All three questions were left blank, so the confirmation names questions 1, 2 and 3
        // before asking.
        assertEquals("第1,2,3题还没有做完。\n确定提交吗？", textOf(dialog));
        dialog.getWindow().findViewById(R.id.cancle_btn).performClick();
        AppDriver.settle(300);
        assertFalse(dialog.isShowing());
        assertFalse(quiz.isFinishing());
        // The server state is read under its own monitor, and the cancelled submit must not have
        // marked quiz 1 finished for student 1.
        synchronized (BackendServer.state()) {
            assertFalse(BackendServer.state().examFinished(1, 1));
        }
    }

    @Test
    public void backAsksBeforeLeavingAndAClosedQuizStopsItsClock() {
        Activity quiz = openQuiz(quizzesFromShelf(), 1);
        waitPage(quiz, "1/3");
        // Back is sent as a full down and up pair, as a device sends it.
        quiz.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        quiz.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog quit = dialogWith("确定退出作业吗？");
        assertFalse(quiz.isFinishing());
        quit.getWindow().findViewById(R.id.confirm_btn).performClick();
        assertTrue(quiz.isFinishing());
        // Finishing alone does not destroy the activity under Robolectric, so onDestroy is called
        // directly. The clock text captured next must then stay the same for 2.5 s.
        new Instrumentation().callActivityOnDestroy(quiz);
        String shown = text(quiz, R.id.time_tv).getText().toString();
        AppDriver.settle(2500);
        assertEquals(shown, text(quiz, R.id.time_tv).getText().toString());
    }

    @Test
    public void tapsBeforeTheQuizHasLoadedAreIgnored() {
        Activity exams = quizzesFromShelf();
        Activity quiz;
        // The quiz is opened and both buttons are tapped while the test holds the backend state's
        // monitor. The quiz must still arrive afterwards on page 1/3, so neither tap moved it on
        // or submitted it.
        synchronized (BackendServer.state()) {
            quiz = openQuiz(exams, 1);
            quiz.findViewById(R.id.next_btn).performClick();
            quiz.findViewById(R.id.confirm_btn).performClick();
        }
        waitPage(quiz, "1/3");
    }

    /** A result whose request fails after the student closed its screen (here: the login has expired). */
    @Test
    public void aResultFailingAfterTheStudentLeftShowsNoDialog() {
        Activity result;
        synchronized (BackendServer.state()) {
            // The result screen for quiz 2 is opened directly and closed at once, still inside the
            // lock. Its request therefore completes only after the screen is finishing.
            result = AppDriver.open(new Intent(RuntimeEnvironment.getApplication(), ExamFinish.class).putExtra("id", 2));
            result.findViewById(R.id.im_titlebar_left).performClick();
        }
        AppDriver.settle(1000);
        assertTrue(result.isFinishing());
        assertNull(AppDriver.messageDialog());
    }

    /** The backend answers after the request's 10 s read timeout: the refresh fails and must end. */
    @Test
    public void aFailedRefreshOfTheListEnds() throws InterruptedException {
        Activity exams = quizzesFromShelf();
        View list = exams.findViewById(R.id.lstv);
        View spinner = list.findViewById(R.id.refreshing);
        // The pull goes past the request's read timeout. The error dialog appears, and the refresh
        // spinner must then be hidden.
        AppDriver.pullToRefreshPastTimeout(list);
        dialogWith("返回数据错误");
        assertEquals(View.GONE, spinner.getVisibility());
    }
}
