package com.torreto.lexue.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import android.widget.TextView;

import com.torreto.lexue.student.Activity.LoginActivity;
import com.torreto.lexue.student.Activity.MainActivity;
import com.torreto.lexue.student.server.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Drives screens as the app joins them: follows started Intents and lets worker threads report. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Builds and shows the activity that an Intent names, with that Intent. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) {
        try {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Opens the next activity that a screen started; fails when it started none. */
    public static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        return open(intent);
    }

    /** Logs in through LoginActivity with a phone and password; returns the screen it opens. */
    public static Activity login(String phone, String password) {
        BackendServer.start();
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.username_et)).setText(phone);
        ((TextView) login.findViewById(R.id.pass_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login);
    }

    /** Runs the main looper for about the given time, the app's clock keeping pace, letting worker threads post back. */
    public static void settle(long millis) {
        for (long t = 0; t < millis; t += 20) {
            letWorkersReport();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            sleep(20);
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most half a minute of real time. The
     * app's clock runs at half speed, so a screen that reads a reply after a fixed delay gets it
     * on a busy machine too.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            letWorkersReport();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            sleep(20);
        }
    }

    /** Runs what the main looper has due, with the app's clock stopped, until the condition holds. */
    public static void untilNow(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            shadowOf(Looper.getMainLooper()).idle();
            sleep(10);
        }
    }

    /**
     * Plays the device's two parts of a push that PushService handles: the app's task is the
     * running one, and the beep decodes.
     */
    public static void playPushDevice() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, MainActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // A beep of a few seconds: the home screen's shelves refresh while it plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /**
     * Waits, with the app's clock stopped, until a worker thread of the screen has stored its reply
     * in the named field: the screens that read a reply after a fixed delay then find it there.
     */
    public static void awaitReply(Object screen, String field) {
        try {
            java.lang.reflect.Field f = screen.getClass().getDeclaredField(field);
            f.setAccessible(true);
            long end = System.currentTimeMillis() + 10000;
            while (f.get(screen) == null && System.currentTimeMillis() < end) {
                sleep(10);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app's clock moves on only once its worker threads (the requests each screen starts with
     * new Thread) are waiting or done, for at most five seconds: a worker that a busy machine
     * holds up (an image download setting up its client, say) still reports before a screen's
     * fixed delay runs out.
     */
    private static void letWorkersReport() {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && workerBusy()) {
            sleep(5);
        }
    }

    private static boolean workerBusy() {
        Thread[] threads = new Thread[Thread.activeCount() + 8];
        int n = Thread.enumerate(threads);
        for (int i = 0; i < n; i++) {
            Thread.State state = threads[i].getState();
            if (threads[i].getName().startsWith("Thread-")
                    && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED)) {
                return true;
            }
        }
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Pulls a list down from its top, well past its refresh header, and lets go. */
    public static void pullToRefresh(android.view.View list) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
        }
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 220, android.view.MotionEvent.ACTION_UP, x, 610, 0));
    }

    /**
     * Pulls a list to refresh while the backend is held past the request's 10 s read timeout; the
     * list's spinner must show meanwhile.
     */
    public static void pullToRefreshPastTimeout(android.view.View list) throws InterruptedException {
        android.view.View spinner = list.findViewById(R.id.refreshing);
        synchronized (BackendServer.state()) {
            pullToRefresh(list);
            org.junit.Assert.assertEquals(android.view.View.VISIBLE, spinner.getVisibility());
            Thread.sleep(11000);
        }
    }

    /** Waits, with the app's clock stopped, until the screens' worker threads are waiting or done. */
    public static void awaitWorkers() {
        letWorkersReport();
    }

    /** The newest message dialog (the app's messagedialog layout) still showing, or null. */
    public static Dialog messageDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d.getWindow().findViewById(R.id.content_tv) != null) return d;
        }
        return null;
    }

    /** The newest message dialog's text, or "" when none is showing. */
    public static String messageDialogText() {
        Dialog d = messageDialog();
        return d == null ? "" : ((TextView) d.getWindow().findViewById(R.id.content_tv)).getText().toString();
    }

    /** Taps a button of the newest message dialog. */
    public static void messageDialogClick(int id) {
        messageDialog().getWindow().findViewById(id).performClick();
    }
}
