/*
 * Robolectric tests of the home screen after login: the book pager and its covers, the update and
 * announcement dialogs, the back-key quit prompt, and the refresh that reloads homework counts.
 * Each test starts the in-process backend, logs in through AppDriver, and then reads or taps views
 * of MainActivity and of the pager's fragment pages. Tests that change the backend's shared state
 * (the served version, a class's books, the homework list) do so under a lock on
 * BackendServer.state(). They restore the saved value in finally, so later tests see the seed
 * again. Swipes are built from synthetic MotionEvents and then left to settle before the pager is
 * read.
 */
package com.torreto.lexue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.lexue.student.Activity.ExamsActivity;
import com.torreto.lexue.student.Activity.HomeworkList_New;
import com.torreto.lexue.student.Activity.MainActivity;
import com.torreto.lexue.student.Activity.Mine;
import com.torreto.lexue.student.Activity.SettingActivity;
import com.torreto.lexue.student.Activity.TestActivity;
import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.server.BackendServer;
import com.torreto.lexue.student.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The home bookshelf, and updates and announcements. */
@RunWith(RobolectricTestRunner.class)
public class BookshelfTest {

    /**
     * Runs before each test, so every test has a backend to talk to whatever order JUnit runs them
     * in.
     */
    @Before
    public void backend() {
        BackendServer.start();
    }

    /** Logs in the seeded student and waits until the shelf is filled. */
    private static MainActivity shelf() {
        // The first seeded account; its shelf spans more than one page, which the swipe and page-1
        // assertions rely on.
        MainActivity main = (MainActivity) AppDriver.login("13800000001", "123456");
        ViewPager pager = main.findViewById(R.id.vp_books);
        // The wait covers page 1 as well as the adapter, because a fragment's getView() stays null
        // until that fragment has made its view, and callers read page 1 straight away.
        AppDriver.until(() -> pager.getAdapter() != null && page(pager, 1) != null);
        // The extra settle lets work posted after loading run, so dialogs shown after the shelf
        // fills are up before the test looks for them.
        AppDriver.settle(300);
        return main;
    }

    private static View page(ViewPager pager, int index) {
        // Returns null while the fragment at that index has no view yet, which is the condition
        // the waits in the tests poll on.
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** The shown dialog whose text contains the given words, or null. */
    private static Dialog dialogWith(String words) {
        // Scans every dialog Robolectric has recorded as shown, since the update and announcement
        // dialogs can be up at the same time. The first one still showing whose content_tv
        // contains the words is returned.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = d.getWindow().findViewById(R.id.content_tv);
            // Dialogs whose layout has no content_tv are skipped instead of throwing, and a
            // partial match is enough because this uses contains.
            if (d.isShowing() && content != null && content.getText().toString().contains(words)) return d;
        }
        return null;
    }

    /** Drags the pager leftwards by most of its width. */
    private static void swipeLeft(View pager) {
        // All events share one downTime, as a single gesture needs, and their event times step 100
        // ms apart so the pager can measure a velocity.
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        // Starts at 90% of the width and moves 7% of the width per step over ten moves, so the
        // finger has travelled 70% when it lifts. On a 480 px pager that runs from x = 432 to x =
        // 96.
        float x = pager.getWidth() * 0.9f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x - i * pager.getWidth() * 0.07f, y, 0));
        }
        // The up event comes 1100 ms after down, 100 ms after the last move, at the same x as the
        // tenth move.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x - pager.getWidth() * 0.7f, y, 0));
        // Gives the pager time to finish its scroll before callers read getCurrentItem.
        AppDriver.settle(600);
    }

    @Test
    public void shelfShowsBooksPagesAndOpensTheirScreens() {
        MainActivity main = shelf();
        ViewPager pager = main.findViewById(R.id.vp_books);
        View first = page(pager, 0);
        assertEquals("三年级(2)班", ((TextView) first.findViewById(R.id.tv_cls1)).getText().toString());
        assertEquals("奥数提高班", ((TextView) first.findViewById(R.id.tv_cls7)).getText().toString());
        // tv_text1 is the first cover's unfinished-homework badge, and the third cover's badge is
        // hidden rather than removed.
        assertEquals("2", ((TextView) first.findViewById(R.id.tv_text1)).getText().toString());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.tv_text3).getVisibility());
        // ll_container holds the pager's indicator dots; the one-page shelf in
        // eightBooksOrFewerShowNoDotsAndDoNotSwipe leaves it empty.
        assertEquals(3, ((LinearLayout) main.findViewById(R.id.ll_container)).getChildCount());

        swipeLeft(pager);
        // Index 1 is the second page, so the swipe moved one page.
        assertEquals(1, pager.getCurrentItem());

        // The first cover of page 0 opens that book's homework list, and its intent carries the
        // class id, book id and book index that the list loads by.
        first.findViewById(R.id.ib_book1).performClick();
        Activity list = AppDriver.next(main);
        assertTrue(list instanceof HomeworkList_New);
        assertEquals(1, list.getIntent().getIntExtra("classId", 0));
        assertEquals(14, list.getIntent().getIntExtra("bookId", 0));
        assertEquals(5, list.getIntent().getIntExtra("bookIndex", 0));

        // The cover on page 1 opens the exam screen, and the title bar's left and right buttons
        // then open the test and Mine screens.
        page(pager, 1).findViewById(R.id.ib_book2).performClick();
        assertTrue(AppDriver.next(main) instanceof ExamsActivity);
        main.findViewById(R.id.im_titlebar_left).performClick();
        assertTrue(AppDriver.next(main) instanceof TestActivity);
        main.findViewById(R.id.im_titlebar_right).performClick();
        assertTrue(AppDriver.next(main) instanceof Mine);
    }

    /** Serves the given version and minimum, keeping the seed's other update fields. */
    private static Store.Version serve(String version, String limited) {
        // Replaces the whole Version under the state's lock instead of editing the seeded object
        // in place, so the returned original stays intact for the restore in finally.
        synchronized (BackendServer.state()) {
            Store.Version saved = BackendServer.state().version;
            Store.Version v = new Store.Version();
            v.version = version;
            v.limited = limited;
            v.content = saved.content;
            v.date = saved.date;
            v.url = saved.url;
            BackendServer.state().version = v;
            return saved;
        }
    }

    @Test
    public void newerVersionAsksToUpdateAndALimitedOneCannotBeCancelled() {
        // In this test, a minimum of 2.0.4 makes the dialog forced (not cancelable, cancel button
        // gone), and a minimum of 1.0.0 in the second half leaves it optional.
        Store.Version saved = serve("2.1.0", "2.0.4");
        try {
            shelf();
            Dialog update = dialogWith("更新版本: 2.1.0");
            assertNotNull(update);
            assertFalse(shadowOf(update).isCancelable());
            assertEquals(View.GONE, update.getWindow().findViewById(R.id.cancle_btn).getVisibility());

            // Calling shelf() again logs in afresh, so the app checks the version again against
            // the new minimum.
            serve("2.1.0", "1.0.0");
            // This time the dialog is matched by the generic new-version string resource instead
            // of the version number.
            update = dialogWith(shelf().getString(R.string.update_hasnewversion));
            assertNotNull(update);
            assertTrue(shadowOf(update).isCancelable());
            update.getWindow().findViewById(R.id.cancle_btn).performClick();
            assertFalse(update.isShowing());
        } finally {
            // Puts the seeded Version back even when an assertion failed, because the backend's
            // state outlives this test.
            synchronized (BackendServer.state()) {
                BackendServer.state().version = saved;
            }
        }
    }

    @Test
    public void eightBooksOrFewerShowNoDotsAndDoNotSwipe() {
        // The second seeded account, whose shelf fits on one page, so only page 0 is awaited.
        MainActivity main = (MainActivity) AppDriver.login("13800000002", "123456");
        ViewPager pager = main.findViewById(R.id.vp_books);
        AppDriver.until(() -> pager.getAdapter() != null && page(pager, 0) != null);
        AppDriver.settle(300);
        // On this shelf the class name shows under cover 6 of page 0.
        assertEquals("三年级(2)班", ((TextView) page(pager, 0).findViewById(R.id.tv_cls6)).getText().toString());
        assertEquals(0, ((LinearLayout) main.findViewById(R.id.ll_container)).getChildCount());
        swipeLeft(pager);
        // With a single page the swipe cannot leave page 0.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void settingsSaysNewestWhenVersionsAreEqualAndBlocksRepeatedChecks() {
        MainActivity main = shelf();
        // Goes from the title bar to Mine, then to its settings row, and then taps the update row.
        main.findViewById(R.id.im_titlebar_right).performClick();
        Activity mine = AppDriver.next(main);
        mine.findViewById(R.id.setting_ll).performClick();
        Activity setting = AppDriver.next(mine);
        assertTrue(setting instanceof SettingActivity);
        View row = setting.findViewById(R.id.update_ll);
        row.performClick();
        // The row is unclickable right after the tap and clickable again once the newest-version
        // dialog is up, so a second tap during a running check does nothing.
        assertFalse(row.isClickable());
        AppDriver.until(() -> dialogWith(setting.getString(R.string.update_versionisnewest)) != null);
        assertTrue(row.isClickable());
    }

    @Test
    public void announcementShowsItsDialogAndConfirmOpensMessages() {
        MainActivity main = shelf();
        // The seeded announcement's dialog is up after login without any tap.
        Dialog notice = dialogWith("寒假作业已全部发布");
        assertNotNull(notice);
        notice.getWindow().findViewById(R.id.confirm_btn).performClick();
        // Confirming the announcement starts TestActivity, the screen the test name calls
        // messages.
        assertTrue(AppDriver.next(main) instanceof TestActivity);
    }

    @Test
    public void backAsksFirstAndCancelKeepsTheAppOpen() {
        MainActivity main = shelf();
        // Only ACTION_DOWN is sent; the quit prompt has to appear on that event alone.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog quit = dialogWith(main.getString(R.string.confirm_quitapp));
        assertNotNull(quit);
        quit.getWindow().findViewById(R.id.cancle_btn).performClick();
        assertFalse(quit.isShowing());
        // Cancel only dismisses the prompt, and the activity is not finishing.
        assertFalse(main.isFinishing());
    }

    @Test
    public void aFullThirdShelfShowsHomeworks18To26WithTheirOwnBadges() {
        // A copy of the class's book list is taken first, so finally can restore exactly the
        // seeded list.
        Store.SchoolClass olympiad = BackendServer.state().schoolClass(2);
        List<Store.BookRef> saved = new ArrayList<>(olympiad.books);
        synchronized (BackendServer.state()) {
            // 28 books: the third shelf holds books 18..26, book 18 being 奥数 提高篇 (3 unfinished)
            // and book 26 思维训练 二.
            for (int i = 0; i < 18; i++) {
                Store.BookRef ref = new Store.BookRef();
                // Added book i lands at shelf position 10 + i. i = 8 gives position 18 (id 17,
                // index 2), the third page's first cover; i = 16 gives position 26 (id 18, index
                // 2), which ib_book9 reads back below.
                ref.id = i == 8 ? 17 : 18;
                ref.index = i == 8 || i == 16 ? 2 : 1;
                olympiad.books.add(ref);
            }
        }
        try {
            MainActivity main = shelf();
            ViewPager pager = main.findViewById(R.id.vp_books);
            // shelf() only waits for pages 0 and 1, so the third page's view needs its own wait.
            AppDriver.until(() -> page(pager, 2) != null);
            View third = page(pager, 2);
            assertEquals("3", ((TextView) third.findViewById(R.id.tv_text1)).getText().toString());
            assertEquals("奥数提高班", ((TextView) third.findViewById(R.id.tv_cls9)).getText().toString());
            third.findViewById(R.id.ib_book9).performClick();
            Activity list = AppDriver.next(main);
            assertTrue(list instanceof HomeworkList_New);
            assertEquals(18, list.getIntent().getIntExtra("bookId", 0));
            assertEquals(2, list.getIntent().getIntExtra("bookIndex", 0));
        } finally {
            synchronized (BackendServer.state()) {
                // Restores the list's contents in place under the same lock, even when an
                // assertion failed.
                olympiad.books.clear();
                olympiad.books.addAll(saved);
            }
        }
    }

    @Test
    public void refreshAfterHomeworkShowsNewCountsAndNeedsNoShelfOrNetwork() {
        MainActivity main = shelf();
        // With the red-point preference on, the classesnamerefresh broadcast makes the ms_count
        // marker visible.
        AppPreferences.saveShowMSCOUNTREDPOINT(true);
        main.sendBroadcast(new Intent("classesnamerefresh"));
        AppDriver.settle(400);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ms_count).getVisibility());

        TextView badge = page(main.findViewById(R.id.vp_books), 0).findViewById(R.id.tv_text1);
        assertEquals("2", badge.getText().toString());
        // A new homework for class 1, book 14, index 5 (the book behind page 0's first cover)
        // should raise that cover's badge from 2 to 3.
        Store.Homework extra = new Store.Homework();
        extra.id = 900;
        extra.classId = 1;
        extra.bookId = 14;
        extra.bookIndex = 5;
        extra.subject = 1;
        extra.name = "加法练习";
        extra.date = "2016-03-12 18:00:00";
        synchronized (BackendServer.state()) {
            BackendServer.state().homework.add(extra);
        }
        try {
            // The static flag set before onResume asks the main screen to reload; finally resets
            // it to 0 so other tests are not affected.
            Ap.classinfo_refresh_mine = 1;
            main.onResume();
            // The app's clock passes any fixed wait before the reply comes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            AppDriver.until(() -> "3".equals(badge.getText().toString()));

            ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, a freshly built MainActivity shows the check-network dialog
            // instead of loading.
            shadowOf(cm).setActiveNetworkInfo(null);
            MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
            AppDriver.settle(2000);
            assertNotNull(dialogWith(offline.getString(R.string.plzchecknet)));
        } finally {
            Ap.classinfo_refresh_mine = 0;
            synchronized (BackendServer.state()) {
                // Removes the added homework so the seeded counts hold for the other tests.
                BackendServer.state().homework.remove(extra);
            }
        }
    }
}
