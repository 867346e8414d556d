/*
 * Shows the result of a finished exam for the id passed as the intent extra "id". onCreate binds
 * the views and fills the avatar and name from AppPreferences. getHWResult then posts the id on a
 * worker thread and hands the raw reply to MessageHandler on the main looper. On a reply with
 * result "0", the handler parses the questions twice: Gson into ExamForAllMod for counts and
 * finish time, and org.json into QuestionModel objects kept in resultmodel. Only after that does
 * it fill the accuracy, time and grade image and wire the buttons that pass resultmodel on.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.CustomView.CircularImage;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.Model.ExamForAllMod;
import com.torreto.lexue.student.Model.HomeworkResultModel;
import com.torreto.lexue.student.Model.QuestionModel;
import com.torreto.lexue.student.R;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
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
import org.json.JSONArray;
import org.json.JSONObject;

public class ExamFinish extends BaseActivity {

    ImageButton im_titlebar_left;
    TextView hw_name_tv, name_tv, accur_tv, point_tv;
    CircularImage avatar_iv;
    ImageView acc_iv;
    LinearLayout que_ll, shoucang_btn, fenxiang_btn;
    Button analysis_btn;
    /**
     * Replaced with a freshly parsed model on each successful reply; the detail and analysis
     * buttons send this object on.
     */
    HomeworkResultModel resultmodel = new HomeworkResultModel();
    String AVATARURL = "";
    String hw_name = "";
    private int hw_id;
    AlertDialog alertDialog;
    WaitingDialog waitingDialog;
    private Handler messageHandler;
    private ExamForAllMod homeworkResultForAll;
    /**
     * Seconds taken to finish the exam, read from the reply and formatted by cal.
     */
    private int time = 0;
    /**
     * Points at the most recently created ExamFinish; nothing in this class resets it.
     */
    public static ExamFinish instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only reads the launching intent, so it can run before super.onCreate; hw_id must be set
        // before getHWResult runs at the end of this method.
        getExtra();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hw_finish);
        instance = this;
        waitingDialog = new WaitingDialog(this);
        im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hw_name_tv = (TextView) findViewById(R.id.hw_name_tv);
        name_tv = (TextView) findViewById(R.id.name_tv);
        accur_tv = (TextView) findViewById(R.id.accur_tv);
        point_tv = (TextView) findViewById(R.id.point_tv);
        acc_iv = (ImageView) findViewById(R.id.acc_iv);
        avatar_iv = (CircularImage) findViewById(R.id.avatar_iv);
        Glide.with(this)
                .load(AppPreferences.loadAvatarUrl())
                .placeholder(R.drawable.avatar_loading)
                .into(avatar_iv);
        name_tv.setText(AppPreferences.loadRealName());
        que_ll = (LinearLayout) findViewById(R.id.que_ll);
        shoucang_btn = (LinearLayout) findViewById(R.id.shoucang_btn);
        fenxiang_btn = (LinearLayout) findViewById(R.id.fenxiang_btn);
        fenxiang_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sharing only shows a notice with the shareloading text and a single confirm
                // button.
                showMessageDialog(getString(R.string.shareloading), false);
            }
        });
        analysis_btn = (Button) findViewById(R.id.analysis_btn);
        // The handler is bound to the main looper so the worker thread in getHWResult can pass
        // results back to be applied to views on the UI thread.
        Looper looper = Looper.getMainLooper();
        messageHandler = new MessageHandler(looper);
        getHWResult();
    }

    /**
     * Formats a count of seconds as hour, minute and second parts with the units 时, 分 and 秒,
     * padding values under 10 with a zero and leaving out any part that is zero. Above one hour it
     * splits off whole hours and works on the remainder; otherwise it splits only minutes and
     * seconds. For example 3725 gives h=1, temp=125, d=2, s=5 and returns "01时02分05秒"; 125 gives
     * "02分05秒"; 0 gives an empty string.
     */
    public static String cal(int second) {
        int h = 0;
        int d = 0;
        int s = 0;
        int temp = second % 3600;
        if (second > 3600) {
            h = second / 3600;
            if (temp != 0) {
                if (temp > 60) {
                    d = temp / 60;
                    if (temp % 60 != 0) {
                        s = temp % 60;
                    }
                } else {
                    s = temp;
                }
            }
        } else {
            d = second / 60;
            if (second % 60 != 0) {
                s = second % 60;
            }
        }
        String hstr;
        String dstr;
        String sstr;
        if (h < 10) {
            if (h == 0) {
                hstr = "";
            } else {
                hstr = "0" + h + "时";
            }
        } else {
            hstr = h + "时";
        }
        if (d < 10) {
            if (d == 0) {
                dstr = "";
            } else {
                dstr = "0" + d + "分";
            }
        } else {
            dstr = d + "分";
        }
        if (s < 10) {
            if (s == 0) {
                sstr = "";
            } else {
                sstr = "0" + s + "秒";
            }
        } else {
            sstr = s + "秒";
        }
        return hstr + dstr + sstr;
    }

    /**
     * Without a connection it only shows the network dialog. Otherwise it shows the waiting dialog
     * and starts a thread that posts the id to the URL built from the dataservice_homework and
     * inter_getexamresult strings.
     */
    private void getHWResult() {
        if (Ap.isNetworkConnected()) {
            waitingDialog.show();
            Thread t = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        String strUrlPath = getString(R.string.dataservice_homework)
                                + getString(R.string.inter_getexamresult);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("id", String.valueOf(hw_id));
                        String strResult = Ap.submitPostData(strUrlPath,
                                params, false, true);
                        Log.wtf("QQQQ", strResult);
                        String operate_content = "HomeworkGetStudentResult";
                        Ap.Analy_Interface(ExamFinish.this,
                                operate_content);
                        // Only a reply beginning with "{" is treated as JSON and sent as message 1
                        // with the raw text; an empty, null or other reply becomes message 9,
                        // which shows the backdataerror dialog. The waiting dialog is dismissed on
                        // every path.
                        if (!"".equals(strResult) && strResult != null && strResult.startsWith("{")) {
                            waitingDialog.dismiss();
                            Message message = Message.obtain();
                            message.what = 1;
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
                        Log.e("ChooseClass", "ChooseClass 异常=="
                                + e.getLocalizedMessage());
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

    private void CreateList(List<QuestionModel> list) {
        for (int i = 0; i < list.size(); i++) {
            View view = CreateItem(list.get(i).getContent(),
                    list.get(i).isRight(), (i + 1));
            que_ll.addView(view);
        }
    }

    /**
     * Inflates one question row: the right or wrong icon from _isRight, then the number padded to
     * two digits and the question text with its HTML markup stripped by Html.fromHtml. For example
     * _num 3 gives "03.  " and 12 gives "12.  ".
     */
    private View CreateItem(String _content, boolean _isRight, int _num) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.hw_finish_quelist_item, null);
        lp.setMargins(10, 10, 10, 10);
        view.setLayoutParams(lp);
        ImageView isright_iv = (ImageView) view.findViewById(R.id.isright_iv);
        if (_isRight) {
            isright_iv.setImageResource(R.drawable.right_icon);
        } else {
            isright_iv.setImageResource(R.drawable.wrong_icon);
        }
        String number;
        if (_num < 10) {
            number = "0" + _num + ".  ";
        } else {
            number = _num + ".  ";
        }
        String quecontent = Html.fromHtml(_content).toString();
        TextView content_tv = (TextView) view.findViewById(R.id.content_tv);
        content_tv.setText(number + quecontent);
        return view;
    }

    /**
     * 通过文件路径转为bitmap
     **/
    private Bitmap getDiskBitmap(String pathString) {
        // Returns null when the file does not exist or cannot be decoded; any exception is
        // swallowed.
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
     * Fetches the avatar from the URL stored under loadAvatar on a worker thread, then posts the
     * drawable to avatar_iv so the view is set on the UI thread; a failed download sets a null
     * drawable.
     */
    private void downloadAvatar() {// 下载头像
        AVATARURL = AppPreferences.loadAvatar();
        new Thread(new Runnable() {

            @Override
            public void run() {
                final Drawable dr = loadImageFromUrl(AVATARURL);
                avatar_iv.post(new Runnable() {
                    @Override
                    public void run() {
                        avatar_iv.setImageDrawable(dr);
                    }
                });
            }
        }).start();
    }

    /**
     * Performs a blocking GET, so it has to run off the main thread as downloadAvatar does. It
     * waits at most 15 seconds to connect and returns null on a non-200 status or on protocol or
     * I/O errors; otherwise the response body is decoded into a drawable.
     */
    public Drawable loadImageFromUrl(String url) {
        Drawable drawable = null;
        try {
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter("http.connection.timeout", 15000);
            HttpGet httpget = new HttpGet(url);
            HttpResponse response = client.execute(httpget);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                drawable = Drawable.createFromStream(entity.getContent(), "src");
            }

        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * With isNetwork true the dialog offers cancel plus a "设置网络" button that dismisses and opens
     * network settings through Ap.openNetworkConfig; otherwise a single "确认" button just
     * dismisses. The dialog is kept in alertDialog, so the listeners dismiss the one most recently
     * shown.
     */
    private void showMessageDialog(String content, final boolean isNetwork) {
        alertDialog = new AlertDialog.Builder(this).create();
        // show() comes before setContentView because an AlertDialog builds its own content when
        // first shown, which would replace a layout set earlier.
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
                    Ap.openNetworkConfig(ExamFinish.this);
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

    private void getExtra() {// 得到传递过来的数据
        // Falls back to 0 when the launching intent carries no "id".
        hw_id = getIntent().getIntExtra("id", 0);
    }

    class MessageHandler extends Handler {

        public MessageHandler(Looper l) {
            super(l);
        }

        @Override
        public void handleMessage(Message msg) {
            // Replies arriving after the activity has begun closing are dropped, so no dialog is
            // shown over a finishing screen.
            if (isFinishing()) return;
            switch (msg.what) {
                case 1:
                    Gson gson = new Gson();
                    homeworkResultForAll = gson.fromJson(msg.obj.toString(), ExamForAllMod.class);
                    Map<String, Object> map = Ap.getMap(msg.obj
                            .toString());
                    // A result of "0" means success; any other value shows the reply's message, or
                    // backdataerror when it has none.
                    String result = map.get("result").toString();
                    if ("0".equals(result)) {
                        resultmodel = new HomeworkResultModel();
                        String value = map.get("value").toString();
                        try {
                            // Each question needs every key read below; org.json throws for a
                            // missing key, and the catch then leaves the screen without results or
                            // working buttons.
                            JSONObject obj = new JSONObject(value);
                            JSONArray quesArray = obj.getJSONArray("questions");
                            List<QuestionModel> quelist = new ArrayList<QuestionModel>();
                            for (int i = 0; i < quesArray.length(); i++) {
                                JSONObject queObj = quesArray.getJSONObject(i);
                                QuestionModel que = new QuestionModel();
                                que.setId(queObj.getInt("id"));
                                que.setContent(queObj.getString("content"));
                                que.setUrl(queObj.getString("url"));
                                que.setType(queObj.getInt("type"));
                                que.setLevel(queObj.getInt("level"));
                                que.setRight(queObj.getBoolean("isRight"));
                                que.setAnswer(queObj.getString("answer"));
                                que.setStudentAnswer(queObj.getString("studentAnswer"));
                                quelist.add(que);
                            }
                            resultmodel.setQuestionlist(quelist);
                            // The counts come from the Gson-parsed model, while the denominator
                            // below is the size of the org.json list.
                            int rightcount = 0, wrongcount = 0;
                            for (int i = 0; i < homeworkResultForAll.getValue().getQuestions().size(); i++) {
                                if (homeworkResultForAll.getValue().getQuestions().get(i).isIsRight()) {
                                    rightcount += 1;
                                } else {
                                    wrongcount += 1;
                                }
                            }
                            NumberFormat numberFormat = NumberFormat.getInstance();
                            numberFormat.setMaximumFractionDigits(2);
                            // Accuracy is right answers over all questions times 100, with at most
                            // two decimals in the default locale's format; for example 7 right of
                            // 9 gives 77.777… and shows "77.78%".
                            String accuracy = numberFormat.format((float) rightcount / (float) resultmodel.getQuestionlist().size() * 100) + "%";
                            accur_tv.setText("准确率 " + accuracy
                                    + " ,答对" + rightcount + "题,做错" + wrongcount
                                    + "题");
                            point_tv.setText("");
                            // f picks the grade image: 0.8 and above is good, 0.6 up to 0.8 is
                            // complete, and below 0.6 is bad. With 7 of 9 right, f is about 0.78,
                            // so the complete image shows. An empty list makes f NaN, which fails
                            // both comparisons and shows the bad image.
                            float f = (float) rightcount / (float) resultmodel.getQuestionlist().size();
                            time = homeworkResultForAll.getValue().getStudent().getFinishTime();
                            Log.wtf("QQQQ", time + "");
                            point_tv.setText("作业用时：" + cal(time));
                            if (f >= 0.6) {
                                if(f>=0.8) {
                                    acc_iv.setImageResource(R.drawable.wc_resultgood);
                                }else {
                                    acc_iv.setImageResource(R.drawable.wc_resultcomplete);
                                }
                            } else {
                                acc_iv.setImageResource(R.drawable.hw_resultbad);
                            }
                            // These listeners are only set here, so until a successful reply the
                            // two buttons do nothing when tapped.
                            shoucang_btn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(ExamFinish.this, HomeworkResultDetail.class).putExtra("homework", resultmodel));
                                }
                            });
                            analysis_btn.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(ExamFinish.this, QuestionAnalysis.class).putExtra("model", resultmodel));
                                }
                            });
                            hw_name_tv.setText("微测已完成");
                        } catch (Exception e) {
                            e.getStackTrace();
                            e.printStackTrace();
                        }
                    } else {
                        if (map.get("message") != null) {
                            showMessageDialog(map.get("message").toString(),
                                    false);
                        } else {
                            showMessageDialog(getString(R.string.backdataerror),
                                    false);
                        }
                    }
                    break;
                case 9:
                    showMessageDialog(getString(R.string.backdataerror), false);
                    break;

                default:
                    break;
            }
        }
    }
}
