/*
 * Splash screen that quietly repeats a saved login in the background while a two-second timer
 * decides where to send the user. toLogin starts a worker thread only when the saved login flag is
 * set and the network is up. The thread posts the stored login number, the value from loadSHA and
 * the push registration id. On a parsed reply it saves the avatar URL and posts a sticky Event
 * carrying the user id. The timer's onFinish routes the user from stored preferences alone, so
 * navigation never waits for the login thread.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.EventBus.Event;
import com.torreto.lexue.student.Model.Bean;
import com.torreto.lexue.student.Model.LoginMod;
import com.torreto.lexue.student.R;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.android.agoo.client.BaseRegistrar;

public class WelcomeActivity extends BaseActivity {
    /**
     * Held in a field so the click listeners built in showMessageDialog can dismiss it; each call
     * replaces it.
     */
    AlertDialog alertDialog;
    Button version_tv;
    /**
     * Written on the login worker thread from the reply and then sent out inside the Event.
     */
    int UserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, or Android throws because window features cannot be
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        version_tv = (Button) findViewById(R.id.version_tv);
        version_tv.setText("NEW VER 2.0");
        // The login request and the countdown below run at the same time.
        toLogin();
        // Only onFinish does anything; it fires about 2000 ms after start, and the empty onTick
        // fires at most once in that span.
        new CountDownTimer(2000, 1500) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Routing: logged in with a non-empty real name goes to MainActivity, logged in
                // without one goes to ImproveInfo, not logged in but already guided goes to
                // LoginActivity, otherwise GuideActivity.
                if (AppPreferences.loadUserIsLogin()) {
                    if (AppPreferences.loadRealName() != null && !"".equals(AppPreferences.loadRealName())) {
                        startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
                    } else {
                        startActivity(new Intent(WelcomeActivity.this, ImproveInfo.class));
                    }
                    // Finishing removes the splash from the back stack, so Back from the next
                    // screen does not return here.
                    finish();
                } else {
                    if (AppPreferences.loadIsGuided()) {
                        startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                    } else {
                        startActivity(new Intent(WelcomeActivity.this, GuideActivity.class));
                    }
                    finish();
                }
            }
        }.start();
    }


    private void toLogin() {
        final boolean islogin = AppPreferences.loadUserIsLogin();
        Log.wtf("XUXU", islogin + "");
        // When either check fails, no request is made and the timer alone handles navigation.
        if (islogin && Ap.isNetworkConnected()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Endpoint is the concatenation of two string resources.
                    String strUrlPath = getString(R.string.dataservice_user) + getString(R.string.inter_login);
                    final Map<String, String> params = new HashMap<String, String>();
                    String number = AppPreferences.loadLoginNum();
                    String pwd = AppPreferences.loadSHA();
                    AppPreferences.loadUserType();
                    AppPreferences.loadPushDeviceId();
                    params.put("name", number);
                    params.put("password", pwd);
                    params.put("type", "2");
                    params.put("pushDeviceId", BaseRegistrar.getRegistrationId(WelcomeActivity.this));
                    // Blocking call made on this worker thread, not the UI thread.
                    String strResult = Ap.submitPostData(strUrlPath, params, true, false);
                    Log.wtf("qreqr", strResult);

                    Log.wtf("XUXU", strResult);
                    // The raw reply is also kept in the static Bean.str.
                    Bean.str = strResult;
                    Log.wtf("AI", Bean.str);
                    // A reply that does not start with "{" is treated as a connection problem and
                    // only produces the toast.
                    if (strResult.startsWith("{")) {
                        Gson gson = new Gson();
                        HashMap<String, String> resultmap = Ap.getMap(strResult);
                        String result = resultmap.get("result");
                        // Only a result field equal to "0" leads to full LoginMod parsing; any
                        // other result is dropped without feedback.
                        if (result != null && "0".equals(result)) {
                            LoginMod loginMod = gson.fromJson(strResult, LoginMod.class);
                            String avatar = loginMod.getValue().getAvatar();
                            AppPreferences.saveAvatarUrl(avatar);
                            Log.wtf("AVATAR", avatar + "__");
                            UserID = loginMod.getValue().getId();
                            Event event = new Event(UserID);
                            // Posted sticky so that a subscriber registering later, such as the
                            // screen the timer opens, still receives the latest Event with the
                            // user id.
                            EventBus.getDefault().postSticky(event);
                            Log.wtf("XJXJ", "" + UserID);
                            // 统计
                            Ap.Analy_Interface(WelcomeActivity.this, "UserLogin");
                        }
                    } else {
                        // Toasts must be shown from the UI thread, so the worker posts this back.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(WelcomeActivity.this, "请检查您的网络", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
            t.start();

        }
    }

    /**
     * show() runs before setContentView so the dialog's own layout is installed first and then
     * replaced by the custom one. With isNetwork true, confirm opens network settings and cancel
     * is shown. Otherwise a single "确认" button just dismisses.
     */
    private void showMessageDialog(final String content, final boolean isNetwork) {
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.messagedialog);
        TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
        content_tv.setText(content);
        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
        Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
        if (!isNetwork) {
            cancle_btn.setVisibility(View.GONE);
            confirm_btn.setText("确认");
        } else {
            cancle_btn.setVisibility(View.VISIBLE);
            confirm_btn.setText("设置网络");
        }
        confirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isNetwork) {
                    alertDialog.dismiss();
                    Ap.openNetworkConfig(WelcomeActivity.this);
                } else {
                    alertDialog.dismiss();
                }
            }
        });
        cancle_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                alertDialog.dismiss();
            }
        });
    }

}
