/*
 * Drives the student app under Robolectric against an in-process backend to cover linking a
 * parent: searching by number, scanning a QR code fed in as a camera frame, choosing a call for
 * the parent, viewing a linked parent and unlinking. Helpers chain the screens. mine logs in and
 * opens Mine, byNumber walks from its bind tile to the search screen, and search submits a number
 * and waits for the reply. link reads the backend's Store directly to check what the app sent.
 * Holding the lock on BackendServer.state() holds the backend back, which lets tests act before a
 * reply arrives.
 */
package com.torreto.lexue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.torreto.lexue.student.Activity.BindParent_FromID;
import com.torreto.lexue.student.Activity.ChenghuActivity;
import com.torreto.lexue.student.Activity.Mine;
import com.torreto.lexue.student.Activity.ParentInfoActivity;
import com.torreto.lexue.student.Activity.ParentQrCode;
import com.torreto.lexue.student.ScanCode.CaptureActivity;
import com.torreto.lexue.student.server.BackendServer;
import com.torreto.lexue.student.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** Linking a parent by 乐学号 or by scanning, and viewing a linked parent and unlinking. */
@RunWith(RobolectricTestRunner.class)
public class ParentsTest {

    /**
     * Starts the backend before every test; the helpers below read and lock its Store.
     */
    @Before
    public void backend() {
        BackendServer.start();
    }

    /** Logs in and opens Mine from MainActivity's title bar, its parent grid loaded. */
    private static ActivityController<Mine> mine(String phone) {
        // The password is always 123456; the phone picks which student's parents the grid lists.
        Activity main = AppDriver.login(phone, "123456");
        main.findViewById(R.id.im_titlebar_right).performClick();
        // The click only records an Intent under Robolectric, so Mine is built from that Intent
        // here, and setup takes it through create, start and resume.
        ActivityController<Mine> mine = Robolectric.buildActivity(Mine.class,
                shadowOf(main).getNextStartedActivity()).setup();
        GridView parents = mine.get().findViewById(R.id.parents_gridview);
        // The adapter is set only once the parent list has loaded, so waiting for it keeps later
        // tile lookups from seeing an empty grid.
        AppDriver.until(() -> parents.getAdapter() != null);
        return mine;
    }

    /** The parent grid's tile with that name, or null. */
    private static View tile(Mine mine, String name) {
        GridView grid = mine.findViewById(R.id.parents_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Builds a fresh view per position from the adapter instead of reading the grid's
            // children, so tiles are found even though the grid is never laid out; the first tile
            // whose name_tv matches wins.
            View v = grid.getAdapter().getView(i, null, grid);
            if (name.equals(((TextView) v.findViewById(R.id.name_tv)).getText().toString())) return v;
        }
        // The unlink test relies on this null to confirm that a tile has gone.
        return null;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** BindParent_FromID by 乐学号, reached from Mine's "绑定家长" tile and BindParentMain. */
    private static Activity byNumber(Mine mine) {
        // The "绑定家长" tile must be present, since a null from tile would throw here.
        tile(mine, "绑定家长").performClick();
        Activity bindMain = AppDriver.next(mine);
        // fromid_ll picks the by-number path; the scanning test takes scancode_ll instead.
        bindMain.findViewById(R.id.fromid_ll).performClick();
        return AppDriver.next(bindMain);
    }

    private static void search(Activity find, String number) {
        ((TextView) find.findViewById(R.id.search_et)).setText(number);
        find.findViewById(R.id.search_btn).performClick();
        // Waits for the reply named "parentResult", then lets the main thread run 800 ms more so
        // the card and the bind button are filled in before any assertion.
        AppDriver.awaitReply(find, "parentResult");
        AppDriver.settle(800);
    }

    private static Store.Link link(int studentId, int parentId) {
        // Locks the state like the other readers here, so the list isn't walked while the backend
        // changes it.
        synchronized (BackendServer.state()) {
            for (Store.Link l : BackendServer.state().links) {
                // Links with status 3 are skipped; of the rest, the tests expect 0 right after an
                // application and 1 for an existing binding, and the first match for the pair is
                // returned.
                if (l.studentId == studentId && l.parentId == parentId && l.status != 3) return l;
            }
            return null;
        }
    }

    @Test
    public void linkAParentByNumber() {
        Mine mine = mine("13800000111").get();
        Activity find = byNumber(mine);
        // Student 111 searches parent number 20000111; the card must show her name, sex and
        // number, with the button labelled "绑定家长".
        search(find, "20000111");
        assertEquals(View.VISIBLE, find.findViewById(R.id.ll_content).getVisibility());
        assertEquals("家长姓名： 钱丽", text(find, R.id.tv_parentnam));
        assertEquals("家长性别： 女", text(find, R.id.tv_parentsex));
        assertEquals("乐学号: 20000111", text(find, R.id.tv_numberForparent));
        Button join = find.findViewById(R.id.join_btn);
        assertEquals("绑定家长", join.getText().toString());
        join.performClick();
        assertEquals("是否绑定家长？", AppDriver.messageDialogText());
        // Confirming opens the call screen, where the ticked cb_mama box must reach the server as
        // the call "妈妈".
        AppDriver.messageDialogClick(R.id.confirm_btn);
        Activity chenghu = AppDriver.next(find);
        assertTrue(chenghu instanceof ChenghuActivity);
        chenghu.findViewById(R.id.cb_mama).performClick();
        chenghu.findViewById(R.id.confirm_btn).performClick();
        AppDriver.until(() -> "申请绑定成功".equals(AppDriver.messageDialogText()));
        // The backend now holds a link from student 111 to parent 111 with status 0.
        Store.Link l = link(111, 111);
        assertEquals("妈妈", l.call);
        assertEquals(0, l.status);
        AppDriver.messageDialogClick(R.id.confirm_btn);
        // Closing the success dialog finishes both the call screen and the search screen.
        assertTrue(chenghu.isFinishing());
        assertTrue(find.isFinishing());

        // A second search for the same parent finds the pending link, so the button reads "已申请"
        // and is disabled.
        Activity again = byNumber(mine);
        search(again, "20000111");
        Button applied = again.findViewById(R.id.join_btn);
        assertEquals("已申请", applied.getText().toString());
        assertFalse(applied.isEnabled());
    }

    @Test
    public void unknownNumberAndMissingCallAreRefused() {
        Mine mine = mine("13800000111").get();
        Activity find = byNumber(mine);
        // 29999999 matches no parent, so a dialog says so and the result card stays INVISIBLE.
        search(find, "29999999");
        assertEquals("家长乐学号无效", AppDriver.messageDialogText());
        assertEquals(View.INVISIBLE, find.findViewById(R.id.ll_content).getVisibility());
        AppDriver.messageDialogClick(R.id.confirm_btn);

        // The same screen searches again once the refusal is dismissed.
        search(find, "20000112");
        find.findViewById(R.id.join_btn).performClick();
        AppDriver.messageDialogClick(R.id.confirm_btn);
        Activity chenghu = AppDriver.next(find);
        // Confirming with no call ticked must stop at a toast and send nothing, so no link from
        // 111 to 112 exists afterwards.
        chenghu.findViewById(R.id.confirm_btn).performClick();
        AppDriver.settle(300);
        assertEquals("请输入一个称呼", ShadowToast.getTextOfLatestToast());
        assertNull(link(111, 112));
    }

    @Test
    public void leavingBeforeTheBindReplyShowsNothing() {
        Mine mine = mine("13800000111").get();
        Activity find = byNumber(mine);
        search(find, "20000005");
        find.findViewById(R.id.join_btn).performClick();
        AppDriver.messageDialogClick(R.id.confirm_btn);
        Activity chenghu = AppDriver.next(find);
        // The latest message dialog is taken before the bind goes out; if the reply raised a new
        // one after leaving, messageDialog would return a different object.
        Dialog shown = AppDriver.messageDialog();
        chenghu.findViewById(R.id.cb_baba).performClick();
        chenghu.findViewById(R.id.confirm_btn).performClick();
        // Leaves through the title bar's left button right after submitting, before the reply is
        // handled.
        chenghu.findViewById(R.id.im_titlebar_left).performClick();
        AppDriver.settle(500);
        assertSame(shown, AppDriver.messageDialog());
    }

    @Test
    public void scanningAParentsCodeOpensTheirCard() throws Exception {
        Mine mine = mine("13800000111").get();
        tile(mine, "绑定家长").performClick();
        Activity bindMain = AppDriver.next(mine);
        bindMain.findViewById(R.id.scancode_ll).performClick();
        Activity capture = AppDriver.next(bindMain);
        assertTrue(capture instanceof CaptureActivity);
        // CaptureActivity's private camera field is read by reflection to reach the shadow camera
        // and push a preview frame into it.
        Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(capture);
        // The frame is built at the camera's own preview size so its layout matches the preview
        // the decoder reads.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The encoded URL carries 20000112 in its s parameter; the scan must open
        // BindParent_FromID for that number with no typing.
        shadowOf(camera).invokePreviewCallback(frame("http://m.qrcode-host.example/?s=20000112", size.width, size.height));
        Activity find = AppDriver.next(capture);
        assertTrue(find instanceof BindParent_FromID);
        AppDriver.awaitReply(find, "parentResult");
        AppDriver.settle(800);
        // Opened from a scan, the search row is GONE and the card is filled for the scanned
        // number.
        assertEquals(View.GONE, find.findViewById(R.id.ll_search).getVisibility());
        assertEquals("家长姓名： 周强", text(find, R.id.tv_parentnam));
        assertEquals("乐学号: 20000112", text(find, R.id.tv_numberForparent));
        assertEquals("绑定家长", ((Button) find.findViewById(R.id.join_btn)).getText().toString());
    }

    /** A camera preview frame (NV21) showing the text's QR code on white. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // For a 640x480 preview the code is 360 pixels across (480*3/4), the array holds
        // 640*480*3/2 = 460800 bytes, and the code starts 140 pixels from the left and 60 from the
        // top.
        int side = Math.min(width, height) * 3 / 4;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] data = new byte[width * height * 3 / 2];
        // NV21 keeps a full-size luma plane followed by chroma; 128 leaves the chroma neutral, and
        // the loop below overwrites only the luma plane.
        java.util.Arrays.fill(data, (byte) 128);
        int left = (width - m.getWidth()) / 2, top = (height - m.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int mx = x - left, my = y - top;
                // Pixels outside the centred matrix count as light, which gives the code its white
                // border.
                boolean dark = mx >= 0 && my >= 0 && mx < m.getWidth() && my < m.getHeight() && m.get(mx, my);
                // Dark modules get luma 0 and every other pixel 255.
                data[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return data;
    }

    @Test
    public void viewALinkedParentAndUnlink() {
        ActivityController<Mine> mineCtl = mine("13800000112");
        Mine mine = mineCtl.get();
        tile(mine, "周强").performClick();
        // Pausing Mine now lets the later resume reload the grid that the test waits on.
        mineCtl.pause();
        Activity info;
        // With the backend held, the profile can't arrive, so the QR card is tapped while the
        // screen has no data yet; the screen it starts is closed at once.
        synchronized (BackendServer.state()) {
            // the QR card tapped before the profile is in
            info = AppDriver.next(mine);
            info.findViewById(R.id.qrcard_ll).performClick();
            AppDriver.next(info).finish();
        }
        // That early tap must warn with "返回数据错误".
        assertEquals("返回数据错误", ShadowToast.getTextOfLatestToast());
        assertTrue(info instanceof ParentInfoActivity);
        // Once the lock is released the profile arrives and fills in name, sex and number.
        AppDriver.until(() -> "周强".equals(text(info, R.id.tv_parentname)));
        assertEquals("男", text(info, R.id.tv_sex));
        assertEquals("20000112", text(info, R.id.tv_number));
        info.findViewById(R.id.qrcard_ll).performClick();
        Activity qr = AppDriver.next(info);
        assertTrue(qr instanceof ParentQrCode);
        // The QR URL handed to ParentQrCode is the backend's file for parent 112.
        assertEquals(BackendServer.BASE + "/files/qr/parent/112.png", qr.getIntent().getStringExtra("qrstr"));
        qr.finish();

        info.findViewById(R.id.joinorquit_btn).performClick();
        assertEquals("是否解除绑定?", AppDriver.messageDialogText());
        // Cancelling leaves the screen open and the link still at status 1.
        AppDriver.messageDialogClick(R.id.cancle_btn);
        AppDriver.settle(300);
        assertFalse(info.isFinishing());
        assertEquals(1, link(112, 112).status);

        info.findViewById(R.id.joinorquit_btn).performClick();
        AppDriver.messageDialogClick(R.id.confirm_btn);
        // Confirming unlinks on the server and finishes the screen, after which link finds nothing
        // for the pair 112 and 112.
        AppDriver.until(info::isFinishing);
        assertEquals("解除绑定", ShadowToast.getTextOfLatestToast());
        assertNull(link(112, 112));
        // After the resume the "周强" tile must disappear while the bind tile stays.
        mineCtl.resume();
        AppDriver.until(() -> tile(mine, "周强") == null);
        assertTrue(tile(mine, "绑定家长") != null);
    }

    /** Runs a step, holds the backend while the app's clock runs 400 ms (a slow network), then lets the replies in. */
    private static void slowly(Runnable step) {
        synchronized (BackendServer.state()) {
            step.run();
            // The main looper's clock moves on 400 ms while no reply can come in, so delayed work
            // the app posted comes due before the reply does.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        // Releasing the lock lets the replies through, and settle gives them 800 ms to be handled.
        AppDriver.settle(800);
    }

    @Test
    public void slowParentListStillSetsTheBindButtonSearchedOrScannedAndALeftScreenShowsNothing() {
        Mine mine = mine("13800000111").get();
        Activity find = byNumber(mine);
        // Each step below must end with this same dialog still the latest, proving no late reply
        // raised a new one.
        Dialog shown = AppDriver.messageDialog();
        ((TextView) find.findViewById(R.id.search_et)).setText("20000004");
        slowly(() -> find.findViewById(R.id.search_btn).performClick());
        assertSame(shown, AppDriver.messageDialog());
        assertEquals("家长姓名： 赵敏", text(find, R.id.tv_parentnam));
        // Even with the reply delayed, the bind button gets its click listener.
        assertTrue(find.findViewById(R.id.join_btn).hasOnClickListeners());

        ((TextView) find.findViewById(R.id.search_et)).setText("29999999");
        // An unknown number searched and the screen left at once: its refusal dialog must not
        // appear for the closed screen.
        slowly(() -> {
            find.findViewById(R.id.search_btn).performClick();
            find.findViewById(R.id.im_titlebar_left).performClick();
        });
        assertTrue(find.isFinishing());
        assertSame(shown, AppDriver.messageDialog());

        Activity[] scanned = new Activity[1];
        // Opens the screen as a scan does, with type 2 and a parentID, under the same delay.
        slowly(() -> scanned[0] = AppDriver.open(new Intent(mine, BindParent_FromID.class)
                .putExtra("type", 2).putExtra("parentID", "20000112")));
        assertSame(shown, AppDriver.messageDialog());
        assertEquals("家长姓名： 周强", text(scanned[0], R.id.tv_parentnam));
        assertTrue(scanned[0].findViewById(R.id.join_btn).hasOnClickListeners());
    }
}
