/*
 * Covers the scan path: the student opens CaptureActivity from JoinClass, and the test feeds the
 * camera's preview callback NV21 frames built by JoinClassTest.frameWith, first a blank one and
 * then one holding a QR code with a class link. The decoded number reaches JoinClass_FromID with
 * type 2, where the card is checked and joined through the shared JoinClassTest helpers.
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
import java.util.Arrays;

/** Joining a class by scanning the class code; in a JVM of its own like every test class. */
@RunWith(RobolectricTestRunner.class)
public class JoinClassByScanningTest {

    @Before
    public void backend() {
        BackendServer.start();
    }

    @Test
    public void joinsByScanningTheClassCode() throws Exception {
        Activity join = JoinClassTest.joinClassFor("13800000053");
        join.findViewById(R.id.scancode_ll).performClick();
        Activity capture = AppDriver.next(join);
        assertTrue(capture instanceof CaptureActivity);
        // The camera is read from CaptureActivity's private field by reflection, so its
        // Robolectric shadow can hand frames straight to the preview callback the activity
        // registered.
        Field field = CaptureActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(capture);
        // A frame without a code asks for the next one; the frame with the code ClassInfo shows opens the card.
        shadowOf(camera).invokePreviewCallback(JoinClassTest.frameWith(null, camera));
        // peekNextStartedActivity leaves the queue intact, so the later peek and AppDriver.next
        // still see the activity started by the frame with the code.
        assertNull(shadowOf(capture).peekNextStartedActivity());
        shadowOf(camera).invokePreviewCallback(JoinClassTest.frameWith("http://m.classapp.example/?c=100001", camera));
        assertTrue(capture.isFinishing());
        Intent started = shadowOf(capture).peekNextStartedActivity();
        assertEquals("100001", started.getStringExtra("classnumber"));
        // Type 2 marks a join by scan, and the search row is hidden for it; joinAndConfirm checks
        // that the server stored the same type.
        assertEquals(2, started.getIntExtra("type", -1));
        Activity fromId = AppDriver.next(capture);
        assertEquals(View.GONE, fromId.findViewById(R.id.ll_search).getVisibility());
        View card = JoinClassTest.card(fromId);
        assertEquals("班级号:  100001", JoinClassTest.text(card, R.id.classid_tv));
        JoinClassTest.joinAndConfirm(fromId, card, "13800000053", "100001", 2);
    }
}
