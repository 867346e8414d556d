/*
 * Drives the registration, password-reset and profile screens under Robolectric against
 * BackendServer, asserting on toasts, dialogs, AppPreferences and the server's Store. The helpers
 * chain together: fromLogin opens a screen from a LoginActivity link, captcha requests a code and
 * reads it back from what the server prints, confirm submits the form, and register combines all
 * three. Server state is read only inside synchronized blocks on BackendServer.state(), because
 * the app's worker threads reach the server from other threads while a test runs.
 */
package com.torreto.lexue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.torreto.lexue.student.Activity.ForgotPassword;
import com.torreto.lexue.student.Activity.ImproveInfo;
import com.torreto.lexue.student.Activity.JoinClass;
import com.torreto.lexue.student.Activity.LoginActivity;
import com.torreto.lexue.student.Activity.MainActivity;
import com.torreto.lexue.student.Activity.RegisterAccount;
import com.torreto.lexue.student.Activity.WelcomeActivity;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.server.BackendServer;
import com.torreto.lexue.student.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Registering, resetting a forgotten password and completing the profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void backend() {
        // Started before every test; AppDriver.login also calls start itself.
        BackendServer.start();
    }

    /** Opens the screen a LoginActivity link leads to. */
    private static Activity fromLogin(int link) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(link).performClick();
        // Runs 200 ms of main-looper time so the click's activity start is recorded before next
        // reads it.
        AppDriver.settle(200);
        return AppDriver.next(login);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    /** Types the phone, taps 获取验证码 and reads the code the server prints for it. */
    private static String captcha(Activity screen, String phone) {
        PrintStream console = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // Tees every byte to the real console and to the buffer; the lock guards the buffer
        // because the server can print from its own thread while the test reads it.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                console.write(b);
                synchronized (seen) {
                    seen.write(b);
                }
            }
        }, true));
        // For phone 13940000001, a printed line "[sms] 13940000001 captcha 4821" gives group(1) =
        // "4821"; lines for other phones are not matched.
        Pattern sms = Pattern.compile("\\[sms] " + phone + " captcha (\\d+)");
        try {
            type(screen, R.id.username_et, phone);
            screen.findViewById(R.id.getcaptcha_btn).performClick();
            // A disabled button is taken as proof that the request went out; the finally block
            // restores System.out even if this wait times out after 30 s.
            AppDriver.until(() -> !screen.findViewById(R.id.getcaptcha_btn).isEnabled());
        } finally {
            System.setOut(console);
        }
        Matcher m;
        synchronized (seen) {
            m = sms.matcher(new String(seen.toByteArray(), StandardCharsets.UTF_8));
        }
        // find returns the first match in everything captured since the tee was installed.
        assertTrue("no captcha on the console", m.find());
        return m.group(1);
    }

    /** Fills captcha and password twice, taps 确认 and waits for the screen to finish or to start another. */
    private static void confirm(Activity screen, String code, String password) {
        type(screen, R.id.captcha_et, code);
        type(screen, R.id.pass_et, password);
        type(screen, R.id.pass_confirm_et, password);
        screen.findViewById(R.id.confirm_btn).performClick();
        // Only finishing is awaited; callers then use AppDriver.next to open whatever the screen
        // started.
        AppDriver.until(() -> screen.isFinishing());
    }

    /** Registers the phone from LoginActivity; returns the ImproveInfo screen it opens. */
    private static Activity register(String phone, String password) {
        Activity register = fromLogin(R.id.register_btn);
        assertTrue(register instanceof RegisterAccount);
        confirm(register, captcha(register, phone), password);
        return AppDriver.next(register);
    }

    private static String dialogText() {
        // Waits until the newest dialog is an AlertDialog, then reads its content_tv.
        AppDriver.until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return ((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.content_tv)).getText().toString();
    }

    @Test
    public void registeringCreatesTheStudentAndOpensImproveInfo() {
        Activity next = register("13940000001", "abc123");
        assertTrue(next instanceof ImproveInfo);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Registration leaves the real name empty, which is why the app shows ImproveInfo next.
        assertEquals("", AppPreferences.loadRealName());
        synchronized (BackendServer.state()) {
            Store.Student s = BackendServer.state().studentByPhone("13940000001");
            assertEquals(String.valueOf(s.id), AppPreferences.loadUserId());
            // The stored ticket must map to this student's id in the server's tickets table.
            assertEquals(s.id, (int) BackendServer.state().tickets.get(AppPreferences.loadTicket()));
        }
    }

    @Test
    public void resetPasswordLogsInWithTheNewOneOnly() {
        Activity forgot = fromLogin(R.id.forgotpass_btn);
        assertTrue(forgot instanceof ForgotPassword);
        confirm(forgot, captcha(forgot, "13800000040"), "654321");
        assertEquals("新密码设置成功!", ShadowToast.getTextOfLatestToast().trim());
        // Logging in with the new password succeeds and lands on JoinClass.
        assertTrue(AppDriver.login("13800000040", "654321") instanceof JoinClass);

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username_et, "13800000040");
        type(login, R.id.pass_et, "123456");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals("用户名或密码错误", dialogText());
        // A rejected login starts no activity, so the old password "123456" no longer works.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void improvingInfoStoresNameAndGenderAndOpensJoinClass() {
        register("13940000002", "abc123");
        // A fresh login with the same account opens ImproveInfo again, since the profile is still
        // incomplete.
        Activity info = AppDriver.login("13940000002", "abc123");
        assertTrue(info instanceof ImproveInfo);
        type(info, R.id.name_et, "林小雨");
        // Choosing female is stored on the server as gender 2, as checked below.
        info.findViewById(R.id.female_ll).performClick();
        info.findViewById(R.id.confirm_btn).performClick();
        AppDriver.until(info::isFinishing);
        Activity join = AppDriver.next(info);
        assertTrue(join instanceof JoinClass);
        // The JoinClass intent carries INFO = 1; the default of 0 would mean the extra is missing.
        assertEquals(1, join.getIntent().getIntExtra("INFO", 0));
        synchronized (BackendServer.state()) {
            Store.Student s = BackendServer.state().studentByPhone("13940000002");
            assertEquals("林小雨", s.realName);
            assertEquals(2, s.gender);
        }
        assertEquals("林小雨", AppPreferences.loadRealName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // 2500 ms of looper time lets WelcomeActivity start its next screen, which is MainActivity
        // now that a real name is stored.
        AppDriver.settle(2500);
        assertTrue(AppDriver.next(welcome) instanceof MainActivity);
    }

    @Test
    public void mistypedConfirmationAndMissingCaptchaSendNothing() {
        Activity register = fromLogin(R.id.register_btn);
        String code = captcha(register, "13940000003");
        type(register, R.id.captcha_et, code);
        type(register, R.id.pass_et, "abc123");
        // The confirmation differs from the password by one character, so the app shows a dialog
        // and sends nothing.
        type(register, R.id.pass_confirm_et, "abc124");
        register.findViewById(R.id.confirm_btn).performClick();
        assertEquals(register.getString(R.string.password_confirm_wrong), dialogText());
        AppDriver.settle(300);
        assertNull(shadowOf(register).getNextStartedActivity());
        synchronized (BackendServer.state()) {
            // No student exists for this phone, so the request never reached the server.
            assertNull(BackendServer.state().studentByPhone("13940000003"));
        }

        Activity forgot = fromLogin(R.id.forgotpass_btn);
        type(forgot, R.id.username_et, "13800000040");
        // A code is typed without tapping 获取验证码, so the screen refuses before any request is sent.
        type(forgot, R.id.captcha_et, "123456");
        type(forgot, R.id.pass_et, "abc123");
        type(forgot, R.id.pass_confirm_et, "abc123");
        forgot.findViewById(R.id.confirm_btn).performClick();
        assertEquals("您还未获取验证码。", dialogText());
        AppDriver.settle(300);
        // The screen stays open after the refusal instead of finishing.
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void latinNameIsRefusedAndNotSent() {
        // An existing account whose real name is empty, as the final assert shows, so login opens
        // the profile screen.
        Activity info = AppDriver.login("13800000004", "123456");
        type(info, R.id.name_et, "Tom");
        info.findViewById(R.id.confirm_btn).performClick();
        assertEquals("名字请输入中文哦", ShadowToast.getTextOfLatestToast());
        AppDriver.settle(300);
        assertNull(shadowOf(info).getNextStartedActivity());
        synchronized (BackendServer.state()) {
            // The Latin name was never sent, so realName is still empty.
            assertEquals("", BackendServer.state().studentByPhone("13800000004").realName);
        }
    }
}
