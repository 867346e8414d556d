/*
 * Lets the student accept or decline a link request whose id comes from the launching intent. A
 * tap on agree or refuse starts a worker thread. It passes the id and a URL built from two string
 * resources to Ap.submitPostData, then hands the reply to MessageHandler as message 3 (agree), 4
 * (refuse) or 9 (unusable reply). The handler reads the reply's "result" entry. "0" sets result
 * code 8 with status 1 or 2 and closes the screen, and anything else shows the message dialog.
 * onCreate must run before any tap, because it creates the static messageHandler that the threads
 * post to.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：帐号关联
 */
public class AccountRelated extends BaseActivity implements View.OnClickListener {
    public static AccountRelated instance = null;
    /**
     * Static and rebuilt in every onCreate, so worker threads post to the handler of the most
     * recently created screen; as an inner-class instance it refers back to that activity for
     * setResult and finish.
     */
    private static Handler messageHandler;
    TextView content_tv;
    ImageView agree_btn;
    ImageView refuse_btn;
    /**
     * Written from the worker thread; the handler never reads this field, it gets the reply
     * through message.obj instead.
     */
    private String strResult;
    private int typeId;
    private int typeStatus;
    private RelativeLayout rl_content;
    AlertDialog alertDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.accountrelated);
        instance = this;

        content_tv = (TextView) this.findViewById(R.id.content_tv);
        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        // Falls back to the "id" extra, which is the key AlertDialogActivity uses when it opens
        // this screen; -1 stays as the marker when neither extra is present and is still sent as
        // "-1".
        typeId = intent.getIntExtra("typeId", -1);
        if (typeId == -1) {
            typeId = intent.getIntExtra("id", -1);
        }
        typeStatus = intent.getIntExtra("typeStatus", -1);
        content_tv.setText(title);
        agree_btn = (ImageView) this.findViewById(R.id.agree_btn);
        refuse_btn = (ImageView) this.findViewById(R.id.refuse_btn);
        refuse_btn.setOnClickListener(this);
        agree_btn.setOnClickListener(this);
        // Bound to the main looper so handleMessage runs on the UI thread even though messages are
        // sent from worker threads.
        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);
    }


    /**
     * 同意请求
     */
    private void AgreeRequest(final int typeId, final int typeStatus) {
        Log.wtf("FJFJ", typeId + "");

        // When Ap.isNetworkConnected() returns false, only a toast is shown and no thread starts,
        // so no message ever reaches the handler.
        if (Ap.isNetworkConnected()) {
            // A new thread starts on every tap, so repeated taps send repeated requests.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataservice_user) + getString(R.string.inter_agree);
                        Map<String, String> params = new HashMap<String, String>();
                        Log.wtf("SJ", typeId + "");
                        params.put("id", typeId + "");
                        strResult = Ap.submitPostData(strUrlPath, params, false, true);
                        Log.wtf("FJFJFJ", strResult + "__");
                        Ap.Analy_Interface(AccountRelated.this, "UserAgreeParent");
                        // Only a non-empty reply that starts with "{" is passed on as message 3. A
                        // null reply, "" or plain text such as "error" goes out as message 9 with
                        // an empty payload. "".equals(null) is false, so the null check still runs
                        // before startsWith.
                        if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {

                            Message message = Message.obtain();
                            message.what = 3;
                            message.obj = strResult;
                            messageHandler.sendMessage(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
        } else {
            Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 拒绝请求
     */
    public void RefuseRequest(final int typeId, final int typeStatus) {
        // Works like AgreeRequest but uses the inter_refuse path and sends message code 4 on a
        // JSON-looking reply.
        if (Ap.isNetworkConnected()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataservice_user) + getString(R.string.inter_refuse);
                        Map<String, String> params = new HashMap<String, String>();
                        Log.wtf("REFUSE", typeId + "");
                        params.put("id", typeId + "");
                        strResult = Ap.submitPostData(strUrlPath, params, false, true);
                        Ap.Analy_Interface(AccountRelated.this, "UserRejectParent");
                        if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {

                            Message message = Message.obtain();
                            message.what = 4;
                            message.obj = strResult;
                            messageHandler.sendMessage(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
        } else {
            Toast.makeText(this, "请检查您的网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the messagedialog layout with the given text and wires only the confirm button. With
     * isNetwork true, confirm calls Ap.openNetworkConfig after dismissing; every call in this file
     * passes false.
     */
    public void showMessageDialog(String content, final boolean isNetwork) {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.messagedialog);
        TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
        content_tv.setText(content);
        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetwork) {
                    alertDialog.dismiss();
                    Ap.openNetworkConfig(AccountRelated.this);
                } else {
                    alertDialog.dismiss();
                }
            }
        });

    }


    @Override
    public void onClick(View v) {
        // The activity is the listener for both buttons, so the view id decides which request
        // starts; both send the same stored typeId.
        switch (v.getId()) {
            case R.id.agree_btn:
                Log.wtf("FJFJFJ", typeId + "__" + typeStatus + "__");
                AgreeRequest(typeId, typeStatus);
                break;
            case R.id.refuse_btn:
                RefuseRequest(typeId, typeStatus);
                break;
        }

    }

    /**
     * Turns worker-thread results into UI actions: msg.obj holds the raw reply text for codes 3
     * and 4 and an empty string for 9.
     */
    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                /**
                 * 同意
                 */
                case 3:
                    // The "result" entry of the map from Ap.getMap is compared as text: "0" leads
                    // to success, and any other value leads to the error dialog.
                    String msresult = Ap.getMap(msg.obj.toString()).get("result").toString();

                    Log.wtf("CCCC", msresult);
                    if ("0".equals(msresult)) {
                        Intent intent = new Intent();
                        intent.putExtra("status", 1);
                        // Result code 8 carries status 1 back to the caller for an accepted
                        // request; case 4 uses the same code with status 2.
                        setResult(8, intent);
                        Toast.makeText(AccountRelated.this, "绑定成功", Toast.LENGTH_SHORT).show();
                        // Only a success closes the screen; after an error the dialog stays up.
                        AccountRelated.this.finish();
                    } else {

                        showMessageDialog(getString(R.string.backdataerror), false);
                    }
                    break;

                /**
                 * 拒绝
                 */
                case 4:
                    String refuseResult = Ap.getMap(msg.obj.toString()).get("result").toString();
                    if ("0".equals(refuseResult)&&refuseResult!=null) {
                        Intent intent = new Intent();
                        intent.putExtra("status", 2);
                        setResult(8, intent);
                        Toast.makeText(AccountRelated.this, "拒绝绑定", Toast.LENGTH_SHORT).show();
                        AccountRelated.this.finish();
                    } else {
                        showMessageDialog(getString(R.string.backdataerror), false);
                    }
                    break;
                case 9:
                    // Like an error in cases 3 and 4, this case does not finish the activity, so
                    // the user can tap again.
                    showMessageDialog(getString(R.string.backdataerror), false);
                    break;

            }
        }
    }

}
