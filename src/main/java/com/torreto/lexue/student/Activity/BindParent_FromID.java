/*
 * Lets a student look up a parent by number, shows that parent's profile, and offers a button to
 * request binding. A search, or a number passed in through the Intent, starts two background
 * requests that run in parallel. One fetches the parent's profile and posts it to MessageHandler,
 * which fills the card and records parentId. The other fetches the student's current parents into
 * parentResult and posts a check that sets the bind button's label and state. Confirming the bind
 * dialog opens ChenghuActivity with the recorded parentId.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.CustomView.CircularImage;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.Model.ParentModel;
import com.torreto.lexue.student.Model.UserParentInfoModel;
import com.torreto.lexue.student.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The view fields below are filled by ButterKnife.bind in onCreate and must not be private,
 * because the generated binder assigns them directly.
 */
public class BindParent_FromID extends BaseActivity {

    @Bind(R.id.im_titlebar_left)
    ImageButton im_titlebar_left;
    @Bind(R.id.iv_title)
    ImageView iv_title;
    @Bind(R.id.search_et)
    EditText search_et;
    @Bind(R.id.cleartext_btn)
    ImageView cleartext_btn;
    @Bind(R.id.ll_class)
    LinearLayout ll_class;
    @Bind(R.id.search_btn)
    Button search_btn;
    @Bind(R.id.ll_search)
    LinearLayout ll_search;
    @Bind(R.id.ll_con)
    LinearLayout ll_con;
    @Bind(R.id.classes_ll)
    LinearLayout classes_ll;
    @Bind(R.id.sc)
    ScrollView sc;
    @Bind(R.id.nodata_tv)
    TextView nodata_tv;
    @Bind(R.id.ll_content)
    LinearLayout ll_content;
    @Bind(R.id.tv_parentnam)
    TextView tv_parentnam;
    @Bind(R.id.tv_parentsex)
    TextView tv_parentsex;
    @Bind(R.id.tv_numberForparent)
    TextView tv_numberForparent;
    @Bind(R.id.iv_parent)
    CircularImage iv_parent;
    @Bind(R.id.join_btn)
    Button join_btn;
    private EditText et_name;
    /**
     * Shared by showMessageDialog and showBindDialog, so it always refers to the most recently
     * created dialog, which is the one its button listeners dismiss.
     */
    AlertDialog alertDialog;
    /**
     * Tied to the main looper, so that results from the worker threads are handled on the UI
     * thread, where views can be changed.
     */
    private Handler messageHandler;
    WaitingDialog waitingDialog;

    /**
     * 跳转至此页面的方式
     * 为 2 时隐藏搜索栏，直接查询传入的乐学号
     */
    private int type;
    /**
     * Static reference to the latest created instance, set in onCreate and never cleared in this
     * class.
     */
    public static BindParent_FromID instance = null;
    private String parentID;
    private int parentId;
    //查找接口_获取输入框输入的乐学号
    private String parentNumber;
    /**
     * Raw reply of the parents-list request, written by the getParents worker thread and read by
     * the posted check Runnable.
     */
    private String parentResult;

    /**
     * Binding happens right after setContentView, because every field and listener below needs the
     * bound views. The handler must exist before any request is started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bindparentfromid);
        ButterKnife.bind(this);
        instance = this;
        waitingDialog = new WaitingDialog(this);
        // Using the main looper explicitly gives the handler the UI thread no matter which thread
        // builds it.
        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);
        // Must run before the type check below, because type and parentNumber come from the
        // Intent.
        getExtra();

        /**
         * 清空输入框
         */
        cleartext_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search_et.setText("");
                // Hides the parent card as well, so that an empty box never shows a stale result.
                ll_content.setVisibility(View.INVISIBLE);
            }
        });
        /**
         * 返回键
         */
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /**
         * type==2时
         */
        if (type == 2) {
            // In this mode the number already came in through the Intent, so the search row and
            // class row are hidden and both requests start at once, with the check comparing
            // against parentNumber instead of the text box.
            ll_search.setVisibility(View.GONE);
            ll_class.setVisibility(View.GONE);
            getParentsInfo();
            checkNumberForQrcode();
        }
        /**
         * 搜索按钮
         */
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box shakes the input and starts no request.
                if (CheckInput()) {
                    // The raw box text becomes the number that getParentsInfo sends. checkNumber,
                    // by contrast, compares against the trimmed text.
                    parentNumber = BindParent_FromID.this.search_et.getText().toString();
                    getParentsInfo();
                    checkNumber();
                }
            }
        });
    }

    /**
     * 根据用户填写的乐学号来获得指定的家长信息
     */
    private void getParentsInfo() {
        // Shows the waiting dialog, then posts the profile request off the UI thread. It reads
        // parentNumber at the time the thread runs, so that field must be set before this call.
        waitingDialog.show();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // The endpoint URL is the user service base joined with the parent-info path,
                    // both taken from string resources.
                    String strUrlPath = getString(R.string.dataservice_user) + getString(R.string.inter_getparentinfo);
                    Map<String, String> params = new HashMap<>();
                    //number
                    params.put("number", parentNumber);
                    String strResult = Ap.submitPostData(strUrlPath, params, false, true);

                    // A reply counts as a result only if it is non-empty and starts with "{".
                    // Anything else, such as an empty or non-JSON body, takes the failure path.
                    if (!"".equals(strResult) && strResult != null&&strResult.startsWith("{")) {
                        waitingDialog.dismiss();
                        Message message = Message.obtain();
                        message.what = 1;
                        message.obj = strResult;
                        messageHandler.sendMessage(message);
                    } else {
                        waitingDialog.dismiss();
                        Message message = Message.obtain();
                        // Code 9 has no case in MessageHandler, so a failed lookup only closes the
                        // waiting dialog and shows nothing.
                        message.what = 9;
                        message.obj = "";
                        messageHandler.sendMessage(message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    waitingDialog.dismiss();
                    Log.e("JoinClass_FromID", "JoinClass_FromID 异常==" + e.getLocalizedMessage());
                    Message message = Message.obtain();
                    message.what = 9;
                    message.obj = "";
                    messageHandler.sendMessage(message);
                }

            }
        });
        t.start();

    }

    /**
     * 检查输入的乐学号是否为空
     */
    private boolean CheckInput() {
        boolean result = true;

        // Only an empty box counts as invalid here. Text made only of spaces passes.
        if (search_et.length() == 0) {
            //有误，添加震动动画
            Ap.startShake(search_et);
            result = false;
        }

        return result;
    }

    /**
     * Builds a dialog from the shared messagedialog layout. With isNetwork true, it hides the
     * parent card, shows the cancel button, and turns confirm into a shortcut to the network
     * settings. Otherwise it shows a single confirm button.
     */
    private void showMessageDialog(String content, boolean isNetwork) {

        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.messagedialog);
        TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
        content_tv.setText(content);
        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
        Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
        // The dialog has to be shown before getWindow().setContentView is called, so that
        // findViewById can find the layout's buttons.
        if (isNetwork) {
            ll_content.setVisibility(View.GONE);
            cancle_btn.setVisibility(View.VISIBLE);
            confirm_btn.setText("设置网络");
        } else {
            cancle_btn.setVisibility(View.GONE);
            confirm_btn.setText("确认");
        }

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isNetwork is captured by the listener, so it has the value from the call that
                // built this dialog.
                if (isNetwork) {
                    alertDialog.dismiss();
                    Ap.openNetworkConfig(BindParent_FromID.this);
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
     * 检测
     */
    public void checkNumber() {
        // Runs on the main thread once getParents has stored its reply in parentResult. A null or
        // empty result parses to null and shows the network prompt.
        getParents(new Runnable() {
            @Override
            public void run() {
                // The check runs on the main thread, possibly after the user has left, so it stops
                // before touching views in that case.
                if (isFinishing()) return;
                Gson gson = new Gson();
                ParentModel parentInfo = gson.fromJson(parentResult, ParentModel.class);
                if (parentInfo == null) {
                    showMessageDialog(getString(R.string.plzchecknet), true);
                } else {
                    // An empty parent list means nothing is bound or pending yet, so the button is
                    // enabled for binding and the loop below does nothing.
                    int size = parentInfo.getValue().size();
                    if (size == 0) {
                        join_btn.setBackgroundResource(R.drawable.login_buttonsmall);
                        Log.wtf("ZZZUUU", "2");
                        join_btn.setText("绑定家长");
                        join_btn.setEnabled(true);
                        join_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showBindDialog();
                            }
                        });
                    }
                    // Each non-matching entry resets the button to "bind", and the first matching
                    // entry locks it and stops. For example, with entries A("111", status 1) and
                    // B("222", status 0) and input "222", A resets the button and then B sets
                    // "Applied" and breaks. With input "333", both entries reset it, so it ends up
                    // enabled.
                    for (int i = 1; i <= size; i++) {
                        String number = parentInfo.getValue().get(i - 1).getNumber();
                        Log.wtf("DJDJDJD", number + "__" + search_et.getText().toString().trim());
                        if (number.equals(search_et.getText().toString().trim())) {
                            // A non-zero status means the binding is in place, shown as "Bound".
                            // Status 0 means the request is still pending, shown as "Applied".
                            if (parentInfo.getValue().get(i - 1).getStatus() != 0) {
                                join_btn.setBackgroundResource(R.drawable.login_buttonsmall_lock);
                                join_btn.setText("已绑定");
                                join_btn.setEnabled(false);
                                break;
                            } else if (parentInfo.getValue().get(i - 1).getStatus() == 0) {
                                join_btn.setBackgroundResource(R.drawable.login_buttonsmall_lock);
                                join_btn.setText("已申请");
                                join_btn.setEnabled(false);
                                break;
                            }
                        } else {
                            join_btn.setBackgroundResource(R.drawable.login_buttonsmall);
                            join_btn.setText("绑定家长");
                            join_btn.setEnabled(true);
                            join_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showBindDialog();
                                }
                            });
                            continue;
                        }
                    }

                }
            }
        });
    }

    /**
     * 检测二维码上的家长是否和获取的家长有冲突
     */
    public void checkNumberForQrcode() {
        // Same timing as checkNumber: it reads parentResult once getParents has stored it, and a
        // null parse shows the network prompt.
        getParents(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;
                Gson gson = new Gson();
                ParentModel parentInfo = gson.fromJson(parentResult, ParentModel.class);
                if (parentInfo == null) {
                    showMessageDialog(getString(R.string.plzchecknet), true);
                } else {
                    int size = parentInfo.getValue().size();
                    if (size == 0) {
                        join_btn.setBackgroundResource(R.drawable.login_buttonsmall);
                        join_btn.setText("绑定家长");
                        join_btn.setEnabled(true);
                        join_btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showBindDialog();
                            }
                        });
                    }
                    for (int i = 1; i <= size; i++) {
                        String number = parentInfo.getValue().get(i - 1).getNumber();
                        // Unlike checkNumber, this compares against parentNumber, which in QR mode
                        // is the number taken from the Intent, because the search box is hidden
                        // and empty.
                        if (number.equals(parentNumber)) {
                            if (parentInfo.getValue().get(i - 1).getStatus() != 0) {
                                join_btn.setBackgroundResource(R.drawable.login_buttonsmall_lock);
                                // In this path a non-zero status is labelled "Joined" rather than
                                // "Bound". Otherwise the button states match checkNumber.
                                join_btn.setText("已加入");
                                join_btn.setEnabled(false);
                                break;
                            } else if (parentInfo.getValue().get(i - 1).getStatus() == 0) {
                                join_btn.setBackgroundResource(R.drawable.login_buttonsmall_lock);
                                join_btn.setText("已申请");
                                join_btn.setEnabled(false);
                                break;
                            }
                        } else {
                            join_btn.setBackgroundResource(R.drawable.login_buttonsmall);
                            join_btn.setText("绑定家长");
                            join_btn.setEnabled(true);
                            join_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showBindDialog();
                                }
                            });
                            continue;
                        }
                    }

                }
            }
        });
    }


    /**
     * 接口_获取当前学生已绑定的家长列表
     */
    private void getParents(final Runnable check) {
        // The request runs on a new thread, and the given check is posted to the main-looper
        // handler after parentResult is written. That order guarantees the check sees the reply.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                String strUrlPath = getString(R.string.dataservice_user) + getString(R.string.inter_getuserparents);
                Map<String, String> params = new HashMap<>();
                // Stored unchecked for the check to parse, which is then posted to the main
                // thread. No parameters are sent, and the reply is the list of parents for the
                // current student.
                parentResult = Ap.submitPostData(strUrlPath, params, false, true);
                // The check is posted before the analytics call, so UI updates do not wait for it.
                messageHandler.post(check);
                Ap.Analy_Interface(BindParent_FromID.this, "UserGetStudentParents");
            }
        });
        t.start();
    }

    /**
     * 是否绑定该名家长
     */
    private void showBindDialog() {
        // Reuses the shared message layout with both buttons visible. Its confirm action relies on
        // parentId, which the profile reply has set in MessageHandler.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.messagedialog);
        TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
        content_tv.setText("是否绑定家长？");
        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
        Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the parentId recorded from the last successful profile lookup, with type
                // 1. parentId keeps its default of 0 if no profile has arrived yet.
                alertDialog.dismiss();
                //传递parentid到申请页面
                startActivity(new Intent(BindParent_FromID.this, ChenghuActivity.class).putExtra("parentId", parentId).putExtra("type", 1));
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
     * 接受页面传过来的数据
     */
    private void getExtra() {
        // Defaults to 0 when no type is passed, which keeps the search bar visible.
        type = getIntent().getIntExtra("type", 0);
        // In QR mode this is the number that is looked up. In search mode it is overwritten by the
        // box text on each search.
        parentNumber = getIntent().getStringExtra("parentID");
    }

    /**
     * Runs on the main looper and turns a profile reply into the visible parent card. gender only
     * carries the label for the sex line.
     */
    class MessageHandler extends Handler {
        private String gender;

        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after the activity is finishing, and this guard stops them from
            // touching views or opening dialogs then.
            if (isFinishing()) return;
            switch (msg.what) {
                case 1:
                    Gson gson = new Gson();
                    UserParentInfoModel userParentInfo = gson.fromJson(msg.obj.toString(), UserParentInfoModel.class);
                    String result = userParentInfo.getResult() + "";
                    // getResult is compared as text, so result 0 together with an id other than -1
                    // counts as a found parent. Only then is parentId updated and the card made
                    // visible.
                    if ("0".equals(result) && userParentInfo.getValue().getId() != -1) {
                        ll_content.setVisibility(View.VISIBLE);
                        parentId = userParentInfo.getValue().getId();
                        Log.wtf("RESULT", parentId + "__" + result + "__");
                        Glide.with(BindParent_FromID.this).load(userParentInfo.getValue().getAvatar()).into(iv_parent);
                        tv_numberForparent.setText("乐学号: " + userParentInfo.getValue().getNumber());
                        //1为男，其余为女
                        if (userParentInfo.getValue().getGender() == 1) {
                            gender = "男";
                        } else {
                            gender = "女";
                        }
                        tv_parentnam.setText("家长姓名： " + userParentInfo.getValue().getRealName());
                        tv_parentsex.setText("家长性别： " + gender);
                    } else {
                        // A parsed reply that fails the check above reports an invalid number in a
                        // single-button dialog, leaving parentId unchanged.
                        showMessageDialog("家长乐学号无效", false);
                    }
                    break;
                // Code 9 and any other codes fall through here with no visible effect.
                default:
                    break;
            }
        }
    }
}
