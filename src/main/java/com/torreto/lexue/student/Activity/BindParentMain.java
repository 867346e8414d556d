/*
 * Offers two ways to link a parent: the fromid_ll row opens BindParent_FromID with "type" set to
 * 1, and the scancode_ll row opens CaptureActivity with 1 under the key "typ". The title-bar back
 * button finishes this screen, and instance holds the latest one created.
 */
package com.torreto.lexue.student.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.torreto.lexue.student.R;
import com.torreto.lexue.student.ScanCode.CaptureActivity;

/**
 * 说明：关联家长
 */
public class BindParentMain extends BaseActivity {

    public static BindParentMain instance = null;
    ImageButton im_titlebar_left;
    LinearLayout fromid_ll;
    LinearLayout scancode_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bindparent);
        instance = this;
        im_titlebar_left = (ImageButton) this.findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        fromid_ll = (LinearLayout) this.findViewById(R.id.fromid_ll);
        scancode_ll = (LinearLayout) this.findViewById(R.id.scancode_ll);
        // Both rows start a new activity without finishing this one, so going back returns here.
        fromid_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(BindParentMain.this, BindParent_FromID.class).putExtra("type", 1));

            }
        });
        scancode_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               // The key is "typ", not "type", so CaptureActivity has to read this exact key to
               // see the value.
               startActivity(new Intent(BindParentMain.this, CaptureActivity.class).putExtra("typ", 1));
            }
        });
    }
}
