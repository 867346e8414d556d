/*
 * Shows one class's details (name, number, city and avatar) taken from the launching Intent, and
 * lets a member leave that class. The quit path runs from the button to a confirm dialog, then
 * quitClass on a worker thread, which posts code 1 (a JSON-looking reply) or 9 (failure) to
 * MessageHandler on the main looper. On a "0" result, the handler removes the class from the
 * stored class list, sets a shared refresh flag, returns result 1 and closes the screen. The id
 * field read in getExtra is shared by the avatar lookup, the quit request and the stored-list
 * removal, so getExtra must run before any of them.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.CustomView.CircularImage;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassInfo extends BaseActivity {

    ImageButton im_titlebar_left;
    LinearLayout school_ll, class_ll, headpic_ll, qrcard_ll, classid_ll;
    CircularImage head_pic;
    TextView school_tv, class_tv, classid_tv, city_tv;

    Button joinorquit_btn;

    AlertDialog alertDialog;
    WaitingDialog waitingDialog;
    /**
     * Controls both the button label and whether a click opens the quit dialog; it starts at 1 and
     * this class never changes it.
     */
    private int isJoined = 1;//是否加入 1-是，0-否

    private String id = "";
    private String name = "";
    private String number = "";
    private String avatar = "";
    private String city = "";

    private Handler messageHandler;
    /**
     * Set to the current screen in onCreate so other code can reach it statically; it is never
     * cleared here.
     */
    public static ClassInfo instance = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before setContentView because the views filled below and the avatar lookup read the
        // id, name, number and city fields it sets.
        getExtra();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.classinfo);
        instance = this;
        waitingDialog = new WaitingDialog(this);

        im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        head_pic = (CircularImage) findViewById(R.id.head_pic);
        school_tv = (TextView) findViewById(R.id.school_tv);
        class_tv = (TextView) findViewById(R.id.class_tv);
        classid_tv = (TextView) findViewById(R.id.classid_tv);
        city_tv = (TextView) findViewById(R.id.city_tv);
        // The empty-string check comes first, and "".equals(null) is false, so a null path still
        // falls through to the null check and the default drawable.
        if (!"".equals(AppPreferences.loadClassAvatar(id)) && AppPreferences.loadClassAvatar(id) != null) {
            // getDiskBitmap returns null when the file is gone or decoding throws, so the image is
            // set to null in that case rather than to the default drawable.
            head_pic.setImageBitmap(getDiskBitmap(AppPreferences.loadClassAvatar(id)));
        } else {
            head_pic.setImageResource(R.drawable.avatar_classbg);
        }
        class_tv.setText(name);
        classid_tv.setText(number);
        city_tv.setText(city);

        qrcard_ll = (LinearLayout) findViewById(R.id.qrcard_ll);
        qrcard_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QR string is a fixed prefix followed by the class number, and type 2 is
                // passed to MyQrCode with it.
                startActivity(new Intent(ClassInfo.this, MyQrCode.class)
                        .putExtra("qrstr", "http://m.classapp.example/?c=" + number).putExtra("type", 2));
            }
        });


        joinorquit_btn = (Button) findViewById(R.id.joinorquit_btn);
        if (isJoined == 1) {
            joinorquit_btn.setText("退出班级");
        } else {
            joinorquit_btn.setText("加入班级");
        }

        joinorquit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isJoined is 0 the click does nothing; the button only shows the join label.
                if (isJoined == 1) {
                    showQuitDialog();
                }
            }
        });


        Looper looper = Looper.getMainLooper();
        // The handler is bound to the main looper so the worker thread in quitClass can hand back
        // results that then touch dialogs and finish the activity on the UI thread.
        messageHandler = new MessageHandler(looper);
    }

    private void quitClass() {

        // Without a connection, no request is made and the user gets a dialog whose confirm button
        // opens network settings.
        if (Ap.isNetworkConnected()) {
            waitingDialog.show();
            final Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataservice_user) + getString(R.string.inter_quitclass);

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id", id);

                        // Posts only the class id to a URL built by joining two string resources.
                        String strResult = Ap.submitPostData(strUrlPath, params, false, true);

                        Ap.Analy_Interface(ClassInfo.this, "UserQuitClass");

                        // The || order matters: a null reply is caught by the second test before
                        // startsWith runs. Any reply that is empty or does not begin with "{" is
                        // treated as failure (code 9) rather than parsed.
                        if ("".equals(strResult) || strResult == null || !strResult.startsWith("{")) {
                            waitingDialog.dismiss();
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);
                        } else {
                            waitingDialog.dismiss();
                            Message message = Message.obtain();
                            message.what = 1;
                            // The raw reply body is passed as-is; MessageHandler parses it into a
                            // map under case 1.
                            message.obj = strResult;
                            messageHandler.sendMessage(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        waitingDialog.dismiss();
                        Log.e("ClassInfo", "quitclass 异常==" + e.getLocalizedMessage());
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        messageHandler.sendMessage(message);
                    }

                }
            });
            t.start();

        } else {
            showMessageDialog(getString(R.string.plzchecknet), true);
        }

    }


    /**
     * Quitting only starts from this dialog's confirm button, which closes the dialog first and
     * then calls quitClass.
     */
    private void showQuitDialog() {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.messagedialog);
        TextView content_tv = (TextView) window
                .findViewById(R.id.content_tv);
        content_tv.setText(getString(R.string.confirm_quitclass));
        final Button confirm_btn = (Button) window
                .findViewById(R.id.confirm_btn);
        Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);

        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                quitClass();

            }
        });

        cancle_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    //获取参数
    private void getExtra() {
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        number = getIntent().getStringExtra("number");
        avatar = getIntent().getStringExtra("avatar");
        city = getIntent().getStringExtra("city");

    }

    //删除pref里保存的我的班级
    private void saveMyClass() {
        // Reads the stored class list as a JSON array, removes the entry whose numeric id matches
        // this class, and writes the result back. A JSONException during parsing or lookup stops
        // the method before anything is saved.
        try {
            JSONArray ja = new JSONArray(AppPreferences.loadClasses());
            JSONArray newja = ja;
            for (int i = 0; i < ja.length(); i++) {
                JSONObject job = ja.getJSONObject(i);
                // The id extra is a string while stored ids are ints, so the int is turned into a
                // string for the comparison, e.g. stored 12 matches id "12".
                if (id.equals(String.valueOf(job.getInt("id")))) {
                    newja = removeojb(ja, i);
                }
            }
            String str = newja.toString();
            AppPreferences.saveClasses(str);
            Log.e("", "str======" + str);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new array that copies every element except the one at index. For example, length 4
     * and index 1 copies elements 0, 2 and 3. An index outside the range copies every element, and
     * an element that is not a JSON object is left out after its exception is printed.
     */
    private JSONArray removeojb(JSONArray jsonArray, int index) {
        JSONArray mJsonArray = new JSONArray();
        for (int i = 0; i < index; i++) {
            try {
                mJsonArray.put(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        for (int i = index + 1; i < jsonArray.length(); i++) {
            try {
                mJsonArray.put(jsonArray.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mJsonArray;
    }

    /**
     * Returns null when the path does not exist or decoding throws; any exception is swallowed.
     */
    private Bitmap getDiskBitmap(String pathString) {
        Bitmap bitmap = null;
        try {
            File file = new File(pathString);
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(pathString);
            }
        } catch (Exception e) {
        }

        return bitmap;
    }

    /**
     * 显示提示信息对话框
     *
     * @param content
     */
    private void showMessageDialog(String content, final boolean isNetwork) {
        // Each call replaces the shared alertDialog field, so the listeners below always dismiss
        // the dialog most recently shown.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.messagedialog);
        TextView content_tv = (TextView) window
                .findViewById(R.id.content_tv);
        content_tv.setText(content);

        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
        Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);

        if (isNetwork) {
            cancle_btn.setVisibility(View.VISIBLE);
            confirm_btn.setText("设置网络");
        } else {
            cancle_btn.setVisibility(View.GONE);
            confirm_btn.setText("确认");
        }

        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isNetwork) {
                    alertDialog.dismiss();
                    Ap.openNetworkConfig(ClassInfo.this);
                } else {
                    alertDialog.dismiss();
                }
            }
        });

        cancle_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    class MessageHandler extends Handler {
        /**
         * Constructor
         *
         * @param looper of main looper
         */
        public MessageHandler(Looper looper) {
            super(looper);
        }

        /**
         * Subclasses get messages via this method.
         *
         * @param msg
         */
        @Override
        public void handleMessage(Message msg) {
            // Codes match those posted by quitClass: 1 carries a reply body, 9 carries nothing.
            switch (msg.what) {
                case 1://退出班级完成后
                    Map<String, Object> map = Ap.getMap(msg.obj.toString());
                    String result = map.get("result").toString();
                    // A result of "0" counts as success. Any other value shows the server's
                    // message, or the generic data error when no message is present.
                    if ("0".equals(result)) {
                        saveMyClass();
                        // Sets a shared flag and result code 1 before finish so the screen that
                        // opened this one can tell the class list changed.
                        Ap.classinfo_refresh_mine = 1;
                        setResult(1);
                        finish();
                    } else {
                        if (map.get("message") != null) {
                            showMessageDialog(map.get("message").toString(), false);
                        } else {
                            showMessageDialog(getString(R.string.backdataerror), false);
                        }
                    }
                    break;

                case 9:
                    showMessageDialog(getString(R.string.backdataerror), false);
                    break;

            }
        }
    }
}
