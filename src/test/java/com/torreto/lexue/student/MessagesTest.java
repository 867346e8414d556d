/*
 * Tests the message centre (TestActivity), parents' link requests on AccountRelated and
 * PushService, all for the seeded student 13800000001, whose server id is 1. The private helpers
 * open the centre, read the MessageModel rows out of its AutoListView, tap a matching one and feed
 * a finished child's result back to the centre. linkStatus and other checks read the backend Store
 * under its lock. push records each MediaPlayer in players through a create listener and starts
 * PushService with a JSON body, so the tests can check sounds, notifications, started dialogs and
 * logout.
 */
package com.torreto.lexue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.lexue.student.Activity.AccountRelated;
import com.torreto.lexue.student.Activity.AlertDialogActivity;
import com.torreto.lexue.student.Activity.HomeworkActivity;
import com.torreto.lexue.student.Activity.MessageDetail;
import com.torreto.lexue.student.Activity.TestActivity;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.CustomView.AutoListView;
import com.torreto.lexue.student.Model.MessageModel;
import com.torreto.lexue.student.Service.PushService;
import com.torreto.lexue.student.server.BackendServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/** The message centre, a parent's link request and push messages. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    /** Logs in the seeded student and opens the message centre from the home screen's left title button. */
    private static TestActivity centre() {
        Activity main = AppDriver.login("13800000001", "123456");
        main.findViewById(R.id.im_titlebar_left).performClick();
        TestActivity centre = (TestActivity) AppDriver.next(main);
        // The list is filled by a server reply, so the centre is returned only once at least one
        // message is listed.
        AppDriver.until(() -> !messages(centre).isEmpty());
        return centre;
    }

    private static List<MessageModel> messages(TestActivity centre) {
        AutoListView list = centre.findViewById(R.id.lstv);
        List<MessageModel> out = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Positions whose item is not a MessageModel are skipped, so the result holds messages
            // only, in list order.
            if (list.getItemAtPosition(i) instanceof MessageModel) out.add((MessageModel) list.getItemAtPosition(i));
        }
        return out;
    }

    private static int unread(TestActivity centre) {
        int n = 0;
        for (MessageModel m : messages(centre)) if (m.getIsRead() == 0) n++;
        return n;
    }

    /** Taps the first listed message that matches and returns it. */
    private static MessageModel tap(TestActivity centre, Predicate<MessageModel> which) {
        AutoListView list = centre.findViewById(R.id.lstv);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MessageModel && which.test((MessageModel) item)) {
                // The click is performed by position with no view, the position also serving as
                // the id.
                list.performItemClick(null, i, i);
                return (MessageModel) item;
            }
        }
        throw new AssertionError("no such message listed");
    }

    /** Hands a child's result back to the message centre, as the system would when the child finishes. */
    private static void returnTo(TestActivity centre, Activity child) {
        shadowOf(centre).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private static int linkStatus(int id) {
        synchronized (BackendServer.state()) {
            return BackendServer.state().link(id).status;
        }
    }

    @Test
    public void centreOpensAMessageMarkingItReadAndAHomeworkMessageOpensTheHomework() {
        TestActivity centre = centre();
        int unread = unread(centre);
        // Tapping an unread message of type 0 or 10 opens MessageDetail with its content, and the
        // server then records its id among student 1's read messages.
        MessageModel plain = tap(centre, m -> m.getIsRead() == 0 && (m.getType() == 0 || m.getType() == 10));
        MessageDetail detail = (MessageDetail) AppDriver.next(centre);
        assertEquals(plain.getContent(), ((TextView) detail.findViewById(R.id.content_tv)).getText().toString());
        AppDriver.until(() -> {
            synchronized (BackendServer.state()) {
                return BackendServer.state().student(1).readMessages.contains(plain.getId());
            }
        });
        detail.findViewById(R.id.im_titlebar_left).performClick();
        returnTo(centre, detail);
        // After the detail's back button and the returned result, the centre shows one unread
        // fewer than before, for example 3 becoming 2.
        AppDriver.until(() -> unread(centre) == unread - 1);

        MessageModel homework = tap(centre, m -> m.getType() == 200 && m.getTypeid() != 0 && m.getTypestatus() == 0);
        // The homework screen is started after the tap returns, so the test waits for it; its id
        // extra equals the message's typeid.
        AppDriver.until(() -> shadowOf(centre).peekNextStartedActivity() != null);
        Activity opened = AppDriver.next(centre);
        assertTrue(opened instanceof HomeworkActivity);
        assertEquals(homework.getTypeid(), opened.getIntent().getIntExtra("id", 0));
    }

    @Test
    public void parentsLinkRequestsAreAgreedToAndRefused() {
        TestActivity centre = centre();
        tap(centre, m -> m.getType() == 150 && m.getTypeid() == 2);
        AccountRelated agree = (AccountRelated) AppDriver.next(centre);
        assertEquals("家长刘芳申请绑定", ((TextView) agree.findViewById(R.id.content_tv)).getText().toString());
        agree.findViewById(R.id.agree_btn).performClick();
        AppDriver.until(agree::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // Agreeing returns result code 8 with status 1 and toasts 绑定成功, and the server's link 2
        // gets status 1; once the centre gets the result, its row for typeid 2 shows typestatus 1.
        assertEquals(8, shadowOf(agree).getResultCode());
        assertEquals(1, shadowOf(agree).getResultIntent().getIntExtra("status", 0));
        assertEquals(1, linkStatus(2));
        returnTo(centre, agree);
        AppDriver.until(() -> messages(centre).stream().anyMatch(m -> m.getTypeid() == 2 && m.getTypestatus() == 1));

        // The request's push, tapped once it was agreed to: the refusal by the server stays on screen.
        Activity again = AppDriver.open(new Intent(centre, AccountRelated.class).putExtra("id", 2).putExtra("title", "家长刘芳申请绑定"));
        again.findViewById(R.id.agree_btn).performClick();
        // The server refuses a second agreement, so a dialog shows and the screen stays open
        // instead of finishing.
        AppDriver.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(again.isFinishing());

        tap(centre, m -> m.getType() == 150 && m.getTypeid() == 3);
        AccountRelated refuse = (AccountRelated) AppDriver.next(centre);
        refuse.findViewById(R.id.refuse_btn).performClick();
        AppDriver.until(refuse::isFinishing);
        assertEquals("拒绝绑定", ShadowToast.getTextOfLatestToast());
        // Refusing link 3 returns status 2 in the result, and the server's link gets status 2 as
        // well.
        assertEquals(2, shadowOf(refuse).getResultIntent().getIntExtra("status", 0));
        assertEquals(2, linkStatus(3));
    }

    @Test
    public void agreeingOfflineAsksForTheNetworkAndLeavesTheRequestPending() {
        TestActivity centre = centre();
        tap(centre, m -> m.getType() == 150 && m.getTypeid() == 5);
        AccountRelated related = (AccountRelated) AppDriver.next(centre);
        // Settling first lets the screen load over the network before connectivity is cut; with no
        // active network, the agree press only toasts, and link 5 stays at status 0.
        AppDriver.settle(300);
        ConnectivityManager cm = (ConnectivityManager) related.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        related.findViewById(R.id.agree_btn).performClick();
        AppDriver.settle(300);
        assertEquals("请检查您的网络", ShadowToast.getTextOfLatestToast());
        assertFalse(related.isFinishing());
        assertEquals(0, linkStatus(5));
    }

    @Test
    public void aRowRecycledForASystemMessageKeepsTheSystemIcon() {
        TestActivity centre = centre();
        AutoListView list = centre.findViewById(R.id.lstv);
        AppDriver.untilNow(() -> list.getChildCount() > 1);
        int sender = -1;
        int system = -1;
        // After the loop, system is the position of the last type 0 message and sender that of the
        // last other message.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (!(item instanceof MessageModel)) continue;
            if (((MessageModel) item).getType() == 0) system = i;
            else sender = i;
        }
        // An avatar not loaded before, so its load is still under way when the row is reused.
        ((MessageModel) list.getItemAtPosition(sender)).getSender().setAvatar(BackendServer.BASE + "/files/avatar/teacher/1.png?t=" + System.nanoTime());
        View row = list.getChildAt(0);
        // Visible children can lack head_icon, so the first child that has one is taken as the row
        // to reuse.
        for (int i = 0; row.findViewById(R.id.head_icon) == null; i++) row = list.getChildAt(i);
        // Binding the sender message and then the system message into the same row starts the
        // avatar load for the first; after 1000 ms, the assertion checks that the late avatar did
        // not replace message_sysicon.
        list.getAdapter().getView(sender, row, list);
        list.getAdapter().getView(system, row, list);
        AppDriver.settle(1000);
        ImageView icon = row.findViewById(R.id.head_icon);
        assertEquals(R.drawable.message_sysicon, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    // ---- push ----

    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** Starts PushService with a message body, as the push host does, the app being the foreground task. */
    private void push(int type, int ownerId, int id, String title) throws JSONException {
        Context app = RuntimeEnvironment.getApplication();
        AppDriver.playPushDevice();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // ownerId names the student the push is for, and content is the title plus a fixed
        // sentence; the object travels as a string under custom inside the body extra.
        JSONObject custom = new JSONObject().put("content", title + "，请按时完成。").put("id", id).put("ownerId", ownerId)
                .put("title", title).put("isDismiss", false).put("classId", 1).put("type", type);
        Intent intent = new Intent(app, PushService.class).putExtra("body", new JSONObject().put("custom", custom.toString()).toString());
        // startCommand is called with no flags and start id 1.
        Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
    }

    private static List<Notification> notifications() {
        Context app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void pushesBeepAndEachNotificationOpensItsOwnMessage() throws JSONException {
        AppDriver.login("13800000001", "123456");
        push(200, 1, 7, "新作业：口算练习");
        AppDriver.until(() -> !notifications().isEmpty());
        // The first player created for the push is playing, the notification opens the message
        // centre, and the red point preference is set.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        Intent opens = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
        assertEquals(TestActivity.class.getName(), opens.getComponent().getClassName());
        assertTrue(AppPreferences.loadShowMSCOUNTREDPOINT());

        // The push also started an AlertDialogActivity, taken from the application's started queue
        // and showing the title; its confirm button moves on to the message centre.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AlertDialogActivity dialog = (AlertDialogActivity) AppDriver.open(started);
        AppDriver.settle(500);
        assertEquals("新作业：口算练习", ((TextView) dialog.findViewById(R.id.content_tv)).getText().toString());
        dialog.findViewById(R.id.confirm_btn).performClick();
        assertTrue(AppDriver.next(dialog) instanceof TestActivity);

        push(150, 1, 2, "家长刘芳申请绑定");
        push(150, 1, 3, "家长张建国申请绑定");
        // Two link pushes give two notifications, and the one whose ticker ends with the second
        // title opens AccountRelated with id 3, so the later push did not take over the earlier
        // one's intent.
        Predicate<Notification> second = n -> n.tickerText.toString().endsWith(":家长张建国申请绑定");
        AppDriver.until(() -> notifications().stream().anyMatch(second));
        Notification tapped = notifications().stream().filter(second).findFirst().get();
        Activity related = AppDriver.open(shadowOf(tapped.contentIntent).getSavedIntent());
        assertTrue(related instanceof AccountRelated);
        assertEquals(3, related.getIntent().getIntExtra("id", 0));
        assertEquals("家长张建国申请绑定", ((TextView) related.findViewById(R.id.content_tv)).getText().toString());
    }

    @Test
    public void pushForAnotherUserIsIgnoredAndAForcedLogoutLogsOut() throws JSONException {
        Activity main = AppDriver.login("13800000001", "123456");
        // ownerId 2 is not the logged-in student 1, so once the PUSH broadcast has gone out and
        // 200 ms have passed, no notification and no activity follow.
        push(200, 2, 7, "新作业：别人的作业");
        AppDriver.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.torreto.lexue.student.intent.action.PUSH".equals(i.getAction())));
        AppDriver.settle(200);
        assertTrue(notifications().isEmpty());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A type 0 push logs the user out: the login flag is cleared, the home screen finishes,
        // and LoginActivity with type 0 and AlertDialogActivity with type 2 are started.
        push(0, 1, 7, "您的账号在另一台设备登录");
        AppDriver.until(() -> !notifications().isEmpty());
        assertFalse(AppPreferences.loadUserIsLogin());
        assertTrue(main.isFinishing());
        List<String> started = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Each started intent becomes its short class name with the type extra appended, for
            // example .Activity.LoginActivity0, so the check does not depend on start order.
            started.add(i.getComponent().getShortClassName() + i.getIntExtra("type", 0));
        }
        assertTrue(started.containsAll(Arrays.asList(".Activity.LoginActivity0", ".Activity.AlertDialogActivity2")));
    }

    @Test
    public void pushDialogsShowTheirOwnPushWithOrWithoutATask() throws JSONException {
        Context app = RuntimeEnvironment.getApplication();
        AppDriver.login("13800000001", "123456");
        // A type 2 dialog, as the forced logout opens, finishes when its confirm button is
        // pressed.
        Activity offline = AppDriver.open(new Intent(app, AlertDialogActivity.class).putExtra("type", 2));
        AppDriver.settle(500);
        offline.findViewById(R.id.confirm_btn).performClick();
        assertTrue(offline.isFinishing());

        push(200, 1, 7, "新作业：口算练习");
        // With the task list emptied right after the push is started, the dialog started for that
        // push carries type 3.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        AppDriver.until(() -> !notifications().isEmpty());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(3, started.getIntExtra("type", 0));

        // A dialog already open when its push's broadcasts come.
        Activity related = AppDriver.open(new Intent(app, AlertDialogActivity.class).putExtra("type", 1));
        AppDriver.settle(150);
        // The type 1 dialog opened 150 ms earlier shows the title of the link push that arrives
        // while it is open.
        push(150, 1, 3, "家长张建国申请绑定");
        AppDriver.settle(500);
        assertEquals("家长张建国申请绑定", ((TextView) related.findViewById(R.id.content_tv)).getText().toString());
    }
}
