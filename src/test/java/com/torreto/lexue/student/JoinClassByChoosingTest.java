/*
 * Drives the choose-by-location path end to end against the backend that the @Before step starts.
 * A freshly registered student opens the city list from JoinClass and picks 北京, then the first of
 * its three districts, a school and the second listed class. That lands on JoinClass_FromID with
 * type 0, where the class card's fields are checked. The shared JoinClassTest helpers then press
 * join, confirm both dialogs and read the membership back from the server's Store.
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

/** Joining a class by choosing city, district, school and class; in a JVM of its own like every test class. */
@RunWith(RobolectricTestRunner.class)
public class JoinClassByChoosingTest {

    @Before
    public void backend() {
        BackendServer.start();
    }

    @Test
    public void choosesCityDistrictSchoolAndClassThenJoins() {
        Activity join = JoinClassTest.joinClassFor("13800000051");
        join.findViewById(R.id.choose_ll).performClick();
        Activity city = AppDriver.next(join);
        // clickRow itself waits for the city list to fill before looking for the row, so no wait
        // is needed here.
        JoinClassTest.clickRow(city.findViewById(R.id.listView), "北京");
        Activity district = AppDriver.next(city);
        assertEquals("当前城市: 北京 >更换", ((TextView) district.findViewById(R.id.thiscity_tv)).getText().toString());
        GridView grid = district.findViewById(R.id.gridview);
        // The district grid is filled after the screen opens, so the test holds off until its
        // adapter exists and holds the three districts of 北京. getView then builds the cell for
        // position 0, and its click handler opens the school list.
        AppDriver.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        grid.getAdapter().getView(0, null, grid).performClick();
        Activity school = AppDriver.next(district);
        assertTrue(school instanceof SelectSchool);
        JoinClassTest.clickRow(school.findViewById(R.id.listView), "海淀实验小学");
        Activity choose = AppDriver.next(school);
        assertTrue(choose instanceof ChooseClass);
        LinearLayout classes = choose.findViewById(R.id.classes_ll);
        // The class rows arrive from the server after the screen opens; index 1 is the second
        // class, which the card below shows as class number 100002.
        AppDriver.until(() -> classes.getChildCount() == 2);
        classes.getChildAt(1).performClick();
        Activity fromId = AppDriver.next(choose);
        // Type 0 marks a join reached by choosing; joinAndConfirm later expects the server's
        // membership to carry the same type.
        assertEquals(0, fromId.getIntent().getIntExtra("type", -1));
        View card = JoinClassTest.card(fromId);
        assertEquals("班级号:  100002", JoinClassTest.text(card, R.id.classid_tv));
        assertEquals("所在城市:  北京", JoinClassTest.text(card, R.id.city_tv));
        assertEquals("学校名称:  海淀实验小学", JoinClassTest.text(card, R.id.schoolname_tv));
        assertEquals("班主任:  李强老师", JoinClassTest.text(card, R.id.headteacher_tv));
        JoinClassTest.joinAndConfirm(fromId, card, "13800000051", "100002", 0);
    }
}
