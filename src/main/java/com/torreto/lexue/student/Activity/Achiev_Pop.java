/*
 * Shows a pop-up for finished homework, driven by the intent's "time" in seconds and "rank". The
 * text joins the stored real name with the minutes and seconds of time. Rank 1 shows that text
 * with one pig drawable, while any other rank hides it and shows content_iv with another drawable.
 * After 1.5 s the pig view is passed to Ap.startShake, and the close button finishes the screen.
 */
package com.torreto.lexue.student.Activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.R;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 * 说明：奖杯弹框
 */
public class Achiev_Pop extends BaseActivity {
    public static Achiev_Pop instance = null;
    ImageView pig_iv;
    ImageView content_iv;
    ImageView close_btn;
    TextView content_tv;
    private int time;
    private String timestr = "";
    private int rank;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getExtra only reads the intent, which is already attached, so it can run before
        // super.onCreate; time and rank are 0 when the extras are absent.
        getExtra();
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.achiev_pop);
        instance = this;

        //设置背景为屏幕的4/5

        WindowManager manager = getWindowManager();
        Display display = manager.getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Integer math multiplies before dividing, so a 1920-pixel display gives 1536.
        params.height = display.getHeight() * 4 / 5;

        close_btn = (ImageView) this.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pig_iv = (ImageView) this.findViewById(R.id.pig_iv);
        content_tv = (TextView) this.findViewById(R.id.content_tv);
        content_iv = (ImageView) this.findViewById(R.id.content_iv);
        if (time >= 60){
            timestr = time/60 + "分钟";
        }else {
            timestr = time + "秒";
        }

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        // the duration is formatted as a time of day, so the zone offset must not shift it
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The time is in seconds and is turned into milliseconds, then read back as hours, minutes
        // and seconds. For example, 125 gives "00:02:05", so minutes=2 and seconds=5. Hours are
        // parsed but never shown, so 3725 s displays as 2分5秒.
        String date = formatter.format(time*1000);
        String[] split = date.split(":");
        int hours = Integer.parseInt(split[0]);
        int minutes = Integer.parseInt(split[1]);
        int seconds = Integer.parseInt(split[2]);
        // With zero minutes the minutes part is dropped, so 45 s reads only 45秒, while 60 s reads
        // 1分0秒 and time 0 reads 0秒.
        if (minutes == 0){
            content_tv.setText(AppPreferences.loadRealName() + " 同学真棒!\n" + "只用了"+ seconds +"秒完成了作业。");
        }else {
            content_tv.setText(AppPreferences.loadRealName() + " 同学真棒!\n" + "只用了"+ minutes +"分" + seconds + "秒完成了作业。");
        }
        // Only rank 1 shows the named text; ranks 0, 2 and above show content_iv and the
        // achiev_pig_gener drawable instead.
        if (rank == 1){
            pig_iv.setImageResource(R.drawable.achiev_pig);
            content_tv.setVisibility(View.VISIBLE);
            content_iv.setVisibility(View.GONE);
        }else {
            pig_iv.setImageResource(R.drawable.achiev_pig_gener);
            content_tv.setVisibility(View.GONE);
            content_iv.setVisibility(View.VISIBLE);
        }

        // The delay starts when onCreate runs, and the Handler uses the main thread's looper
        // because onCreate runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Ap.startShake(pig_iv);
            }
        },1500);

    }

    private void getExtra() {
        time = getIntent().getIntExtra("time", 0);
        rank = getIntent().getIntExtra("rank", 0);
    }
}
