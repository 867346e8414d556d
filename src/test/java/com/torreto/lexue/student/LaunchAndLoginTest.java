/*
 * Exercises app start and login against the test backend. splash builds WelcomeActivity, lets 2500
 * ms of app time pass and returns whatever it started. This lets each test check where launch
 * routes given what earlier logins saved in AppPreferences. The tests cover the guide on first
 * start only, re-login of a saved user, routing of new logins, a login screen with TYPE 9 closing
 * the open Mine screen, and wrong or empty passwords.
 */
package com.torreto.lexue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.torreto.lexue.student.Activity.GuideActivity;
import com.torreto.lexue.student.Activity.ImproveInfo;
import com.torreto.lexue.student.Activity.JoinClass;
import com.torreto.lexue.student.Activity.LoginActivity;
import com.torreto.lexue.student.Activity.MainActivity;
import com.torreto.lexue.student.Activity.WelcomeActivity;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.server.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Launch (saved-user re-login, first-run guide) and logging in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchAndLoginTest {

    @Before
    public void backend() {
        BackendServer.start();
    }

    private static Activity splash() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Settling 2500 ms lets the welcome screen's delayed routing run before the started
        // activity is read.
        AppDriver.settle(2500);
        return AppDriver.next(welcome);
    }

    @Test
    public void firstStartShowsTheGuideOnceThenLogin() {
        Activity guide = splash();
        assertTrue(guide instanceof GuideActivity);
        guide.findViewById(R.id.skip_btn).performClick();
        assertTrue(AppDriver.next(guide) instanceof LoginActivity);
        // A second splash goes straight to login, so skipping the guide is remembered across
        // launches.
        assertTrue(splash() instanceof LoginActivity);
    }

    @Test
    public void savedUserIsLoggedInAgainAndRouted() {
        assertTrue(AppDriver.login("13800000001", "123456") instanceof MainActivity);
        // Each login saves the user, so the next launch logs in again and routes the same way: to
        // the home screen for 13800000001 and to ImproveInfo for 13800000004.
        assertTrue(splash() instanceof MainActivity);
        assertTrue(AppDriver.login("13800000004", "123456") instanceof ImproveInfo);
        assertTrue(splash() instanceof ImproveInfo);
    }

    @Test
    public void loginRoutesByNameAndClassesAndSavesTheUser() {
        assertTrue(AppDriver.login("13800000001", "123456") instanceof MainActivity);
        assertTrue(AppPreferences.loadUserIsLogin());
        assertEquals("张小明", AppPreferences.loadRealName());
        // The ticket from the server is stored non-empty, alongside the login flag and the real
        // name.
        assertFalse(AppPreferences.loadTicket().isEmpty());
        Activity join = AppDriver.login("13800000003", "123456");
        assertTrue(join instanceof JoinClass);
        assertEquals(1, join.getIntent().getIntExtra("INFO", 0));
    }

    @Test
    public void loginOpenedWithTypeNineClosesMine() {
        Activity main = AppDriver.login("13800000001", "123456");
        main.findViewById(R.id.im_titlebar_right).performClick();
        Activity mine = AppDriver.next(main);
        // Building LoginActivity with TYPE 9 is enough for the Mine screen, opened from the home
        // title bar, to finish.
        Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("TYPE", 9)).setup();
        assertTrue(mine.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyOneSendsNothing() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.username_et)).setText("13800000001");
        login.findViewById(R.id.login_btn).performClick();
        // With the password left empty, 300 ms pass without any dialog, showing no request was
        // made.
        AppDriver.settle(300);
        assertNull(ShadowDialog.getLatestDialog());
        ((TextView) login.findViewById(R.id.pass_et)).setText("654321");
        login.findViewById(R.id.login_btn).performClick();
        AppDriver.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        TextView content = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.content_tv);
        // The text is the server's reply for a wrong password; nothing is started, and the user is
        // not saved as logged in.
        assertEquals("用户名或密码错误", content.getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(AppPreferences.loadUserIsLogin());
    }
}
