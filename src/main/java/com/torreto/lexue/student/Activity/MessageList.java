/*
 * Fetches the user's messages from a server on a worker thread and shows them as a list of rows.
 * The worker posts the raw reply to a main-looper Handler: what 1 means a reply arrived, and what
 * 9 means a failure. On what 1 the handler parses the "value" array into MessageModel objects and
 * inflates one row per message into ms_ll. Type 10 rows show the sender's avatar, which is read
 * from a file path stored in AppPreferences or else downloaded, saved as a JPEG and recorded
 * there. Tapping a row opens MessageDetail; a result of 1 with needrefresh 1 clears the rows and
 * fetches the list again.
 */
package com.torreto.lexue.student.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.Application.AppToast;
import com.torreto.lexue.student.CustomView.CircularImage;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.Model.MessageModel;
import com.torreto.lexue.student.Model.UserModel;
import com.torreto.lexue.student.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The static instance points at the most recently created screen so that other code can reach it.
 * This class sets it in onCreate and never clears it.
 */
public class MessageList extends BaseActivity {

    /**
     * Shown before the request starts and dismissed in each branch of the worker thread: bad
     * reply, good reply and exception.
     */
    WaitingDialog waitingDialog;

    ImageButton im_titlebar_left;
    LinearLayout ms_ll;
    /**
     * Replaced as a whole by the result of getData on each successful reply, and the rows are
     * built from it.
     */
    List<MessageModel> mslist = new ArrayList<MessageModel>();
    TextView nodata_tv;
    ScrollView sc;

    public static MessageList instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.messagelist);
        instance = this;
        waitingDialog = new WaitingDialog(this);

        im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sc = (ScrollView) findViewById(R.id.sc);
        nodata_tv = (TextView) findViewById(R.id.nodata_tv);
        ms_ll = (LinearLayout) findViewById(R.id.ms_ll);

        // The Handler is bound to the main looper, so handleMessage runs on the UI thread and can
        // safely touch the views that the worker thread must not.
        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);

        // The request thread starts here, after messageHandler is assigned above, and it posts
        // its result through that handler.
        getMessages();
    }

    // 获取消息列表的接口
    private void getMessages() {
        // When there is no network, only a toast appears: no dialog is shown, no request is made,
        // and any existing rows stay.
        if (Ap.isNetworkConnected()) {

            waitingDialog.show();
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // The endpoint is the concatenation of two string resources: the service
                        // base address and the path for getting messages.
                        String strUrlPath = getString(R.string.dataservice_user)
                                + getString(R.string.inter_getmessages);

                        // skip 0 and size 1000 ask for the first 1000 messages or fewer in one
                        // page. No further pages are ever requested.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("skip", "0");
                        params.put("size", "1000");

                        // A blocking network call, which is why this whole block runs on a
                        // separate thread rather than in onCreate.
                        String strResult = Ap.submitPostData(strUrlPath,
                                params, false, true);
                        // 分析数据接口标签
                        Ap.Analy_Interface(MessageList.this,
                                "UserGetInformations");

                        // A reply is accepted only if it starts with "{". Empty text, null, or a
                        // page such as "<html>…" all go to what 9 and end in the generic error
                        // toast. "".equals(null) is false, so a null reply reaches the null test
                        // without throwing.
                        if ("".equals(strResult) || strResult == null
                                || !strResult.startsWith("{")) {

                            waitingDialog.dismiss();

                            // Message.obtain takes a message from the framework pool instead of
                            // allocating a new one on each request.
                            Message message = Message.obtain();
                            message.what = 9;
                            message.obj = "";
                            messageHandler.sendMessage(message);

                        } else {
                            waitingDialog.dismiss();
                            Message message = Message.obtain();
                            message.what = 1;
                            message.obj = strResult;
                            messageHandler.sendMessage(message);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        waitingDialog.dismiss();
                        Log.e("ChooseClass",
                                "ChooseClass 异常==" + e.getLocalizedMessage());
                        Message message = Message.obtain();
                        message.what = 9;
                        message.obj = "";
                        messageHandler.sendMessage(message);
                    }
                }
            });
            t.start();

        } else {

            AppToast.show(getString(R.string.plzchecknet));

        }
    }

    // 处理消息列表内容的接口
    private List<MessageModel> getData(String result) {
        List<MessageModel> list = new ArrayList<MessageModel>();

        if (!result.equals(null) && !result.equals("")) {
            JSONArray jArray = null;
            try {
                jArray = new JSONArray(result);
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    MessageModel model = new MessageModel();

                    model.setId(jObject.getInt("id"));
                    model.setTitle(jObject.getString("title"));
                    model.setContent(jObject.getString("content"));
                    model.setType(jObject.getInt("type"));
                    model.setIsRead(jObject.getInt("isReaded"));
                    model.setDate(jObject.getString("date"));

                    // sender
                    JSONObject senderobj = jObject.getJSONObject("sender");
                    UserModel sender = new UserModel();
                    sender.setId(senderobj.getInt("id"));
                    sender.setRealname(senderobj.getString("realName"));
                    sender.setSex(senderobj.getInt("gender"));
                    // isNull is true both for an explicit JSON null and for an absent key, so
                    // either case stores "". CreateItem then treats "" as having no avatar.
                    if (!senderobj.isNull("avatar")) {
                        sender.setAvatar(senderobj.getString("avatar"));
                    } else {
                        sender.setAvatar("");
                    }
                    sender.setType(senderobj.getInt("type"));

                    model.setSender(sender);

                    list.add(model);
                }

            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        return list;
    }

    // 构造列表展示的方法
    private void CreateList(List<MessageModel> list) {
        for (int i = 0; i < list.size(); i++) {
            View view = CreateItem(list.get(i).getId(), list.get(i).getType(),
                    list.get(i).getSender(), list.get(i).getDate(), list.get(i)
                            .getIsRead(), list.get(i).getContent(), list.get(i)
                            .getTitle());
            ms_ll.addView(view);
        }
    }

    /**
     * Type 10 uses the message_item_hw layout with the sender's name, avatar, title and content.
     * Every other type uses message_item_ms with a fixed icon, the fixed label 系统消息 and no content
     * view. Both kinds open MessageDetail with request code 1. The "avatar" extra carries the
     * sender id as a string, not an image address.
     */
    private View CreateItem(final int _id, final int _type,
                            final UserModel _sender, final String _date,
                            final int _isRead, final String _content,
                            final String _title) {
        View view;

        if (_type == 10) {
            // 表扬消息
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            view = LayoutInflater.from(this).inflate(R.layout.message_item_hw,
                    null);
            // The margins are 10 pixels on each side. They are set on the params before the params
            // are attached to the inflated row.
            lp.setMargins(10, 10, 10, 10);
            view.setLayoutParams(lp);

            // head_icon
            final CircularImage headpic = (CircularImage) view
                    .findViewById(R.id.head_icon);
            // With no avatar address, a placeholder is shown. With an address and a saved file
            // path for this sender id, the file is decoded from disk. Otherwise the image is
            // downloaded, saved and then shown.
            if (!"".equals(_sender.getAvatar()) && _sender.getAvatar() != null) {

                if (!"".equals(AppPreferences.loadSenderAvatar(String
                        .valueOf(_sender.getId())))
                        && AppPreferences.loadSenderAvatar(String
                        .valueOf(_sender.getId())) != null) {

                    // 加载本地图片
                    headpic.setImageBitmap(getDiskBitmap(AppPreferences
                            .loadSenderAvatar(String.valueOf(_sender.getId()))));

                } else {

                    // 下载头像，存到本地后显示
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The path is stored only after the download and save finish. So
                            // several rows from the same sender, built in one pass, each start
                            // their own download.
                            final Drawable dr = loadImageFromUrl(_sender
                                    .getAvatar());
                            saveToLocal(dr, String.valueOf(_sender.getId()));

                            // post moves the update onto the UI thread. dr is null if the download
                            // failed or the status was not 200.
                            headpic.post(new Runnable() {
                                @Override
                                public void run() {
                                    headpic.setImageDrawable(dr);
                                }
                            });
                        }
                    }).start();
                }
            } else {
                headpic.setImageResource(R.drawable.avatar_loading);
            }

            TextView sender_tv = (TextView) view.findViewById(R.id.sender_tv);
            sender_tv.setText(_sender.getRealname());

            TextView dateandisread_tv = (TextView) view
                    .findViewById(R.id.dateandisread_tv);
            // The date and read state are built as HTML font markup and rendered with
            // Html.fromHtml. An isRead of 0 counts as unread; any other value counts as read.
            String readed = "";
            if (_isRead == 0) {
                // 未读
                readed = "<font color='#B5B5B5'>" + _date
                        + "  </font><font color='#DF2C0F'>(未读)</font>";
            } else {
                // 已读
                readed = "<font color='#B5B5B5'>" + _date
                        + "  </font><font color='#B5B5B5'>(已读)</font>";
            }
            dateandisread_tv.setText(Html.fromHtml(readed));

            TextView hw_title_tv = (TextView) view
                    .findViewById(R.id.hw_title_tv);
            hw_title_tv.setText(_title);

            TextView biaoyang_tv = (TextView) view
                    .findViewById(R.id.biaoyang_tv);
            biaoyang_tv.setText(_content);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1 is passed here, but onActivityResult switches on the result
                    // code returned by MessageDetail, not on this value.
                    startActivityForResult(new Intent(MessageList.this,
                            MessageDetail.class).putExtra("id", _id)
                            .putExtra("title", _title)
                            .putExtra("content", _content)
                            .putExtra("isRead", _isRead)
                            .putExtra("date", _date)
                            .putExtra("sender", _sender.getRealname())
                            .putExtra("avatar", String.valueOf(_sender.getId()))
                            .putExtra("type", _type), 1);
                }
            });
        } else {
            // 系統消息
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            view = LayoutInflater.from(this).inflate(R.layout.message_item_ms,
                    null);
            lp.setMargins(10, 10, 10, 10);
            view.setLayoutParams(lp);

            // head_icon
            CircularImage headpic = (CircularImage) view
                    .findViewById(R.id.head_icon);
            // System rows always get the fixed icon, whatever avatar the sender object holds.
            headpic.setImageResource(R.drawable.message_sysicon);

            TextView sender_tv = (TextView) view.findViewById(R.id.sender_tv);
            sender_tv.setText("系统消息");

            TextView dateandisread_tv = (TextView) view
                    .findViewById(R.id.dateandisread_tv);
            String readed = "";
            if (_isRead == 0) {
                // 未读
                readed = "<font color='#B5B5B5'>" + _date
                        + "  </font><font color='#DF2C0F'>(未读)</font>";
            } else {
                // 已读
                readed = "<font color='#B5B5B5'>" + _date
                        + "  </font><font color='#B5B5B5'>(已读)</font>";
            }
            dateandisread_tv.setText(Html.fromHtml(readed));

            TextView hw_title_tv = (TextView) view
                    .findViewById(R.id.hw_title_tv);
            hw_title_tv.setText(_title);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivityForResult(new Intent(MessageList.this,
                            MessageDetail.class).putExtra("id", _id)
                            .putExtra("title", _title)
                            .putExtra("content", _content)
                            .putExtra("isRead", _isRead)
                            .putExtra("date", _date)
                            .putExtra("sender", "系统消息")
                            .putExtra("avatar", String.valueOf(_sender.getId()))
                            .putExtra("type", _type), 1);
                }
            });
        }

        return view;
    }

    /**
     * Assigned in onCreate before getMessages first runs. The worker threads post to it and would
     * fail if it were still null.
     */
    private Handler messageHandler;

    // convert Drawable to Bitmap
    Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        if (drawable instanceof NinePatchDrawable) {
            bitmap = Bitmap
                    .createBitmap(
                            drawable.getIntrinsicWidth(),
                            drawable.getIntrinsicHeight(),
                            drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                    : Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    // save Drawable to disk
    private void saveToLocal(Drawable dr, String _id) {
        Bitmap bm = drawable2Bitmap(dr);
        if (bm == null) {
            return;
        }

        Log.e("", "path=====" + Environment.getExternalStorageDirectory().getPath() + "/Lexue_stu/");

        File fpath = new File(Environment.getExternalStorageDirectory()
                .getPath() + "/Lexue_stu/");
        if (!fpath.exists()) {
            // mkdir creates only the last directory level. That is enough here because the
            // external storage root already exists.
            fpath.mkdir();
        }

        File f = new File(fpath, "mssender_" + _id + ".JPEG");

        try {
            // createNewFile returns false for an existing file. The FileOutputStream opened next
            // truncates it anyway, so a second save overwrites the earlier image.
            f.createNewFile();
            FileOutputStream fOut = null;
            fOut = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
            fOut.flush();
            fOut.close();
            AppPreferences.saveSenderAvatar(_id, f.getPath());

            Log.e("", "classava===" + _id + "__" + f.getPath());

            if (bm != null) {
                bm.isRecycled();
            }
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
            Log.e("", e1.getLocalizedMessage() + " // " + e1.getMessage());
        }
    }

    // 加载本地图片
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
     * A blocking HTTP GET with a 15000 ms connection timeout, called only from worker threads. Any
     * status other than 200, or an I/O or protocol error, returns null. The connection manager is
     * shut down after each successful round trip.
     */
    public Drawable loadImageFromUrl(String url) {
        Drawable d = null;
        try {
            HttpClient client = new DefaultHttpClient();
            client.getParams()
                    .setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
            HttpGet get = new HttpGet(url);
            HttpResponse responseGet = client.execute(get);
            int code = responseGet.getStatusLine().getStatusCode();
            if (code == 200) {
                HttpEntity resEntity = responseGet.getEntity();
                InputStream is = resEntity.getContent();
                d = Drawable.createFromStream(is, "src");
                is.close();
            }
            client.getConnectionManager().shutdown();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return d;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 1:
                // 判断一下，是否需要刷新消息列表
                if (data.getIntExtra("needrefresh", 0) == 1) {
                    // 清空ViewList，然后再调用接口
                    ms_ll.removeAllViews();
                    getMessages();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Runs on the main looper given in onCreate. It turns the worker's what codes into list
     * building or toasts.
     */
    class MessageHandler extends Handler {
        public MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Ap.getMap turns the reply text into a map. A "result" of "0" means success,
                    // and "value" then holds the array text for getData. Any other result shows
                    // the server's "message" if present, or else the generic error string.
                    Map<String, Object> map = Ap.getMap(msg.obj
                            .toString());
                    String result = map.get("result").toString();
                    if ("0".equals(result)) {
                        String value = map.get("value").toString();

                        mslist = getData(value);
                        // An empty list hides the scroll view and shows the no-data text. This
                        // also happens when parsing fails partway through the first entry.
                        if (mslist.size() > 0) {
                            // 显示数据
                            sc.setVisibility(View.VISIBLE);
                            nodata_tv.setVisibility(View.GONE);
                            CreateList(mslist);
                        } else {
                            // 显示无数据Tv
                            sc.setVisibility(View.GONE);
                            nodata_tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (map.get("message") != null) {
                            AppToast.show(map.get("message").toString());
                        } else {
                            AppToast.show(getString(R.string.backdataerror));
                        }
                    }
                    break;
                // A failed request only shows a toast. Row and view visibility stay as they were,
                // so on a refresh the list remains empty after the earlier removeAllViews.
                case 9:
                    AppToast.show(getString(R.string.backdataerror));
                    break;
                default:
                    break;
            }
        }
    }
}
