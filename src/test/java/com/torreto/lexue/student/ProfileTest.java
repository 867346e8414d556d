/*
 * Covers the student's profile area against the in-process backend: the Mine hub with its class
 * and parent grids, a new avatar picked from the gallery, the QR card's save and share actions,
 * class info with quitting, and the external entry activity. Helpers build Mine from the Intent
 * recorded by the home screen's title button. They tap grid tiles by building the tile views from
 * the adapter, and they read the newest dialog's text. Tests that change the backend's Store put
 * it back in finally blocks, because other tests read the same data.
 */
package com.torreto.lexue.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torreto.lexue.student.Activity.BindParentMain;
import com.torreto.lexue.student.Activity.ClassInfo;
import com.torreto.lexue.student.Activity.JoinClass;
import com.torreto.lexue.student.Activity.Mine;
import com.torreto.lexue.student.Activity.Mine_Setting;
import com.torreto.lexue.student.Activity.MyQrCode;
import com.torreto.lexue.student.Activity.ParentInfoActivity;
import com.torreto.lexue.student.Activity.wxapi.WXEntryActivity;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.server.BackendServer;
import com.torreto.lexue.student.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The profile hub, the avatar, the QR card and sharing, class info and quitting, and the WeChat entry. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void backend() {
        // Starts the backend before each test; tests lock BackendServer.state() whenever they read
        // or change it.
        BackendServer.start();
    }

    /** Logs in as 张小明 and opens Mine from the home screen's right title button, waiting for both grids. */
    private static ActivityController<Mine> mine() {
        Activity main = AppDriver.login("13800000001", "123456");
        main.findViewById(R.id.im_titlebar_right).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Checks that the title button really targets Mine before building Mine from the same
        // Intent.
        assertEquals(Mine.class.getName(), intent.getComponent().getClassName());
        ActivityController<Mine> mine = Robolectric.buildActivity(Mine.class, intent).setup();
        // Both adapters are set only once their lists have loaded, and tiles read before that
        // would be missing.
        AppDriver.until(() -> grid(mine.get(), R.id.classes_gridview).getAdapter() != null
                && grid(mine.get(), R.id.parents_gridview).getAdapter() != null);
        return mine;
    }

    private static GridView grid(Activity mine, int id) {
        return mine.findViewById(id);
    }

    /** Clicks tile i of a grid and returns the Intent it started. */
    private static Intent tap(Activity mine, int gridId, int i) {
        GridView grid = grid(mine, gridId);
        // The adapter's view carries the click handler, so the click works with no layout pass;
        // the Intent is only recorded, and callers that need the screen pass it to AppDriver.open.
        grid.getAdapter().getView(i, null, grid).performClick();
        return shadowOf(mine).getNextStartedActivity();
    }

    private static String tileName(Activity mine, int gridId, int i) {
        GridView grid = grid(mine, gridId);
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.name_tv)).getText().toString();
    }

    private static String dialogText() {
        // Reads content_tv of the newest dialog, the confirmation text in the dialogs these tests
        // open.
        return ((TextView) ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.content_tv)).getText().toString();
    }

    @Test
    public void hubShowsNameNumberQrClassesAndParentsAndItsTilesOpenTheirScreens() {
        Mine mine = mine().get();
        assertEquals("张小明", ((TextView) mine.findViewById(R.id.name_tv)).getText().toString());
        assertEquals("乐学号: 10000001", ((TextView) mine.findViewById(R.id.id_tv)).getText().toString());
        assertNotNull(((ImageView) mine.findViewById(R.id.qrcode_iv)).getDrawable());
        // approved classes only (the applied 三年级(1)班 is left out), then the join tile
        assertEquals(3, grid(mine, R.id.classes_gridview).getAdapter().getCount());
        assertEquals("三年级(2)班", tileName(mine, R.id.classes_gridview, 0));
        assertEquals("奥数提高班", tileName(mine, R.id.classes_gridview, 1));
        assertEquals("加入新班级", tileName(mine, R.id.classes_gridview, 2));
        // bound parents only (the pending requests are left out; the messages tests may have
        // agreed to one), then the bind tile
        int parents = grid(mine, R.id.parents_gridview).getAdapter().getCount();
        assertEquals(BackendServer.state().links.stream()
                .filter(l -> l.studentId == 1 && l.status == 1).count() + 1, parents);
        assertEquals("张伟", tileName(mine, R.id.parents_gridview, 0));
        assertEquals("绑定家长", tileName(mine, R.id.parents_gridview, parents - 1));

        // The class tile passes id, number and city as strings, while the parent tile passes id as
        // an int and number as a string.
        Intent classInfo = tap(mine, R.id.classes_gridview, 0);
        assertEquals(ClassInfo.class.getName(), classInfo.getComponent().getClassName());
        assertEquals("1", classInfo.getStringExtra("id"));
        assertEquals("100001", classInfo.getStringExtra("number"));
        assertEquals("北京", classInfo.getStringExtra("city"));
        // The last tile of each grid opens the join or bind screen instead of an info screen.
        assertEquals(JoinClass.class.getName(), tap(mine, R.id.classes_gridview, 2).getComponent().getClassName());
        Intent parent = tap(mine, R.id.parents_gridview, 0);
        assertEquals(ParentInfoActivity.class.getName(), parent.getComponent().getClassName());
        assertEquals(1, parent.getIntExtra("id", 0));
        assertEquals("20000001", parent.getStringExtra("number"));
        assertEquals(BindParentMain.class.getName(), tap(mine, R.id.parents_gridview, parents - 1).getComponent().getClassName());
    }

    /** A picture as the gallery keeps it: a small green PNG file. */
    private static Uri picture() throws IOException {
        // Lives on Robolectric's sandboxed external storage; the folder is created if missing.
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        File f = new File(dir, "green.png");
        Bitmap bm = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bm.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The PNG is written to disk so the app can load it by path, which getCreatedFromPath
            // later confirms.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A file Uri, as a picker's result carries in its data.
        return Uri.fromFile(f);
    }

    /** Taps the avatar row and 相册 in its popup; returns the picker Intent. */
    private static Intent openGallery(Activity setting) {
        setting.findViewById(R.id.headpic_ll).performClick();
        // The avatar row opens a PopupWindow rather than an Activity, so it is found through the
        // application's shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.album_btn).performClick();
        return shadowOf(setting).getNextStartedActivity();
    }

    @Test
    public void pickedPictureIsUploadedAndSetThenMineAndTheNextLoginShowIt() throws IOException {
        ActivityController<Mine> controller = mine();
        Mine mine = controller.get();
        mine.findViewById(R.id.mine_head_ll).performClick();
        Activity setting = AppDriver.next(mine);
        Intent pick = openGallery(setting);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri picture = picture();
        // Kept outside the try so the finally block can clear the upload even when an assertion
        // fails.
        Store.Student me = BackendServer.state().studentByPhone("13800000001");
        try {
            // Hands the picked file back as the picker's OK result, which starts the upload.
            shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
            // The avatar preference switches to a URL under /files/upload/ once the server has
            // answered.
            AppDriver.until(() -> AppPreferences.loadAvatar().contains("/files/upload/"));
            String url = AppPreferences.loadAvatar();
            assertEquals(url, AppPreferences.loadAvatarUrl());
            synchronized (BackendServer.state()) {
                // The URL must end in the file name the store recorded for this student.
                assertTrue(url.endsWith("/" + me.upload));
            }
            setting.finish();
            // Pause and resume make Mine redraw its header from the stored avatar.
            controller.pause().resume();
            Bitmap shown = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.head_pic)).getDrawable()).getBitmap();
            // The header bitmap is decoded from the local picked file, not fetched back from the
            // server.
            assertEquals(picture.getPath(), shadowOf(shown).getCreatedFromPath());
            // A fresh login must bring back the same URL from the server.
            AppDriver.login("13800000001", "123456");
            assertEquals(url, AppPreferences.loadAvatar());
        } finally {
            synchronized (BackendServer.state()) {
                // Clearing the recorded upload keeps later logins as this student from getting the
                // new avatar.
                me.upload = null;
            }
        }
    }

    @Test
    public void backingOutOfThePickerUploadsNothing() {
        AppDriver.login("13800000001", "123456");
        // Builds Mine_Setting directly, without passing through Mine.
        Activity setting = Robolectric.buildActivity(Mine_Setting.class).setup().get();
        int uploads;
        synchronized (BackendServer.state()) {
            // Baseline number of uploads on the server.
            uploads = BackendServer.state().uploads.size();
        }
        Intent pick = openGallery(setting);
        // First a cancelled pick, then an OK result with no data Uri; neither may start an upload.
        shadowOf(setting).receiveResult(pick, Activity.RESULT_CANCELED, null);
        pick = openGallery(setting);
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent());
        // Any upload would have had these 500 ms to reach the server.
        AppDriver.settle(500);
        synchronized (BackendServer.state()) {
            assertEquals(uploads, BackendServer.state().uploads.size());
        }
    }

    @Test
    public void qrCardShowsTheServersQrSavesItAndSharesToWechatButNotToMissingQq() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = "com.tencent.mm";
        // Registers a package named com.tencent.mm so a share aimed at it resolves; no QQ package
        // is installed.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Mine mine = mine().get();
        mine.findViewById(R.id.mine_head_ll).performClick();
        Activity setting = AppDriver.next(mine);
        setting.findViewById(R.id.qrcard_ll).performClick();
        MyQrCode card = (MyQrCode) AppDriver.next(setting);
        ImageView qr = card.findViewById(R.id.qrcode_iv);
        // The QR image arrives from the server asynchronously.
        AppDriver.until(() -> qr.getDrawable() != null);

        File dir = new File(Environment.getExternalStorageDirectory(), "Lexue_stu");
        card.findViewById(R.id.ib_save).performClick();
        // Waits for exactly one file in Lexue_stu that already has bytes written.
        AppDriver.until(() -> dir.list() != null && dir.list().length == 1 && new File(dir, dir.list()[0]).length() > 0);
        AppDriver.until(() -> "保存图片成功".equals(ShadowToast.getTextOfLatestToast()));
        // The saved name is class_, then digits, then .JPEG.
        assertTrue(dir.list()[0].matches("class_\\d+\\.JPEG"));

        card.findViewById(R.id.ib_share).performClick();
        // Both targets sit in the share dialog; QQ is tried first and must only toast, starting
        // nothing.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ll_qq).performClick();
        assertEquals("当前设备尚未安装QQ！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(card).getNextStartedActivity());
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.ll_wx).performClick();
        Intent sent = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("学生名片分享", sent.getStringExtra(Intent.EXTRA_TITLE));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("我是 张小明，乐学号：10000001，"));
        // The shared stream is the stored QR code URL, compared in its string form.
        assertEquals(AppPreferences.loadQrCode(), sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals("已成功分享！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aQrCodeThatFailsToDownloadIsNotReportedSaved() {
        AppDriver.login("13800000001", "123456");
        // Points the stored QR code at a student file that this test expects the backend not to
        // serve.
        AppPreferences.saveQrCode(BackendServer.BASE + "/files/qr/student/0.png");
        // Built directly with type 1, bypassing the hub.
        MyQrCode card = Robolectric.buildActivity(MyQrCode.class, new Intent().putExtra("type", 1)).setup().get();
        int toasts = ShadowToast.shownToastCount();
        card.findViewById(R.id.ib_save).performClick();
        AppDriver.settle(500);
        // Not a single toast is shown, so the failed download is neither reported saved nor
        // anything else.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /** Opens ClassInfo of 三年级(2)班 from Mine's first class tile and taps 退出班级. */
    private static Activity quitFirstClass(Mine mine) {
        // Opens the info screen from the tile's Intent and checks that it shows the class the tile
        // named.
        Activity info = AppDriver.open(tap(mine, R.id.classes_gridview, 0));
        assertEquals("三年级(2)班", ((TextView) info.findViewById(R.id.class_tv)).getText().toString());
        assertEquals("100001", ((TextView) info.findViewById(R.id.classid_tv)).getText().toString());
        assertEquals("北京", ((TextView) info.findViewById(R.id.city_tv)).getText().toString());
        info.findViewById(R.id.joinorquit_btn).performClick();
        // The expected text is read from the string resource, so the check follows that resource's
        // wording.
        assertEquals(info.getString(R.string.confirm_quitclass), dialogText());
        return info;
    }

    @Test
    public void quittingAClassDropsItOnTheServerAndFromMine() {
        ActivityController<Mine> controller = mine();
        Mine mine = controller.get();
        Store.Membership membership;
        int index;
        synchronized (BackendServer.state()) {
            // Keeps the membership of student 1 in class 1 and its list position, so it can go
            // back exactly where it was and keep the class order other tests expect.
            membership = BackendServer.state().membership(1, 1);
            index = BackendServer.state().memberships.indexOf(membership);
        }
        try {
            Activity info = quitFirstClass(mine);
            ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.confirm_btn).performClick();
            AppDriver.until(info::isFinishing);
            // ClassInfo finishes with result code 1 once the server has dropped the membership.
            assertEquals(1, shadowOf(info).getResultCode());
            synchronized (BackendServer.state()) {
                assertNull(BackendServer.state().membership(1, 1));
            }
            // The locally stored class list loses the quitted class as well.
            assertFalse(AppPreferences.loadClasses().contains("三年级(2)班"));
            controller.pause().resume();
            // After resume the grid reloads to 奥数提高班 plus the join tile, 2 tiles in all.
            AppDriver.until(() -> grid(mine, R.id.classes_gridview).getAdapter().getCount() == 2);
            assertEquals("奥数提高班", tileName(mine, R.id.classes_gridview, 0));
        } finally {
            synchronized (BackendServer.state()) {
                // Restores only if the quit happened, so a failure before it doesn't add a second
                // copy.
                if (BackendServer.state().membership(1, 1) == null) {
                    BackendServer.state().memberships.add(index, membership);
                }
            }
        }
    }

    @Test
    public void aClassApprovedAfterLoginComesWithTheRefreshAndQuittingItKeepsTheStoredClasses() {
        Mine mine = mine().get();
        // A membership with status 1 for student 1 in class 4, added after login so only a refresh
        // can bring it in.
        Store.Membership approved = new Store.Membership();
        approved.studentId = 1;
        approved.classId = 4;
        approved.status = 1;
        synchronized (BackendServer.state()) {
            BackendServer.state().memberships.add(approved);
        }
        try {
            // The "classesinforefresh" action, sent as an ordered broadcast, makes Mine reload its
            // classes.
            mine.sendOrderedBroadcast(new Intent("classesinforefresh"), null);
            AppDriver.until(() -> grid(mine, R.id.classes_gridview).getAdapter().getCount() == 4);
            // The new class lands after the two earlier ones and before the join tile.
            assertEquals("四年级(3)班", tileName(mine, R.id.classes_gridview, 2));
            Activity info = AppDriver.open(tap(mine, R.id.classes_gridview, 2));
            info.findViewById(R.id.joinorquit_btn).performClick();
            ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.confirm_btn).performClick();
            AppDriver.until(info::isFinishing);
            // Quitting the class added later must leave the classes stored at login in place.
            assertTrue(AppPreferences.loadClasses().contains("三年级(2)班"));
        } finally {
            synchronized (BackendServer.state()) {
                // Removes the added membership whether or not the quit already dropped it.
                BackendServer.state().memberships.remove(approved);
            }
        }
    }

    @Test
    public void cancelInTheQuitConfirmationKeepsTheClass() {
        Mine mine = mine().get();
        Activity info = quitFirstClass(mine);
        // cancle_btn is the dialog's cancel button; nothing is sent and the screen stays open.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.cancle_btn).performClick();
        AppDriver.settle(300);
        assertFalse(info.isFinishing());
        synchronized (BackendServer.state()) {
            assertNotNull(BackendServer.state().membership(1, 1));
        }
    }

    @Test
    public void wechatsCallbackReachesWxEntryActivity() {
        // Addresses the activity under the package's top-level wxapi path, while the class itself
        // lives in Activity.wxapi, so the manifest has to map one onto the other.
        Intent callback = new Intent().setClassName("com.torreto.lexue.student", "com.torreto.lexue.student.wxapi.WXEntryActivity");
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(callback, 0);
        assertNotNull(target);
        // The entry must be exported so another app can start it, and its targetActivity names
        // WXEntryActivity, making it an alias.
        assertTrue(target.activityInfo.exported);
        assertEquals(WXEntryActivity.class.getName(), target.activityInfo.targetActivity);
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, callback).setup().get();
        // Launched with this bare Intent, the activity must not close at once.
        assertFalse(entry.isFinishing());
    }
}
