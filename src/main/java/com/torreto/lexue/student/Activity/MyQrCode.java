/*
 * Shows the student's QR code and lets the user save it to storage or share it. onCreate reads the
 * intent extras through getExtra, then picks one of two paths. For type 1 it loads the QR image
 * URL stored in AppPreferences with Glide and wires the save and share buttons. For type 2 it
 * draws a QR code locally from the qrstr extra with ZXing. Saving runs loadImageFromUrl,
 * drawable2Bitmap, saveToLocal and scanForAlbum in that order on a worker thread, while sharing
 * goes from showMessageDialog through initShare to share.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.R;
import com.tencent.open.yyb.ShareModel;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyQrCode extends BaseActivity {

    public static final float DISPLAY_WIDTH = 200f;
    public static final float DISPLAY_HEIGHT = 200f;
    /**
     * Holds the most recently created screen; onCreate assigns it on every creation.
     */
    public static MyQrCode instance = null;
    /**
     * getExtra overwrites this value with the intent's "qrstr" extra, which is null when the extra
     * is absent.
     */
    private String qrstr = "";
    private String qrcode;
    private String realName;
    ImageView qrcode_iv;
    private ImageButton ib_share;
    private ImageButton ib_save;
    private ImageView ib_qq;
    private ImageView ib_pengyou;
    private ImageView ib_vx;

    AlertDialog alertDialog;

    /**
     * Chooses the display path in onCreate: 1 shows the stored image with save and share, and 2
     * encodes qrstr locally. The default 0, used when the extra is missing, falls through to the
     * error toast.
     */
    private int type;
    private Drawable dr;
    private Bitmap bitmap;
    private ShareModel mModel;
    ImageButton im_titlebar_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reading the extras needs only getIntent, so it can come before super.onCreate. It must
        // come before the type check below.
        getExtra();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myqrcode);
        MyQrCode.instance = this;
        realName = AppPreferences.loadRealName();
        ib_share = (ImageButton) findViewById(R.id.ib_share);
        ib_save = (ImageButton) findViewById(R.id.ib_save);
        im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
        im_titlebar_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyQrCode.this.finish();
            }
        });

        qrcode_iv = (ImageView) findViewById(R.id.qrcode_iv);
        qrcode = AppPreferences.loadQrCode();
        Log.wtf("FUCK", qrcode);
        // An empty stored qrcode sends both the type 1 and type 2 paths to the error toast.
        if (type == 1 && !"".equals(qrcode)) {
            // Loading through the application context ties the Glide request to the app's
            // lifecycle rather than this screen's.
            Glide.with(getApplicationContext()).load(Uri.parse(qrcode))
                    .into(qrcode_iv);
            // The save and share buttons are made visible and given listeners only on this path.
            ib_save.setVisibility(View.VISIBLE);
            ib_share.setVisibility(View.VISIBLE);
            ib_share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showMessageDialog("分享");
                }
            });

            ib_save.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The millisecond timestamp becomes the file name suffix, so a time of 12345
                    // gives "class_12345.JPEG" in saveToLocal.
                    Date dt = new Date();
                    final long time = dt.getTime();
                    // The download and file write block, so they run on a worker thread. Any
                    // exception, including one from a null drawable when the download fails, ends
                    // the save inside this catch and nothing is written. saveToLocal shows the
                    // success toast once the file is written.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Drawable d = loadImageFromUrl(qrcode);
                                Log.wtf("ERER", d.toString());
                                saveToLocal(d, time + "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                }
            });


        } else if (type == 2 && !"".equals(qrcode)) {
            // This branch still tests the stored qrcode, but the image is generated from the qrstr
            // extra. If encoding fails, the view stays empty and only the stack trace is printed.
            Bitmap bitmap;
            try {
                bitmap = Create2DCode(qrstr);
                qrcode_iv.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getApplicationContext(), "返回数据错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks ZXing for a 300 by 300 matrix, then reads the width and height back so the pixel array
     * matches whatever size the encoder returns. Each set module becomes one colored pixel, and
     * every other entry stays 0, which is fully transparent in ARGB_8888.
     */
    public Bitmap Create2DCode(String str) throws WriterException {
        // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        BitMatrix matrix = new MultiFormatWriter().encode(str,
                BarcodeFormat.QR_CODE, 300, 300);
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row, so with width 300 the cell (x=5, y=2) lands at
                // index 2*300+5 = 605.
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff802208;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        // The stride equals the width with offset 0, matching the row-major layout filled above.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private void getExtra() {
        qrstr = getIntent().getStringExtra("qrstr");
        type = getIntent().getIntExtra("type", 0);
    }

    /**
     * Builds the share chooser dialog. Each entry first checks whether the target app is
     * installed, and if so dismisses the dialog and calls share; otherwise it shows a toast and
     * keeps the dialog open.
     */
    private void showMessageDialog(String contentString) {
        Log.wtf("QWQWQ", "QQQ");
        alertDialog = new AlertDialog.Builder(this).create();
        // show runs before setContentView because AlertDialog installs its own layout when first
        // shown, which would replace content set earlier.
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.sharedialog);
        LinearLayout ll_qq = (LinearLayout) window.findViewById(R.id.ll_qq);
        LinearLayout ll_wx = (LinearLayout) window.findViewById(R.id.ll_wx);
        LinearLayout ll_pengyou = (LinearLayout) window
                .findViewById(R.id.ll_pengyou);
        ib_qq = (ImageView) window.findViewById(R.id.ib_qq);
        ib_vx = (ImageView) window.findViewById(R.id.ib_vx);
        ib_pengyou = (ImageView) window.findViewById(R.id.ib_pengyou);
        TextView view = (TextView) window.findViewById(R.id.content_tv);
        Button cancle_btn = (Button) window.findViewById(R.id.cancle_btn);

        // Must run after ib_qq, ib_vx and ib_pengyou are found, since it sets their icons. It must
        // also run before any click, because the handlers below use mUmengShareAPI and share uses
        // mUmengShareListener.
        initShare();
        ll_qq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mUmengShareAPI.isInstall(MyQrCode.this, SHARE_MEDIA.QQ)) {
                    alertDialog.dismiss();//取消dialog
                    share(SHARE_MEDIA.QQ);
                } else {
                    Toast.makeText(MyQrCode.this, "当前设备尚未安装QQ！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_pengyou.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The circle entry checks installation against SHARE_MEDIA.WEIXIN but shares to
                // SHARE_MEDIA.WEIXIN_CIRCLE.
                if (mUmengShareAPI.isInstall(MyQrCode.this, SHARE_MEDIA.WEIXIN)) {
                    alertDialog.dismiss();//取消dialog
                    share(SHARE_MEDIA.WEIXIN_CIRCLE);
                } else {
                    Toast.makeText(MyQrCode.this, "当前设备尚未安装微信！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        ll_wx.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mUmengShareAPI.isInstall(MyQrCode.this, SHARE_MEDIA.WEIXIN)) {
                    alertDialog.dismiss();//取消dialog
                    share(SHARE_MEDIA.WEIXIN);
                } else {
                    Toast.makeText(MyQrCode.this, "当前设备尚未安装微信！", Toast.LENGTH_SHORT).show();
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

    private UMShareAPI mUmengShareAPI;
    private UMShareListener mUmengShareListener;

    /**
     * Builds the share text from the stored real name and user number. Text, image and target link
     * are attached only when qrcode is non-null; otherwise the action carries just the platform
     * and the callback.
     */
    private void share(SHARE_MEDIA type) {
        ShareAction action = new ShareAction(MyQrCode.this);
        action.setPlatform(type).setCallback(mUmengShareListener);
        String title = "学生名片分享";
        String content = String.format(Locale.getDefault(), "我是 %1$s，乐学号：%2$s，赶紧扫描二维码或输入乐学号，关联成为我的家长吧！", AppPreferences.loadRealName(), AppPreferences.loadUserNumber());
        // The target link carries the user number as its query parameter.
        final String targetUrl = "http://m.studentcard.example/share/share!shareStudent?number=" + AppPreferences.loadUserNumber();
        if (qrcode != null) {
            action.withText(content).withMedia(new UMImage(MyQrCode.this, qrcode)).withTargetUrl(targetUrl);
            // QQ and WEIXIN get the short title. Any other platform, here WEIXIN_CIRCLE, gets
            // title and content joined as "title：content" in the title field.
            if (type == SHARE_MEDIA.QQ) {
                action.withTitle(title);
            } else if (type == SHARE_MEDIA.WEIXIN) {
                action.withTitle(title);
            } else {
                action.withTitle(String.format(Locale.getDefault(), "%1$s：%2$s", title, content));
            }
        }

        // The result comes back asynchronously through mUmengShareListener, which shows a toast
        // for success, error or cancel.
        action.share();
    }

    /**
     * Sets each share icon to its on or gray drawable according to UMShareAPI.isInstall. If
     * UMShareAPI.get returns null, the icons keep their layout defaults, but the listener is still
     * created.
     */
    private void initShare() {
        mUmengShareAPI = UMShareAPI.get(this);
        if (mUmengShareAPI != null) {
            if (mUmengShareAPI.isInstall(this, SHARE_MEDIA.QQ)) {
                ib_qq.setBackgroundResource(R.drawable.umeng_socialize_qq_on);
            } else {
                ib_qq.setBackgroundResource(R.drawable.umeng_socialize_qq_off);
            }
            if (mUmengShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                ib_pengyou.setBackgroundResource(R.drawable.umeng_socialize_wxcircle);
            } else {
                ib_pengyou.setBackgroundResource(R.drawable.umeng_socialize_wxcircle_gray);
            }
            if (mUmengShareAPI.isInstall(this, SHARE_MEDIA.WEIXIN_CIRCLE)) {
                ib_vx.setBackgroundResource(R.drawable.umeng_socialize_wechat);
            } else {
                ib_vx.setBackgroundResource(R.drawable.umeng_socialize_wechat_gray);
            }
        }

        mUmengShareListener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA platform) {
                Toast.makeText(MyQrCode.this, "已成功分享！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                Toast.makeText(MyQrCode.this, "分享失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(MyQrCode.this, "已取消分享!", Toast.LENGTH_SHORT).show();
            }
        };

    }

    /**
     * 将Drawable转换为Bitmap，只支持BitmapDrawable和NinePatchDrawable，其他类型返回null
     */
    Bitmap drawable2Bitmap(Drawable drawable) {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof NinePatchDrawable) {
            // Non-opaque drawables need ARGB_8888 to keep their alpha, while opaque ones use
            // RGB_565 at two bytes per pixel instead of four.
            Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
                    : Config.RGB_565;
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), config);
            Canvas canvas = new Canvas(bitmap);
            // The drawable is drawn at its intrinsic size, so the bitmap and the drawn area match
            // one to one.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Runs on the save worker thread. It writes the bitmap as a JPEG under the external storage
     * root in "Lexue_stu", then registers the file with the media scanner and reports success on
     * the UI thread.
     */
    private void saveToLocal(Drawable dr, String _id) {
        Bitmap bm = drawable2Bitmap(dr);

        Log.e("", "path=====" + Environment.getExternalStorageDirectory().getPath() + "/Lexue_stu/");
        File fpath = new File(Environment.getExternalStorageDirectory().getPath() + "/Lexue_stu/");
        // mkdir creates only this last directory level, which is enough because the external
        // storage root already exists.
        if (!fpath.exists()) {
            fpath.mkdir();
        }
        // With _id "12345" the file is "Lexue_stu/class_12345.JPEG".
        File f = new File(fpath, "class_" + _id + ".JPEG");
        String name = f.getAbsolutePath();
        Log.wtf("WWWW", name);
        try {
            f.createNewFile();
            FileOutputStream out = new FileOutputStream(f);
            // JPEG quality runs from 0 to 100, so 50 trades detail for a smaller file.
            bm.compress(Bitmap.CompressFormat.JPEG, 50, out);
            out.flush();
            out.close();
            // The scan is requested only after the stream is closed, so the scanner reads the
            // complete file.
            scanForAlbum(name);
            // Toasts must be shown from the UI thread, so the message is posted there from this
            // worker thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyQrCode.this, "保存图片成功", Toast.LENGTH_SHORT).show();
                }
            });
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

    /**
     * Performs a blocking GET with a 15 second connection timeout, so it must be called off the
     * main thread, as the save handler does. Only a 200 response is decoded. Other statuses and
     * any caught IO or protocol error return null.
     */
    public Drawable loadImageFromUrl(String url) {
        Drawable drawable = null;
        try {
            HttpClient client = new DefaultHttpClient();
            client.getParams().setParameter("http.connection.timeout", 15000);
            HttpGet request = new HttpGet(url);
            HttpResponse response = client.execute(request);
            if (response.getStatusLine().getStatusCode() == 200) {
                HttpEntity entity = response.getEntity();
                InputStream is = entity.getContent();
                drawable = Drawable.createFromStream(is, "src");
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return drawable;
    }

    /**
     * Uses HttpURLConnection with a 5 second connect timeout. A non-200 status returns null, while
     * connection and IO exceptions propagate to the caller.
     */
    public static Bitmap getImageBitmap(String url) throws Exception {
        URL imgUrl = new URL(url);
        HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
        conn.setConnectTimeout(5000);
        conn.setRequestMethod("GET");
        Bitmap bitmap = null;
        if (conn.getResponseCode() == 200) {
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        }
        return bitmap;
    }

    private MediaScannerConnection mMediaScannerConnection;

    /**
     * Connecting is asynchronous. onMediaScannerConnected then requests the scan of fullname, and
     * onScanCompleted disconnects. The method is synchronized because every call replaces the
     * shared connection field that those callbacks read. Exceptions from creating or connecting
     * are ignored, so a failed scan leaves the file written but not yet indexed.
     */
    public synchronized void scanForAlbum(final String fullname) {
        try {
            mMediaScannerConnection = new MediaScannerConnection(this,
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        public void onMediaScannerConnected() {
                            if (mMediaScannerConnection != null)
                                mMediaScannerConnection.scanFile(fullname,
                                        "image/*");
                        }

                        public void onScanCompleted(String path, Uri uri) {
                            if (mMediaScannerConnection != null)
                                mMediaScannerConnection.disconnect();
                        }
                    });
            mMediaScannerConnection.connect();
        } catch (Exception e1) {
        }
    }

}
