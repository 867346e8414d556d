/*
 * Runs the student home screen: it binds the title bar, message badge and book pager, then starts
 * background requests for an update check, notices and the book list. Each request runs on its own
 * thread and posts its reply, tagged with a message code, to a static handler on the main looper.
 * That handler parses the JSON and changes views or opens dialogs on the UI thread. The book reply
 * fills the three pager fragments and decides whether the pager may swipe and whether page dots
 * are drawn; a later refresh only reloads the fragments. Dialogs are built by showing an
 * AlertDialog and then replacing its window content with a custom layout, and both the quit path
 * and the level-2 notice path end the process.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.torreto.lexue.student.Adapter.MyFragmentAdapter;
import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.Fragment.ContentFragment;
import com.torreto.lexue.student.Fragment.SecondFragment;
import com.torreto.lexue.student.Fragment.ThirdFragment;
import com.torreto.lexue.student.Model.BooksModel;
import com.torreto.lexue.student.Model.ClassesModel;
import com.torreto.lexue.student.Model.CountMod;
import com.torreto.lexue.student.Model.NoticeModel;
import com.torreto.lexue.student.R;
import com.torreto.lexue.student.Utils.DensityUtils;
import com.torreto.lexue.student.ViewPager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity implements View.OnClickListener  {

   /**
    * Set to the current activity in onCreate so that other code can reach it; each new instance
    * overwrites it.
    */
   public static MainActivity instance = null;

    /**
     * Reset to false when message 8 arrives.
     */
    private static boolean isExit = false;
    private static final String TAG = "MainActivity";
    /**
     * Holds the full JSON reply of the last successful book request. The fragments read it, so it
     * must be set before their initData runs.
     */
    public String bookStr;
    public String book;
    List<ClassesModel> classlist = new ArrayList<ClassesModel>();
    private BooksModel booksModel;
    /**
     * The three pager pages in order, rebuilt by initData and handed to the adapter in message 5.
     */
    private ArrayList fragmentList;
    /**
     * Number of homeworks in the last book reply, 0 until one arrives. More than 8 unlocks
     * swiping, so the pager stays locked before any reply.
     */
    private int bookSize;
    private CountMod countMod;
    private ContentFragment first;
    private SecondFragment sec;
    private ThirdFragment thr;
    @Bind(R.id.im_titlebar_left)
    ImageButton ib_left;
    /**
     * Pixel distance between the left edges of the first two page dots, measured after layout in
     * message 5. It stays 0 when fewer than two dots exist, which pins the red dot at the left.
     */
    private int mPointDis;
    @Bind(R.id.ms_count)
    Button ms_count;
    @Bind(R.id.textNavigationTitle)
    TextView tv_num;
    @Bind(R.id.im_titlebar_right)
    ImageButton ib_right;
    @Bind(R.id.fl_content)
    FrameLayout fl_content;

    /**
     * Static so the static Receiver can post to it; each onCreate replaces it, so posts reach the
     * newest activity's handler.
     */
    private static Handler messageHandler;
    AlertDialog alertDialog;
    @Bind(R.id.ll_container)
    LinearLayout ll_container;
    @Bind(R.id.vp_books)
    NoScrollViewPager vp_pager;
    @Bind(R.id.iv_redpoint)
    ImageView iv_redpoint;
    @Bind(R.id.rl_refuse)
    RelativeLayout rl_refuse;
    /**
     * Sent as lastDate with the notice request.
     */
    private String date = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife binds, or the required views are not found and
        // binding throws.
        setContentView(R.layout.main);

        // Registered once: a second registration of the same receiver would take each broadcast
        // twice.
        Ap.registerOwnReceiver(this, receiver, "classesnamerefresh");
        // 获取Holder
        ButterKnife.bind(this);
        instance = this;

        // The bound fields are filled only after ButterKnife.bind, so the listeners are attached
        // after that call.
        ib_left.setOnClickListener(this);
        ib_right.setOnClickListener(this);


        // 获取班级名称
        if (!"[]".equals(AppPreferences.loadClasses())) {
            // Only classes with status 1 are kept; for example, entries with id 3 and status 1 and
            // id 4 and status 0 add just id 3. A malformed entry throws and stops the loop,
            // keeping the classes added before it.
            try {
                JSONArray ja = new JSONArray(AppPreferences.loadClasses());
                for (int i = 0; i < ja.length(); i++) {
                    if (ja.getJSONObject(i).getInt("status") == 1) {
                        ClassesModel model = new ClassesModel();
                        model.setId(ja.getJSONObject(i).getInt("id"));
                        model.setName(ja.getJSONObject(i).getString("name"));
                        classlist.add(model);
                    }
                }
                classlist.size();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        vp_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The red dot follows the swipe: with mPointDis 40 px, page 1 and offset 0.5, the
                // margin is 40*0.5 + 40*1 = 60 px, halfway between the second and third dots.
                int leftMargin = (int) (mPointDis * positionOffset + mPointDis * position);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_redpoint.getLayoutParams();
                layoutParams.leftMargin = leftMargin;
                iv_redpoint.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {

            }


            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 获取Handler
        Looper looper = Looper.getMainLooper();
        // Bound to the main looper so the worker threads' replies are handled on the UI thread. It
        // is created before the three requests below start, since each of them posts here.
        messageHandler = new MessageHandler(looper);

        // Each of the three requests runs on a worker thread and returns at once; with no network,
        // none is sent and nothing is shown.
        checkUpdate();

        showNotice();

        getBooks();

    }

    /**
     * Fetches notices on a worker thread and posts a reply that starts with { as message 11. An
     * empty or non-JSON reply is dropped silently, and an exception posts 9, which opens the error
     * dialog.
     */
    private void showNotice() {
        if (Ap.isNetworkConnected()) {
            final Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataservice_system)
                                + getString(R.string.inter_notice);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("lastDate",date);
                        String strResult = Ap.submitPostData(strUrlPath,
                                params, true,true);
                        Ap.Analy_Interface(MainActivity.this,
                                "SystemGetAnnouncements");
                        if (null == strResult || "".equals(strResult)
                                || !strResult.startsWith("{")) {
                            return;
                        }
                        Message message = Message.obtain();
                        message.what = 11;
                        message.obj = strResult;
                        messageHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        messageHandler.sendMessage(message);
                    }
                }
            });
            t.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Request code 1 opens TestActivity and 2 opens Mine; onActivityResult branches on the
        // result code these return, not on these request codes.
        switch (v.getId()) {
            case R.id.im_titlebar_left:
                startActivityForResult(new Intent(this, TestActivity.class),
                        1);
                break;
            case R.id.im_titlebar_right:
                startActivityForResult(new Intent(this,
                                Mine.class),
                        2);

                break;

        }
    }

    /**
     * Builds the three pager fragments and, when there are more than 8 homeworks, three gray dots;
     * it reads bookStr, so message 5 sets that field first. For example, 5 homeworks lock the
     * pager and add no dots, while 12 allow swiping and add three dots.
     */
    public void initData() {

        fragmentList = new ArrayList();

        Gson gson = new Gson();
        BooksModel booksModel = gson.fromJson(bookStr, BooksModel.class);

        bookSize = booksModel.getValue().getHomeworks().size();

        if (bookSize <= 8) {
            vp_pager.setNoScroll(true);
        } else if (bookSize > 8) {
            vp_pager.setNoScroll(false);
        }


        first = new ContentFragment();
        sec = new SecondFragment();
        thr = new ThirdFragment();


        fragmentList.add(first);
        fragmentList.add(sec);
        fragmentList.add(thr);

        if (bookSize > 8) {

            for (int i = 0; i < 3; i++) {
                ImageView point = new ImageView(this);
                point.setBackgroundResource(R.drawable.shape_point_gray);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // The 12 dp left margin between dots, together with the dot width, is what message
                // 5 later measures as mPointDis.
                if (i > 0) {
                    // 如果非第0个点，添加左边距
                    params.leftMargin = DensityUtils.dip2px(12, this);
                }
                point.setLayoutParams(params);
                ll_container.addView(point);
            }
        }


    }

    /**
     * Shows the update prompt. The dialog is shown before its window content is replaced, so the
     * messagedialog layout supplies the text and both buttons. A mandatory update makes the dialog
     * non-cancelable and hides the cancel button, leaving only the button that opens _url through
     * an ACTION_VIEW intent.
     */
    private void showUpdateDialog(String _content, boolean _mustUpdate,
                                  String _versionCode, final String _url) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.messagedialog);
        TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
        String tipstr = "";
        if (_mustUpdate) {
            tipstr = this.getString(R.string.update_mustupdate) + "\n"
                    + "\n更新版本: " + _versionCode;
            alertDialog.setCancelable(false);
        } else {
            tipstr = getString(R.string.update_hasnewversion) + "\n" + "\n更新版本: "
                    + _versionCode;
        }
        // The text shows the tip, the version and then _content, which message 2 passes as the
        // update content followed by its date.
        content_tv.setText(tipstr + "\n更新内容: " + _content);
        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
        confirm_btn.setText(getString(R.string.update));
        Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                Uri uri = Uri.parse(_url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
        if (_mustUpdate) {
            cancle_btn.setVisibility(View.GONE);
        }
        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Shows one notice using the notice layout. The second button appears only when _url is
     * non-empty, and it opens that URL. The first button ends the process for level 2, and
     * otherwise closes the dialog and opens TestActivity.
     */
    private void noticeDialog(String _content, final String _url, final int level) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.notice);
        TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
        content_tv.setText("更新内容: " + _content);
        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);
        confirm_btn.setText("确定");
        Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);
        if (_url != null && !_url.equals("")) {
            cancle_btn.setText("查看");
        } else {
            cancle_btn.setVisibility(View.GONE);
        }

        if (level==2){
            confirm_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For level 2, finish and then System.exit end the whole process, so nothing
                    // after this click runs.
                    finish();
                    System.exit(0);
                }
            });
        }else {

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                startActivity(new Intent(MainActivity.this, TestActivity.class));
            }
        });
        }

        cancle_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Reached only with a non-empty _url, since the button is hidden otherwise.
                Uri uri = Uri.parse(_url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is not passed to super: each press opens a new quit dialog and the method returns
        // false. Other keys get the default handling and its result.
        boolean isReturnTrue = false;

        /**
         * 拦截BACK事件
         */

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showQuitDialog();
        } else {
            isReturnTrue = super.onKeyDown(keyCode, event);
        }

        return isReturnTrue;
    }

    /**
     * Confirm closes the dialog, finishes the activity and ends the process with System.exit(0);
     * cancel only closes the dialog.
     */
    private void showQuitDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.messagedialog);
        TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
        content_tv.setText(getString(R.string.confirm_quitapp));
        Button confirm_btn = (Button) window.findViewById(R.id.confirm_btn);

        Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);

        confirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
                System.exit(0);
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
     * Posts the update reply as message 2 when it starts with {. Other replies are dropped
     * silently, and an exception is logged and posts 9 for the error dialog.
     */
    private void checkUpdate() {
        if (Ap.isNetworkConnected()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataservice_system)
                                + getString(R.string.inter_checkupdate);
                        Map<String, String> params = new HashMap<String, String>();
                        String strResult = Ap.submitPostData(strUrlPath,
                                params, true,false);
                        Ap.Analy_Interface(MainActivity.this,
                                "SystemCheckUpdate");
                        if (null == strResult || "".equals(strResult)
                                || !strResult.startsWith("{")) {
                            return;
                        }
                        Message message = Message.obtain();
                        message.what = 2;
                        message.obj = strResult;
                        messageHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("DOHOMEWORK", "checkupdate 异常=="
                                + e.getLocalizedMessage());
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        messageHandler.sendMessage(message);
                    }
                }
            });
            t.start();
        }
    }

    /**
     * Unlike the other requests, an empty or non-JSON book reply here also posts 9, so the user
     * sees the error dialog. A good reply goes to message 5, which builds the pager.
     */
    public void getBooks() {
        if (Ap.isNetworkConnected()) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataservice_homework)
                                + getString(R.string.inter_getBooks);
                        Map<String, String> params = null;
                        String bookResult = Ap.submitPostData(strUrlPath,
                                params, false, true);
                        Log.i(TAG, bookResult);
                        Ap.Analy_Interface(MainActivity.this,
                                "HomeworkGetListByBook");
                        if (null == bookResult || "".equals(bookResult)
                                || !bookResult.startsWith("{")) {
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);
                            return;
                        }
                        Message message = Message.obtain();
                        message.what = 5;
                        message.obj = bookResult;
                        messageHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("DOHOMEWORK", "checkupdate 异常=="
                                + e.getLocalizedMessage());
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        messageHandler.sendMessage(message);
                    }
                }
            });
            t.start();
        }
    }

    /**
     * Requests up to 1000 messages from offset 0 and posts the reply as message 3, where the first
     * message's read flag sets the badge. It starts without checking the network state.
     */
    private void getMsCount() {
        final Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String strUrlPath = getString(R.string.dataservice_user)
                            + getString(R.string.inter_getmessages);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("skip", "0");
                    params.put("size", "1000");
                    String strResult = Ap.submitPostData(strUrlPath,
                            params, false,true);
                    if (null == strResult || "".equals(strResult)
                            || !strResult.startsWith("{")) {
                        return;
                    }
                    Message message = Message.obtain();
                    message.what = 3;
                    message.obj = strResult;
                    messageHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("DOHOMEWORK", "getmessagecount 异常=="
                            + e.getLocalizedMessage());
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
     * With isNetwork, the confirm button opens the network settings and the cancel button stays
     * visible; otherwise a single confirm button just closes the dialog.
     */
    private void showMessageDialog(String content, final boolean isNetwork) {
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.messagedialog);
        TextView content_tv = (TextView) window.findViewById(R.id.content_tv);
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
                    Ap.openNetworkConfig(MainActivity.this);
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
     * Refetches the book list for message 6. A bad reply is dropped and an exception is only
     * logged, with no dialog; when there is no network, the settings dialog is shown instead.
     */
    public void onRefresh() {

        if (Ap.isNetworkConnected()) {
            final Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataservice_homework)
                                + getString(R.string.inter_getBooks);
                        Map<String, String> params = null;
                        String bookResult = Ap.submitPostData(strUrlPath,
                                params, false, true);
                        if (null == bookResult || "".equals(bookResult)
                                || !bookResult.startsWith("{")) {
                            return;
                        }
                        // Message 6 hands the reply to the UI thread, which refreshes the shelves
                        // from it. The pager and dots are not rebuilt.
                        Message message = Message.obtain();
                        message.what = 6;
                        message.obj = bookResult;
                        messageHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("DOHOMEWORK", "checkupdate 异常=="
                                + e.getLocalizedMessage());
                    }
                }
            });
            t.start();
        } else {
            showMessageDialog(this.getString(R.string.plzchecknet), true);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the swipe lock from bookSize on every resume; before the first book reply
        // bookSize is 0, so the pager is locked.
        if (bookSize<=8){
            vp_pager.setNoScroll(true);
        }else {
            vp_pager.setNoScroll(false);
        }

        // The flag is not cleared here, so each resume while it is 1 refetches the books.
        if (Ap.classinfo_refresh_mine == 1) {
            // The shelves are refreshed by message 6 when the reply arrives.
            onRefresh();
        }

        // The badge state is read from preferences on each resume, overriding what message 3 last
        // set.
        if (AppPreferences.loadShowMSCOUNTREDPOINT()) {
            ms_count.setVisibility(View.VISIBLE);
        } else {
            ms_count.setVisibility(View.GONE);
        }



        if (Ap.classinfo_refresh_dohw == 1) {

            if (!"[]".equals(AppPreferences.loadClasses())) {
                try {
                    JSONArray ja = new JSONArray(AppPreferences.loadClasses());
                    JSONObject jo = ja.getJSONObject(0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Reset after use, so this block runs once for each time the flag is set to 1.
            Ap.classinfo_refresh_dohw = 0;

        }

    }

    /**
     * 在此处进行回调返回的结果的处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        isFinishing();
        // Branches on the result code set by TestActivity or Mine: 1 rereads the badge state from
        // preferences, and 2 reads the clname extra, which needs a non-null data Intent.
        switch (resultCode) {
            case 1:
                if (AppPreferences.loadShowMSCOUNTREDPOINT()) {
                    ms_count.setVisibility(View.VISIBLE);
                } else {
                    ms_count.setVisibility(View.GONE);
                }
                break;
            case 2: {
                String class_name = data.getStringExtra("clname");
                if (class_name != null && !class_name.equals("")) {

                }
            }
            break;
        }

    }


    /**
     * 这个handler主要控制界面上的布局改变
     */
    class MessageHandler extends Handler {

        /**
         * Shadows the activity's date field, so the notice dates stored in case 11 are kept on the
         * handler.
         */
        private String date;

        /**
         * Receives the main looper from onCreate, so handleMessage runs on the UI thread and may
         * change views.
         */
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Message codes: 9 error, 2 update check, 3 message list, 4 badge from
                // preferences, 5 books, 6 refreshed books, 8 exit flag, 11 notices.
                case 9: {
                    showMessageDialog(getString(R.string.backdataerror), false);
                }
                break;
                case 1: {
                    // A non-zero result shows the server's message in a single-button dialog.
                    Map<String, Object> map = Ap.getMap(msg.obj.toString());
                    String result = map.get("result").toString();
                    if ("0".equals(result)) {
                        String value = map.get("value").toString();
                        Map<String, Object> valuemap = Ap.getMap(value);

                    } else {
                        if (null != map.get("message").toString()) {
                            showMessageDialog(map.get("message").toString(), false);
                        }
                    }


                }
                break;
                case 2: {
                    Map<String, Object> updatemap = Ap
                            .getMap(msg.obj.toString());
                    String updateresult = updatemap.get("result").toString();
                    // A result of "0" means success here, with the payload under value; any other
                    // result shows the server message.
                    if ("0".equals(updateresult)) {
                        String value = updatemap.get("value").toString();
                        try {
                            JSONObject obj = new JSONObject(value);
                            String newversioncode = obj.getString("version");
                            String newversionurl = obj.getString("url");
                            String content = obj.getString("content");
                            String date = obj.getString("date");
                            String limited = obj.getString("limited");
                            Log.e("",
                                    "UPDATE ====="
                                            + Ap
                                            .compareVersion(newversioncode));
                            Log.e("", "server=====" + newversioncode
                                    + " // local=====" + Ap.getAppVersionName());
                            Log.e("", "UPDATE limited====="
                                    + Ap
                                    .compareVersion(limited));
                            Log.e("", "server limited=====" + limited
                                    + " // local=====" + Ap.getAppVersionName());
                            // compareVersion on version decides whether the dialog appears at all,
                            // and on limited whether it is mandatory; the date is appended to the
                            // content text.
                            if (Ap.compareVersion(newversioncode)) {
                                showUpdateDialog(content + "\n" + date, Ap
                                                .compareVersion(limited),
                                        newversioncode, newversionurl);
                            }

                        } catch (JSONException e) {
                            // A value that lacks any of the five keys ends here, with no dialog.
                            e.printStackTrace();
                        }
                    } else {
                        if (null != updatemap.get("message").toString()) {
                            showMessageDialog(updatemap.get("message").toString(), false);
                        }
                    }
                }
                break;

                case 5: {

                    Map<String, Object> bookMap = Ap.getMap(msg.obj.toString());
                    // bookStr briefly holds only the result code, and is replaced by the whole
                    // reply once that code equals 0; on any other result it keeps the code.
                    bookStr = bookMap.get("result").toString();
                    if ("0".equals(bookStr)) {
                        bookStr = msg.obj.toString();
                        Log.e("handleMessage: ", "bookStr======" + bookStr);
                        // initData must run before the adapter is set, since it creates the
                        // fragments in fragmentList.
                        initData();
                        vp_pager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), fragmentList));
                        vp_pager.setCurrentItem(0);
                        // A limit of 2 keeps both other pages alive from any of the three, so no
                        // fragment is destroyed while swiping.
                        vp_pager.setOffscreenPageLimit(2);

                        // The listener also runs for exactly 8 homeworks, where initData added no
                        // dots; the null checks then leave mPointDis at 0.
                        if (bookSize >= 8) {
                            iv_redpoint.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                                @Override
                                public void onGlobalLayout() {
                                    // Removed on its first call, so the distance is measured once,
                                    // after the dots have their positions. For example, 10 px dots
                                    // with a 24 px margin give an mPointDis of 34.
                                    iv_redpoint.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                    if (ll_container.getChildAt(1) != null && ll_container.getChildAt(0) != null) {
                                        mPointDis = ll_container.getChildAt(1).getLeft() - ll_container.getChildAt(0).getLeft();
                                    }
                                }
                            });
                        }
                    }
                }

                break;

                case 6: {
                    Map<String, Object> refreshMap = Ap.getMap(msg.obj.toString());
                    // Only a successful refresh replaces bookStr, and bookSize is recounted from
                    // it so that the swipe lock here and in onResume follows the new count.
                    if ("0".equals(refreshMap.get("result").toString())) {
                        bookStr = msg.obj.toString();
                        bookSize = new Gson().fromJson(bookStr, BooksModel.class).getValue().getHomeworks().size();
                        // first, sec and thr are set by initData once message 5 was handled, and
                        // until their views are made they read bookStr there themselves.
                        if (first != null && first.getView() != null) {
                            first.initData();
                            sec.initData();
                            thr.initData();
                        }

                        if (bookSize<=8){
                            vp_pager.setNoScroll(true);
                        }else {
                            vp_pager.setNoScroll(false);
                        }
                    }
                }
                break;

                case 8:
                    isExit = false;
                    break;

                case 11: {

                    Map<String, Object> noticemap = Ap
                            .getMap(msg.obj.toString());
                    String noticeresult = noticemap.get("result").toString();
                    // With result 0, one dialog is opened per notice in list order, and the stored
                    // date ends as the last notice's date.
                    if ("0".equals(noticeresult)) {
                        Gson gson = new Gson();
                        NoticeModel noticeModel = gson.fromJson(msg.obj.toString(), NoticeModel.class);
                        int size = noticeModel.getValue().size();
                        for (int i = 0; i < size; i++) {
                            String content = noticeModel.getValue().get(i).getContent();
                            String url = noticeModel.getValue().get(i).getUrl();
                            int level = noticeModel.getValue().get(i).getLevel();
                            date = noticeModel.getValue().get(i).getDate();
                            // Each notice opens its own dialog, whose buttons close that dialog.
                            noticeDialog(content, url,level);
                        }
                    }

                }
                    break;
                case 3: {
                    String s = msg.obj.toString();
                    Gson gson = new Gson();
                    countMod = gson.fromJson(s, CountMod.class);
                    if ("".equals(countMod.getValue())) {
                        ms_count.setVisibility(View.GONE);
                        return;
                    } else if (countMod.getValue().size() != 0) {


                        // The badge is shown only when the first returned message has isReaded 0;
                        // an empty list hides it.
                        if (countMod.getValue().get(0).getIsReaded() == 0) {
                            ms_count.setVisibility(View.VISIBLE);
                        } else {
                            ms_count.setVisibility(View.GONE);
                        }
                    } else if (countMod.getValue().size() == 0) {
                        ms_count.setVisibility(View.GONE);
                    }
                    break;
                }
                case 4:

                    // Sent by Receiver after a broadcast; the badge follows the saved preference.
                    if (AppPreferences.loadShowMSCOUNTREDPOINT()) {
                        ms_count.setVisibility(View.VISIBLE);
                    } else {
                        ms_count.setVisibility(View.GONE);
                    }
                    break;

            }
        }

    }


    /**
     * 接收广播后刷新消息红点. The activity registers its own instance in onCreate and unregisters it
     * in onDestroy.
     */
    public static class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            Log.e("DoHomework_Recevier", "================");
            // messageHandler is set in onCreate, before the activity registers this receiver.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    int cid = intent.getIntExtra("", 0);
                    Message message = Message.obtain();
                    message.what = 4;
                    message.obj = String.valueOf(cid);
                    messageHandler.sendMessage(message);
                }
            }, 300);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; the field is non-null from construction.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Created with each activity instance, before onCreate registers it.
     */
    Receiver receiver = new Receiver();

}
