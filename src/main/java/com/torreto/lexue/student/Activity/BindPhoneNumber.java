/*
 * Lets the user bind a phone number in two steps: request a captcha for the entered number, then
 * confirm it with the captcha they received. Each button first checks the inputs on the main
 * thread, then runs its request on a new background thread. The reply string goes to a
 * MessageHandler on the main looper as message 1 (captcha), 2 (bind) or 9 (no usable reply, or an
 * exception). A captcha success starts a 60-second TimeCount that locks the captcha button. A bind
 * success shows a dialog whose confirm button opens LoginActivity, finishes every tracked screen
 * through their static instance fields and stores the user as logged out.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.Application.AppToast;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.R;
import com.torreto.lexue.student.ScanCode.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

public class BindPhoneNumber extends BaseActivity {
    @Bind(R.id.im_titlebar_left)
    ImageButton im_titlebar_left;
    @Bind(R.id.et_bindnumber)
    EditText et_bindnumber;
    @Bind(R.id.captcha_icon)
    ImageView captcha_icon;
    @Bind(R.id.et_checknumber)
    EditText et_checknumber;
    @Bind(R.id.getcaptcha_btn)
    Button getcaptcha_btn;
    @Bind(R.id.confirm_btn)
    Button confirm_btn;

    /**
     * Shared by showMessageDialog and showDialog, and each call replaces it. The button listeners
     * dismiss whichever dialog the field holds at the moment they are clicked.
     */
    AlertDialog alertDialog;
    /**
     * Shown before the bind request starts, and dismissed from the worker thread on each of that
     * request's exits.
     */
    WaitingDialog waitingDialog;
    /**
     * Created anew in startTiming on every successful captcha reply, and null until the first one.
     */
    private TimeCount time;
    /**
     * Set in onCreate and read by getInstance, which finishes it along with the other tracked
     * screens.
     */
    public static BindPhoneNumber instance = null;
    /**
     * Bound to the main looper, so replies posted from worker threads are handled on the UI
     * thread, where the dialogs and the captcha button are changed.
     */
    private Handler messageHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bindphonenumber);
        // Must run after setContentView so the @Bind ids exist in the inflated layout. The
        // listeners below rely on these fields being non-null.
        ButterKnife.bind(this);

        instance = this;
        waitingDialog = new WaitingDialog(this);
        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);

        im_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each tap that passes getCaptchaCheckInput starts its own request, because the button is
        // only disabled once a success reply reaches startTiming.
        getcaptcha_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCaptchaCheckInput()) {//验证输入
                    getCaptcha();
                }
            }
        });

        // Confirm needs a phone of at least 11 characters and a non-empty captcha, checked by
        // getCheckInput, before toBindNumber runs.
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCheckInput()) {//验证输入
                    toBindNumber();
                }
            }
        });

    }

    /**
     * 验证手机验证码按钮输入
     */
    private boolean getCaptchaCheckInput() {
        // Returns true only when the phone field has 11 or more characters. An empty field is just
        // shaken; 1 to 10 characters also show a toast. For example, "1381234" (7 characters)
        // toasts and shakes.
        boolean valid = false;
        if (et_bindnumber.length() == 0) {
            Ap.startShake(et_bindnumber);
        } else if (et_bindnumber.length() < 11) {
            AppToast.show(getString(R.string.plzinputrightphoneno));
            Ap.startShake(et_bindnumber);
        } else {
            valid = true;
        }
        return valid;
    }

    /**
     * 获取验证码按钮事件
     */
    private void getCaptcha() {
        // When Ap.isNetworkConnected() returns false, no thread starts and a two-button dialog
        // offering network settings appears instead.
        if (Ap.isNetworkConnected()) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The request address is two string resources joined together. Only the
                        // trimmed phone number is sent.
                        String strUrlPath = getString(R.string.dataservice_user) + getString(R.string.inter_sendcaptcha);
                        Map<String, String> params = new HashMap<>();
                        params.put("phone", et_bindnumber.getText().toString().trim());
                        String strResult = Ap.submitPostData(strUrlPath, params, false, false);
                        // Called with this activity and the tag "UserSendCaptcha" after the
                        // request returns, whatever the reply was.
                        Ap.Analy_Interface(BindPhoneNumber.this,"UserSendCaptcha");
                        // "".equals(null) is false, so a null reply passes the first test and is
                        // stopped by the null check before startsWith runs. Only a non-empty reply
                        // beginning with "{" goes to Ap.getMap as message 1; everything else
                        // becomes message 9.
                        if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {
                            // Message.obtain takes a message from the platform's pool. The what
                            // value selects the branch in MessageHandler.
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = strResult;
                            messageHandler.sendMessage(message);
                        } else {
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        // Any exception during the request is logged and reported as message 9, so
                        // the user sees the generic backdataerror dialog.
                        e.printStackTrace();
                        Log.e("RegisterAccount", "验证码获取 异常==" + e.getLocalizedMessage());
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        messageHandler.sendMessage(message);
                    }
                }
            });
            thread.start();
        } else {
            showMessageDialog(getString(R.string.plzchecknet), true);
        }
    }

    /**
     * 启动计时器
     */
    private void startTiming() {
        // The button is disabled before the countdown starts, so no second captcha request can be
        // made during it. TimeCount re-enables it in onFinish.
        getcaptcha_btn.setEnabled(false);
        getcaptcha_btn.setClickable(false);
        // 60000 ms in total, with a tick every 1000 ms, gives about sixty label updates.
        time = new TimeCount(60000, 1000);
        time.start();
    }

    /**
     * Builds a fresh AlertDialog around the shared messagedialog layout. setContentView is called
     * after show(), so the AlertDialog's own layout, installed when the dialog is first created,
     * does not replace this one.
     */
    private void showMessageDialog(String content, final boolean isNetwork) {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.messagedialog);
        TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
        content_tv.setText(content);
        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
        Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
        // With isNetwork true the dialog has two buttons, and confirm reads "设置网络" (network
        // settings). With isNetwork false, only a single "确认" (confirm) button shows.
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
                // The network variant also calls Ap.openNetworkConfig with this activity after
                // dismissing. Otherwise confirm only dismisses.
                if (isNetwork) {
                    alertDialog.dismiss();
                    Ap.openNetworkConfig(BindPhoneNumber.this);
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

    /**
     * 倒计时60秒，一次1秒
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Restores the original label and makes the button tappable again, which ends the
            // 60-second lock.
            getcaptcha_btn.setText(getString(R.string.get_captcha));
            getcaptcha_btn.setEnabled(true);
            getcaptcha_btn.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示

            // Disabled again on every tick, so the button stays locked for the whole countdown.
            getcaptcha_btn.setEnabled(false);
            getcaptcha_btn.setClickable(false);
            // Shows whole seconds left by integer division. For example, 59999 ms becomes "59秒"
            // and 999 ms becomes "0秒".
            getcaptcha_btn.setText(millisUntilFinished / 1000 + "秒");
        }
    }

    private void toBindNumber() {
        if (Ap.isNetworkConnected()) {
            // The waiting dialog stays up until the worker thread reaches one of its dismiss
            // calls.
            waitingDialog.show();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Sends the trimmed phone, the trimmed captcha and a fixed type of "2".
                        String strUrlPath = getString(R.string.dataservice_user) + getString(R.string.inter_bindphone);
                        Map<String, String> params = new HashMap<>();
                        params.put("phone", et_bindnumber.getText().toString().trim());
                        params.put("captcha", et_checknumber.getText().toString().trim());
                        params.put("type", "2");
                        String strResult = Ap.submitPostData(strUrlPath, params, false, true);
                        // Called with the tag "UserBindPhone" after the request returns, whatever
                        // the reply was.
                        Ap.Analy_Interface(BindPhoneNumber.this,"UserBindPhone");
                        // Uses the same reply test as getCaptcha. A usable reply goes out as
                        // message 2, anything else as message 9. The waiting dialog is dismissed
                        // on each path, including the exception path.
                        if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {
                            waitingDialog.dismiss();
                            Message message = Message.obtain();
                            message.what = 2;
                            message.obj = strResult;
                            messageHandler.sendMessage(message);
                        } else {
                            waitingDialog.dismiss();
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        waitingDialog.dismiss();
                        Log.e("RegisterAccount", "更换 异常==" + e.getLocalizedMessage());
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        messageHandler.sendMessage(message);
                    }
                }
            });
            thread.start();
        } else {
            showMessageDialog(getString(R.string.plzchecknet), true);
        }
    }

    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after finish() has been called are dropped, so no dialog or
            // timer is started for a screen that is closing.
            if (isFinishing()) return;
            switch (msg.what) {
                case 1:
                    // For message 1, a "result" of "0" in the map from Ap.getMap starts the
                    // countdown. Any other value shows the reply's "message" text if there is one,
                    // else the generic backdataerror string.
                    Map<String, Object> map = Ap.getMap(msg.obj.toString());
                    String result = map.get("result").toString();
                    if ("0".equals(result)) {
                        startTiming();
                    } else {
                        if (map.get("message") != null) {
                            showMessageDialog(map.get("message").toString(), false);
                        } else {
                            showMessageDialog(getString(R.string.backdataerror), false);
                        }
                    }
                    break;
                case 2:
                    // Message 2 follows the same rules, but on success it shows the dialog asking
                    // the user to log in again instead of starting the timer.
                    Map<String, Object> regmap = Ap.getMap(msg.obj.toString());
                    String regresult = regmap.get("result").toString();
                    if ("0".equals(regresult)) {
                        showDialog("修改手机号成功，请重新登陆！");
                    } else {
                        if (regmap.get("message") != null) {
                            showMessageDialog(regmap.get("message").toString(), false);
                        } else {
                            showMessageDialog(getString(R.string.backdataerror), false);
                        }
                    }
                    break;
                case 9:
                    // Message 9 covers an empty, null or non-"{" reply and any exception from
                    // either request.
                    showMessageDialog(getString(R.string.backdataerror), false);
                    break;
            }
        }
    }

    /**
     * 验证确认按钮输入
     */
    private boolean getCheckInput() {
        // Applies the same phone rules as getCaptchaCheckInput, then requires a non-empty captcha.
        // Only the first failing field is flagged. For example, a 7-character phone with an empty
        // captcha shows the toast and shakes just the phone field.
        boolean valid = false;
        if (et_bindnumber.length() == 0) {
            Ap.startShake(et_bindnumber);
        } else if (et_bindnumber.length() < 11) {
            AppToast.show(getString(R.string.plzinputrightphoneno));
            Ap.startShake(et_bindnumber);
        } else if (et_checknumber.length() == 0) {
            Ap.startShake(et_checknumber);
        } else {
            valid = true;
        }
        return valid;
    }
    /**
     * Uses the same dialog setup as showMessageDialog, but hides the cancel button, so confirm is
     * the only button shown.
     */
    private void showDialog(String content) {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.messagedialog);
        TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
        content_tv.setText(content);
        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
        Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
        cancle_btn.setVisibility(View.GONE);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login screen is started first. Then getInstance finishes every tracked
                // screen, this one included. Last, the saved login flag is set to false.
                alertDialog.dismiss();
                Intent intent = new Intent(BindPhoneNumber.this, LoginActivity.class);
                startActivity(intent);
                getInstance();
                AppPreferences.saveUserIsLogin(false);

            }
        });
        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }
    /**
     * Despite its name, it returns nothing. It calls finish() on each listed screen class whose
     * static instance field is non-null. A screen class not listed here stays open.
     */
    public void getInstance() {
        if (AboutActivity.instance != null)
            AboutActivity.instance.finish();
        if (AccountRelated.instance != null)
            AccountRelated.instance.finish();
        if (Achiev_Pop.instance != null)
            Achiev_Pop.instance.finish();
        if (ChangePassword.instance != null)
            ChangePassword.instance.finish();
        if (ChooseClass.instance != null)
            ChooseClass.instance.finish();
        if (ClassInfo.instance != null)
            ClassInfo.instance.finish();
        if (ExamDetailActivity.instance != null)
            ExamDetailActivity.instance.finish();
        if (ExamResultDetail.instance != null)
            ExamResultDetail.instance.finish();
        if (ExamsActivity.instance != null)
            ExamsActivity.instance.finish();
        if (FavoritePointList.instance != null)
            FavoritePointList.instance.finish();
        if (FavoriteQuesDetail.instance != null)
            FavoriteQuesDetail.instance.finish();
        if (FavoriteQuesList.instance != null)
            FavoriteQuesList.instance.finish();
        if (FeedBack.instance != null)
            FeedBack.instance.finish();
        if (ForgotPassword.instance != null)
            ForgotPassword.instance.finish();
        if (GuideActivity.instance != null)
            GuideActivity.instance.finish();
        if (HomeworkActivity.instance != null)
            HomeworkActivity.instance.finish();
        if (HomeworkFinish.instance != null)
            HomeworkFinish.instance.finish();

        if (HomeworkList.instance != null)
            HomeworkList.instance.finish();
        if (HomeworkList_New.instance != null)
            HomeworkList_New.instance.finish();
        if (HomeworkResultDetail.instance != null)
            HomeworkResultDetail.instance.finish();
        if (ImproveInfo.instance != null)
            ImproveInfo.instance.finish();
        if (JoinClass.instance != null)
            JoinClass.instance.finish();
        if (JoinClass_FromID.instance != null)
            JoinClass_FromID.instance.finish();
        if (MainActivity.instance != null)
            MainActivity.instance.finish();
        if (MessageDetail.instance != null)
            MessageDetail.instance.finish();
        if (MessageList.instance != null)
            MessageList.instance.finish();
        if (Mine.instance != null)
            Mine.instance.finish();
        if (Mine_Setting.instance != null)
            Mine_Setting.instance.finish();
        if (MyQrCode.instance != null)
            MyQrCode.instance.finish();
        if (QuestionAnalysis.instance != null)
            QuestionAnalysis.instance.finish();
        if (RegisterAccount.instance != null)
            RegisterAccount.instance.finish();
        if (SelectCity.instance != null)
            SelectCity.instance.finish();
        if (SelectCity_Search.instance != null)
            SelectCity_Search.instance.finish();
        if (SelectDistrict.instance != null)
            SelectDistrict.instance.finish();
        if (SelectSchool.instance != null)
            SelectSchool.instance.finish();
        if (SelectSchool_Search.instance != null)
            SelectSchool_Search.instance.finish();
        if (SettingActivity.instance != null)
            SettingActivity.instance.finish();
        if (TestActivity.instance != null)
            TestActivity.instance.finish();
        if (ChenghuActivity.instance != null)
            ChenghuActivity.instance.finish();

        if (BindParent_FromID.instance != null)
            BindParent_FromID.instance.finish();
        if (BindParentMain.instance != null)
            BindParentMain.instance.finish();
        if (ParentQrCode.instance != null)
            ParentQrCode.instance.finish();
        if (ParentInfoActivity.instance != null)
            ParentInfoActivity.instance.finish();

        if (CaptureActivity.instance != null)
            CaptureActivity.instance.finish();
        // This screen is finished last, after every other tracked screen.
        if (instance != null)
            instance.finish();


    }
}
