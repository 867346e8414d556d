/*
 * Covers the settings screens reached from MainActivity through Mine: changing the password or
 * phone, feedback, about with its hotline, the offline update check, and logging out. Each test
 * logs in to a seeded account and walks the real UI, then checks the effects both on screen and in
 * the backend's Store. The backend state is always read under its own monitor. Tests that change
 * credentials use their own phone numbers (…113 and …114), so a changed password or phone does not
 * break the logins of the other tests, which share …115.
 */
package com.torreto.lexue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.torreto.lexue.student.Activity.AboutActivity;
import com.torreto.lexue.student.Activity.BindPhoneNumber;
import com.torreto.lexue.student.Activity.ChangePassword;
import com.torreto.lexue.student.Activity.FeedBack;
import com.torreto.lexue.student.Activity.LoginActivity;
import com.torreto.lexue.student.Activity.MainActivity;
import com.torreto.lexue.student.Activity.Mine;
import com.torreto.lexue.student.Activity.SettingActivity;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.server.BackendServer;
import com.torreto.lexue.student.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Changing the password and the phone, feedback, about and the hotline, and logging out (quitting from MainActivity is in BookshelfTest). */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Kept as fields so a test can check that logging out or re-logging in finished these earlier
     * screens too.
     */
    private Activity main;
    private Activity mine;

    @Before
    public void backend() {
        BackendServer.start();
    }

    /** Logs in, opens Mine from MainActivity's title bar and SettingActivity from its settings row. */
    private Activity settings(String phone) {
        // Mine opens from MainActivity's right title-bar button, and SettingActivity opens from
        // Mine's settings row.
        main = AppDriver.login(phone, "123456");
        main.findViewById(R.id.im_titlebar_right).performClick();
        mine = AppDriver.next(main);
        mine.findViewById(R.id.setting_ll).performClick();
        Activity setting = AppDriver.next(mine);
        assertTrue(setting instanceof SettingActivity);
        return setting;
    }

    /**
     * Taps a settings row and returns the screen that row starts.
     */
    private static Activity row(Activity setting, int id) {
        setting.findViewById(id).performClick();
        return AppDriver.next(setting);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String string(int id) {
        // A throwaway activity is built only to resolve an app string resource, so assertions
        // compare against the app's own wording.
        return Robolectric.setupActivity(Activity.class).getString(id);
    }

    /** Logs in through LoginActivity expecting the server's refusal: its message shows and no screen opens. */
    private static void refusedLogin(String phone, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.username_et, phone);
        type(login, R.id.pass_et, password);
        login.findViewById(R.id.login_btn).performClick();
        // The refusal comes from the server, so its message dialog is awaited rather than read at
        // once. No started activity then confirms the login did not proceed.
        AppDriver.until(() -> "用户名或密码错误".equals(AppDriver.messageDialogText()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void changePassword() {
        // Account …113 is changed from 123456 to abcdef. Success sends the app back to
        // LoginActivity and finishes the change screen, Mine and MainActivity. The new password
        // then logs in and the old one is refused.
        Activity change = row(settings("13800000113"), R.id.editpass_ll);
        assertTrue(change instanceof ChangePassword);
        type(change, R.id.oldpass_et, "123456");
        type(change, R.id.newpass_et, "abcdef");
        type(change, R.id.newpass_confirm_et, "abcdef");
        change.findViewById(R.id.confirm_btn).performClick();
        AppDriver.until(() -> string(R.string.confirm_passchangesuccess).equals(AppDriver.messageDialogText()));
        AppDriver.messageDialogClick(R.id.confirm_btn);
        assertTrue(AppDriver.next(change) instanceof LoginActivity);
        assertTrue(change.isFinishing() && main.isFinishing() && mine.isFinishing());
        assertTrue(AppDriver.login("13800000113", "abcdef") instanceof MainActivity);
        refusedLogin("13800000113", "123456");
    }

    @Test
    public void mismatchedConfirmationAndWrongOldPasswordAreRefused() {
        Activity change = row(settings("13800000115"), R.id.editpass_ll);
        type(change, R.id.oldpass_et, "123456");
        type(change, R.id.newpass_et, "abcdef");
        // The confirmation differs in its last character, so the screen rejects it locally; that
        // check is read at once, with no wait.
        type(change, R.id.newpass_confirm_et, "abcdeg");
        change.findViewById(R.id.confirm_btn).performClick();
        assertEquals(string(R.string.password_confirm_wrong), AppDriver.messageDialogText());
        AppDriver.messageDialogClick(R.id.confirm_btn);
        // Once the confirmation matches, a wrong old password reaches the server. The server
        // refuses it, and the user stays logged in on the same screen.
        type(change, R.id.oldpass_et, "654321");
        type(change, R.id.newpass_confirm_et, "abcdef");
        change.findViewById(R.id.confirm_btn).performClick();
        AppDriver.until(() -> "原密码错误".equals(AppDriver.messageDialogText()));
        assertFalse(change.isFinishing());
        assertTrue(AppPreferences.loadUserIsLogin());
    }

    /** Runs the action with System.out also copied to a buffer; returns what was printed. */
    private static String console(Runnable action) {
        PrintStream old = System.out;
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // Every byte goes both to the real console and to the buffer, so output is still seen live
        // while being captured.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                old.write(b);
                copy.write(b);
            }
        }, true));
        try {
            action.run();
        } finally {
            // Restored in finally, so a failing action cannot leave System.out redirected for
            // later tests.
            System.setOut(old);
        }
        return copy.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void changePhone() {
        Activity bind = row(settings("13800000114"), R.id.ll_bindphone);
        assertTrue(bind instanceof BindPhoneNumber);
        // The first number has only 10 digits and is rejected with a toast. The toast text carries
        // a space on each side.
        type(bind, R.id.et_bindnumber, "1390000011");
        bind.findViewById(R.id.getcaptcha_btn).performClick();
        assertEquals(" " + string(R.string.plzinputrightphoneno) + " ", ShadowToast.getTextOfLatestToast());
        type(bind, R.id.et_bindnumber, "13900000114");
        // The backend prints the captcha it would send by SMS, so the click runs under console
        // capture. Waiting for the button to disable shows the request was handled.
        String printed = console(() -> {
            bind.findViewById(R.id.getcaptcha_btn).performClick();
            AppDriver.until(() -> !bind.findViewById(R.id.getcaptcha_btn).isEnabled());
        });
        // Pulls the digits after "captcha" from the printed line for the new number. They are then
        // typed in as the code.
        Matcher m = Pattern.compile("\\[sms\\] 13900000114 captcha (\\d+)").matcher(printed);
        assertTrue(printed, m.find());
        type(bind, R.id.et_checknumber, m.group(1));
        bind.findViewById(R.id.confirm_btn).performClick();
        AppDriver.until(() -> "修改手机号成功，请重新登陆！".equals(AppDriver.messageDialogText()));
        AppDriver.messageDialogClick(R.id.confirm_btn);
        assertTrue(AppDriver.next(bind) instanceof LoginActivity);
        // A phone change logs the user out, and the new number then logs in with the unchanged
        // password.
        assertFalse(AppPreferences.loadUserIsLogin());
        assertTrue(bind.isFinishing() && main.isFinishing());
        assertTrue(AppDriver.login("13900000114", "123456") instanceof MainActivity);
    }

    @Test
    public void bindReplyAfterClosingShowsNoDialog() {
        Activity bind = row(settings("13800000115"), R.id.ll_bindphone);
        type(bind, R.id.et_bindnumber, "13800000115");
        type(bind, R.id.et_checknumber, "123456");
        // Whatever dialog text shows before the request must still be the text after the screen is
        // closed. A reply arriving late therefore puts up no new dialog.
        String shown = AppDriver.messageDialogText();
        bind.findViewById(R.id.confirm_btn).performClick();
        bind.finish();
        AppDriver.settle(500);
        assertEquals(shown, AppDriver.messageDialogText());
    }

    @Test
    public void updateCheckOfflineLeavesTheRowUsable() {
        Activity setting = settings("13800000115");
        // Setting no active network makes the device look offline for the update check.
        shadowOf((ConnectivityManager) setting.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        setting.findViewById(R.id.update_ll).performClick();
        assertEquals(string(R.string.plzchecknet), AppDriver.messageDialogText());
        // After the offline message, the update row must still respond to taps and keep its label
        // visible.
        assertTrue(setting.findViewById(R.id.update_ll).isClickable());
        assertEquals(View.VISIBLE, setting.findViewById(R.id.update_tv).getVisibility());
    }

    private static int feedbackCount() {
        // The feedback list is read under the backend state's monitor.
        synchronized (BackendServer.state()) {
            return BackendServer.state().feedback.size();
        }
    }

    @Test
    public void sendFeedback() {
        Activity feedback = row(settings("13800000115"), R.id.feedback_ll);
        assertTrue(feedback instanceof FeedBack);
        int before = feedbackCount();
        // Submitting empty feedback plays an animation on the input field and sends nothing, so
        // the count stays unchanged.
        feedback.findViewById(R.id.submit_btn).performClick();
        assertTrue(feedback.findViewById(R.id.content_et).getAnimation() != null);
        AppDriver.settle(300);
        assertEquals(before, feedbackCount());
        type(feedback, R.id.content_et, "希望增加错题本");
        feedback.findViewById(R.id.submit_btn).performClick();
        AppDriver.until(feedback::isFinishing);
        assertEquals(" 提交成功! 感谢您的反馈。 ", ShadowToast.getTextOfLatestToast());
        synchronized (BackendServer.state()) {
            // The newest feedback entry must be the one just sent, tagged with student 115, the
            // account this test used.
            Store.Feedback f = BackendServer.state().feedback.get(BackendServer.state().feedback.size() - 1);
            assertEquals(115, f.studentId);
            assertEquals("希望增加错题本", f.content);
        }
    }

    @Test
    public void aboutAndTheHotline() {
        Activity about = row(settings("13800000115"), R.id.about_ll);
        assertTrue(about instanceof AboutActivity);
        assertEquals("VER  " + BuildConfig.VERSION_NAME, ((TextView) about.findViewById(R.id.version_tv)).getText().toString());
        // The first tap is cancelled and must start nothing. The second is confirmed and must
        // start a dial intent to the app's service number.
        about.findViewById(R.id.call_ll).performClick();
        assertEquals(string(R.string.confirm_callphone), AppDriver.messageDialogText());
        AppDriver.messageDialogClick(R.id.cancle_btn);
        assertNull(shadowOf(about).getNextStartedActivity());
        about.findViewById(R.id.call_ll).performClick();
        AppDriver.messageDialogClick(R.id.confirm_btn);
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + string(R.string.service_phone), dial.getData().toString());
    }

    @Test
    public void logOut() {
        Activity setting = settings("13800000115");
        // The ticket is captured before logout so the test can check afterwards that the server no
        // longer maps it to a student.
        String ticket = AppPreferences.loadTicket();
        setting.findViewById(R.id.logout_btn).performClick();
        assertEquals(string(R.string.confirm_logout), AppDriver.messageDialogText());
        // Cancelling the logout must leave the user logged in with no screen started. The
        // confirmed logout after it returns to LoginActivity and finishes the settings chain.
        AppDriver.messageDialogClick(R.id.cancle_btn);
        AppDriver.settle(300);
        assertNull(shadowOf(setting).getNextStartedActivity());
        assertTrue(AppPreferences.loadUserIsLogin());

        setting.findViewById(R.id.logout_btn).performClick();
        AppDriver.messageDialogClick(R.id.confirm_btn);
        AppDriver.until(() -> shadowOf(setting).peekNextStartedActivity() != null);
        assertTrue(AppDriver.next(setting) instanceof LoginActivity);
        assertFalse(AppPreferences.loadUserIsLogin());
        assertTrue(setting.isFinishing() && main.isFinishing() && mine.isFinishing());
        synchronized (BackendServer.state()) {
            assertNull(BackendServer.state().studentByTicket(ticket));
        }
    }
}
