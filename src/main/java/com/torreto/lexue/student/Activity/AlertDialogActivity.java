/*
 * Shows a small dialog-style screen whose mode comes from the intent's "type" extra. Type 1 offers
 * to open AccountRelated for a link request, type 2 reports that the user is offline, and types 3
 * and 4 offer to open TestActivity. Button labels are set at once, but text and click listeners
 * are set 400 ms later, after the saved JSON from AppPreferences.loadGson() is parsed into a
 * PushMod. ButterKnife fills the three view fields through the generated binder. Receiver is a
 * separate static broadcast receiver that copies a "GS" string into gsonfield.
 */
package com.torreto.lexue.student.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.Model.PushMod;
import com.torreto.lexue.student.R;

/**
 * 说明：弹框指定Activiy
 * <p>
 * type:1,关联弹框
 * tyoe：2，掉线
 * type : 3、4，检测
 * <p>
 * GSON转换
 */
public class AlertDialogActivity extends BaseActivity {
    public static AlertDialogActivity instance = null;
    Receiver receiver;

    @Bind(R.id.content_tv)
    TextView content_tv;
    @Bind(R.id.confirm_btn)
    Button confirm_btn;
    @Bind(R.id.cancle_btn)
    Button cancle_btn;

    private String title;
    private String content;
    /**
     * Taken from the "type" extra and 0 when it is missing; 0 matches no branch, so the buttons
     * keep their layout text and get no listeners.
     */
    private int type;
    private PushMod push;
    /**
     * This is static and shared with Receiver, which would keep the last "GS" payload here. The
     * screen parses the copy that PushService saved with AppPreferences.saveGson instead, so
     * no Receiver is made or declared.
     */
    private static String gsonfield;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.alertdialogactivity);
        getExtra();
        instance = this;
        // Must come after setContentView, because the binder finds the views in the inflated
        // layout.
        ButterKnife.bind(this);
        if (type == 1) {
            confirm_btn.setText("查看");
            cancle_btn.setText("取消");
        } else if (type == 2) {
            content_tv.setText("您已经掉线，请重新登录！");
            confirm_btn.setText("确定");
            cancle_btn.setVisibility(View.GONE);
        } else if (type == 3 || type == 4) {
            confirm_btn.setText("查看");
            cancle_btn.setText("取消");
            // Types 3 and 4 label the cancel button but then hide it, so only confirm is visible.
            cancle_btn.setVisibility(View.GONE);
        }
        registerReceiver(receiver, new IntentFilter("dataforgson"));
        // Parsing happens 400 ms after creation. The payload is read from what PushService saved
        // before it sent the push that opened this screen, so it does not wait on Receiver. The
        // offline dialog (type 2) may come with none saved, and it needs none.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                // fromJson gives null for a null saved string; title then keeps the intent's
                // "title" extra, which type 1 shows.
                push = gson.fromJson(AppPreferences.loadGson(), PushMod.class);
                if (push != null) {
                    title = push.getTitle();
                }
                // Listeners are attached only inside this delayed task, so taps in the first 400
                // ms do nothing.
                if (type == 1) {
                    content_tv.setText(title);
                    confirm_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.wtf("WTFFF", "id" + push.getId());
                            // The push id is sent under "id", which AccountRelated reads when no
                            // "typeId" extra is present.
                            startActivity(new Intent(AlertDialogActivity.this, AccountRelated.class).putExtra("id", push.getId()).putExtra("title", push.getTitle()));
                            finish();
                        }
                    });
                    cancle_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                } else if (type == 2) {
                    confirm_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                } else if (type == 3 || type == 4) {
                    content_tv.setText(push.getTitle());
                    confirm_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(AlertDialogActivity.this, TestActivity.class));
                            finish();
                        }
                    });
                    cancle_btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                }
            }

        }, 400);
    }

    public void getExtra() {
        title = getIntent().getStringExtra("title");
        content = getIntent().getStringExtra("content");
        type = getIntent().getIntExtra("type", 0);

    }

    /**
     * Push广播
     */
    public static class Receiver extends BroadcastReceiver {

        /**
         * Waits 300 ms on a Handler for the thread running onReceive, then stores the "GS" extra
         * in the static gsonfield, so a later broadcast replaces an earlier value.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.e("MINE_Recevier", "================");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String gs = intent.getExtras().getString("GS");
                    gsonfield = gs;
                    Log.wtf("GSONG", gs + "__");

                }
            }, 300);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unregisterReceiver throws for a receiver that was never registered, so a null receiver
        // is skipped.
        if (null != receiver) {
            unregisterReceiver(receiver);
        }
    }
}
