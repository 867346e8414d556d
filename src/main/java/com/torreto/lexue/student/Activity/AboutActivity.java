/*
 * Builds an info screen: after setting its layout it shows "VER  " followed by
 * Ap.getAppVersionName(), finishes on the title-bar back button, and opens a confirm dialog when
 * the call_ll row is tapped. In that dialog, confirm dismisses it and then passes this activity to
 * Ap.CallPhone, while cancel only dismisses it.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.R;

/**
 * 说明：关于页面
 */
public class AboutActivity extends BaseActivity {

    /**
     * Static, so other code can reach the last created screen; each onCreate overwrites it.
     */
    public static AboutActivity instance = null;
    ImageButton im_titlebar_left;
    LinearLayout call_ll;
    TextView version_tv;
    /**
     * Rebuilt on each tap of call_ll, so the button listeners always dismiss the dialog most
     * recently shown.
     */
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aboutactivity);
        instance = this;
        im_titlebar_left = (ImageButton) this.findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        version_tv = (TextView) this.findViewById(R.id.version_tv);
        version_tv.setText("VER  " + Ap.getAppVersionName());
        call_ll = (LinearLayout) this.findViewById(R.id.call_ll);
        call_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCallDialog();
            }
        });
    }

    /**
     * 弹出是否打电话，点击确定拨打电话，点击取消关闭对话框
     */
    private void showCallDialog() {
        // The dialog has to be shown before its window content is replaced, because showing it
        // installs the default AlertDialog content. The buttons are then looked up in that window
        // rather than in the activity, since they belong to the messagedialog layout.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.messagedialog);
        TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
        content_tv.setText(getString(R.string.confirm_callphone));
        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
        Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Ap.CallPhone(AboutActivity.this);
            }
        });
        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
}
