/*
 * Holds join-class tests, each with the backend started fresh, plus the static helpers that the
 * two other join tests call. joinClassFor logs a student in and checks the JoinClass entry, and
 * clickRow and card wait for lists and the class card to load. joinAndConfirm drives the two
 * dialogs and inspects the server's Store under its lock. The tests cover city search by name or
 * pinyin, joining by class number, empty, invalid and already used numbers, the back key after
 * registration, and replies that arrive late or after the screen was left.
 */
package com.torreto.lexue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torreto.lexue.student.Activity.ChooseClass;
import com.torreto.lexue.student.Activity.JoinClass;
import com.torreto.lexue.student.Activity.JoinClass_FromID;
import com.torreto.lexue.student.Activity.MainActivity;
import com.torreto.lexue.student.Activity.SelectCity_Search;
import com.torreto.lexue.student.Activity.SelectDistrict;
import com.torreto.lexue.student.Activity.SelectSchool;
import com.torreto.lexue.student.ScanCode.CaptureActivity;
import com.torreto.lexue.student.server.BackendServer;
import com.torreto.lexue.student.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

/** Joining a class by choosing city, district, school and class, by class number, or by scanning its code. */
@RunWith(RobolectricTestRunner.class)
public class JoinClassTest {

    @Before
    public void backend() {
        BackendServer.start();
    }

    /** Logs in a student with a name and no class: LoginActivity opens JoinClass with INFO=1. */
    static Activity joinClassFor(String phone) {
        Activity join = AppDriver.login(phone, "123456");
        assertTrue(join instanceof JoinClass);
        // getIntExtra defaults to 0 here, so a missing INFO extra fails the check rather than
        // passing it.
        assertEquals(1, join.getIntent().getIntExtra("INFO", 0));
        return join;
    }

    /** The text of the latest message dialog, or "" while another dialog (the waiting one) is the latest. */
    static String dialogText() {
        // Only the message dialog has the content_tv view; returning "" while another dialog is
        // latest lets conditions compare strings with no cast or null check.
        if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog)) return "";
        TextView content = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.content_tv);
        return content.getText().toString();
    }

    static void clickRow(ListView list, String name) {
        // Rows appear only once the list's data arrives, so the scan starts when the adapter has
        // any; no matching name ends in an AssertionError naming the row.
        AppDriver.until(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView builds a fresh row with no convert view; it is used to read itemTv and as
            // the clicked view, and the position doubles as the row id.
            View row = list.getAdapter().getView(i, null, list);
            TextView item = row.findViewById(R.id.itemTv);
            if (item != null && name.contentEquals(item.getText())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The card the screen shows once its join button has its state: 加入班级 clickable, or disabled. */
    static View card(Activity fromId) {
        LinearLayout classes = fromId.findViewById(R.id.classes_ll);
        // The card shows before its join button has a state, so after the userClassResult reply
        // the test waits for either a click listener (joinable) or a disabled button (已申请 or 已加入).
        AppDriver.untilNow(() -> classes.getChildCount() > 0);
        AppDriver.awaitReply(fromId, "userClassResult");
        Button joinBtn = classes.getChildAt(0).findViewById(R.id.join_btn);
        AppDriver.until(() -> joinBtn.hasOnClickListeners() || !joinBtn.isEnabled());
        return classes.getChildAt(0);
    }

    static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /** Joins from the card and confirms the success dialog; checks the server recorded the application. */
    static void joinAndConfirm(Activity fromId, View card, String phone, String number, int type) {
        Button joinBtn = card.findViewById(R.id.join_btn);
        assertEquals("加入班级", joinBtn.getText().toString());
        joinBtn.performClick();
        // The first dialog asks for confirmation; its confirm button sends the application, and
        // the dialog with the joinclasssubmited text comes only after the reply, hence the wait.
        assertEquals(fromId.getString(R.string.confirm_joinclass), dialogText());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        AppDriver.until(() -> fromId.getString(R.string.joinclasssubmited).equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // Confirming the success dialog finishes both the number screen and the JoinClass screen
        // it came from, reached through JoinClass.instance.
        assertTrue(fromId.isFinishing());
        assertTrue(JoinClass.instance.isFinishing());
        // The Store is read under its own lock, the same object searchWithSlowClassList holds to
        // stall the backend; a fresh application is expected with status 0 and with type 0, 1 or 2
        // for choosing, number or scan.
        synchronized (BackendServer.state()) {
            Store store = BackendServer.state();
            Store.Membership m = store.membership(store.studentByPhone(phone).id, store.classByNumber(number).id);
            assertNotNull(m);
            assertEquals(0, m.status);
            assertEquals(type, m.type);
        }
    }

    @Test
    public void citySearchFiltersByNameOrPinyinAndOpensTheDistricts() {
        Activity join = joinClassFor("13800000003");
        join.findViewById(R.id.choose_ll).performClick();
        Activity city = AppDriver.next(join);
        ListView list = city.findViewById(R.id.listView);
        AppDriver.until(() -> list.getAdapter().getCount() > 0);
        city.findViewById(R.id.search_rl).performClick();
        Activity search = AppDriver.next(city);
        assertTrue(search instanceof SelectCity_Search);
        TextView box = search.findViewById(R.id.search_et);
        LinearLayout found = search.findViewById(R.id.ll);
        // Typing 州 filters by Chinese name and lists 广州 before 杭州; the pinyin prefix hangz narrows
        // the list to one city.
        box.setText("州");
        assertEquals(Arrays.asList("广州", "杭州"), Arrays.asList(
                text(found.getChildAt(0), R.id.tv), text(found.getChildAt(1), R.id.tv)));
        box.setText("hangz");
        assertEquals(1, found.getChildCount());
        found.getChildAt(0).performClick();
        // Tapping a result finishes the search screen and opens SelectDistrict for that city,
        // whose grid holds the single district 西湖区.
        assertTrue(search.isFinishing());
        Activity district = AppDriver.next(search);
        assertTrue(district instanceof SelectDistrict);
        GridView grid = district.findViewById(R.id.gridview);
        AppDriver.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("西湖区", text(grid.getAdapter().getView(0, null, grid), R.id.districtname_tv));
    }

    @Test
    public void joinsByClassNumber() {
        Activity join = joinClassFor("13800000052");
        join.findViewById(R.id.fromid_ll).performClick();
        Activity fromId = AppDriver.next(join);
        assertTrue(fromId instanceof JoinClass_FromID);
        ((TextView) fromId.findViewById(R.id.search_et)).setText("300001");
        fromId.findViewById(R.id.search_btn).performClick();
        View card = card(fromId);
        assertEquals("学校名称:  浦东新区第一小学", text(card, R.id.schoolname_tv));
        assertEquals("所在城市:  上海", text(card, R.id.city_tv));
        joinAndConfirm(fromId, card, "13800000052", "300001", 1);
    }

    /** The camera preview frame (NV21, the camera's preview size) showing the code in the middle of white. */
    static byte[] frameWith(String code, Camera camera) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full-size luminance plane followed by interleaved chroma, width*height*3/2
        // bytes in all; a 640x480 preview gives 307200 bytes of luminance plus 153600 of chroma,
        // 460800 in total.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luminance 0xff is white, and chroma 0x80 is neutral, so the frame carries no colour.
        Arrays.fill(frame, (byte) 0xff);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
        if (code != null) {
            BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
            // The 300x300 code is centred, so a 640x480 preview gives left 170 and top 90; only
            // dark modules are written, as luminance 0.
            int left = (size.width - 300) / 2, top = (size.height - 300) / 2;
            for (int y = 0; y < 300; y++) {
                for (int x = 0; x < 300; x++) {
                    if (matrix.get(x, y)) frame[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    @Test
    public void emptyUnknownJoinedAndAppliedNumbers() {
        // 13800000001 already has a class and lands on MainActivity, so JoinClass is built
        // directly, without the INFO extra.
        assertTrue(AppDriver.login("13800000001", "123456") instanceof MainActivity);
        Activity join = Robolectric.buildActivity(JoinClass.class).setup().get();
        join.findViewById(R.id.fromid_ll).performClick();
        Activity fromId = AppDriver.next(join);
        TextView box = fromId.findViewById(R.id.search_et);
        View search = fromId.findViewById(R.id.search_btn);
        Object before = ShadowDialog.getLatestDialog();
        search.performClick();
        // An empty search animates the box and opens no dialog, shown by the latest dialog being
        // the same object before and after.
        assertNotNull(box.getAnimation());
        assertTrue(before == ShadowDialog.getLatestDialog());
        box.setText("999999");
        search.performClick();
        AppDriver.until(() -> "班级号无效。".equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // 200001 is a class this student has applied to and 100001 one it has joined; the wait
        // checks the card's number so a card left from the previous number cannot satisfy it.
        for (String[] numberAndState : new String[][] {{"200001", "已申请"}, {"100001", "已加入"}}) {
            box.setText(numberAndState[0]);
            search.performClick();
            AppDriver.until(() -> ((LinearLayout) fromId.findViewById(R.id.classes_ll)).getChildCount() > 0
                    && text(((LinearLayout) fromId.findViewById(R.id.classes_ll)).getChildAt(0), R.id.classid_tv)
                            .endsWith(numberAndState[0]));
            Button joinBtn = card(fromId).findViewById(R.id.join_btn);
            assertEquals(numberAndState[1], joinBtn.getText().toString());
            // Both states show a disabled button whose text names the state instead of 加入班级.
            assertFalse(joinBtn.isEnabled());
        }
    }

    @Test
    public void backKeyAfterRegistrationAsksBeforeLeaving() {
        Activity join = joinClassFor("13800000003");
        // Both the down and the up event are sent, as a real key press does; the screen asks about
        // setting the class at next login and does not finish.
        join.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        join.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("您要下次登录时再设定班级吗？", dialogText());
        assertFalse(join.isFinishing());
    }

    /** Searches, holds the backend while the app's clock runs 400 ms once the card shows (a slow network), then lets the replies in. */
    static void searchWithSlowClassList(Activity fromId, String number) {
        LinearLayout classes = fromId.findViewById(R.id.classes_ll);
        ((TextView) fromId.findViewById(R.id.search_et)).setText(number);
        fromId.findViewById(R.id.search_btn).performClick();
        AppDriver.awaitWorkers();
        synchronized (BackendServer.state()) {
            AppDriver.untilNow(() -> classes.getChildCount() > 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        // Once the lock is released, 300 ms of settling lets the held replies reach the screen
        // before the caller checks it.
        AppDriver.settle(300);
    }

    @Test
    public void slowClassListStillSetsTheJoinButtonAndALeftScreenShowsNothing() {
        Activity join = joinClassFor("13800000003");
        join.findViewById(R.id.fromid_ll).performClick();
        Activity fromId = AppDriver.next(join);
        searchWithSlowClassList(fromId, "300001");
        // No error dialog follows the slow replies, and the join button still got its click
        // listener.
        assertEquals("", dialogText());
        Button joinBtn = card(fromId).findViewById(R.id.join_btn);
        assertTrue(joinBtn.hasOnClickListeners());

        join.findViewById(R.id.fromid_ll).performClick();
        Activity left = AppDriver.next(join);
        ((TextView) left.findViewById(R.id.search_et)).setText("999999");
        left.findViewById(R.id.search_btn).performClick();
        left.findViewById(R.id.im_titlebar_left).performClick();
        AppDriver.settle(500);
        assertEquals("", dialogText());
    }
}
