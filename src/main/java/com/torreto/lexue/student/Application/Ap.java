package com.torreto.lexue.student.Application;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import com.torreto.lexue.student.BuildConfig;
import com.torreto.lexue.student.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The application: keeps the static context, the shared "refresh on next resume" flags and the
 * helpers every screen uses (HTTP POST, JSON to map, network checks, digests, versions).
 */
public class Ap extends Application {

    private static final String TAG = "Ap";

    /**
     * Timeout of the 4-argument submitPostData, in milliseconds, for connecting and for reading.
     */
    private static final int DEFAULT_TIMEOUT = 10000;

    private static final String ENCODING = "UTF-8";

    /**
     * Longest side, in pixels, of an image sent by convertBitmapToBase64.
     */
    private static final int MAX_IMAGE_SIDE = 640;

    /**
     * 0/1 flags: a screen sets one to 1 when the data another screen shows has changed; that
     * screen reloads on its next onResume and sets it back to 0.
     */
    public static int homeworklist_refresh = 0;

    public static int classinfo_refresh_mine = 0;

    public static int classinfo_refresh_dohw = 0;

    public static int classinfo_refresh_clazz = 0;

    public static int messagelist_refresh = 0;

    public static int avatar_refresh = 0;

    private static Ap _application;

    private static Context _context;

    @Override
    public void onCreate() {
        super.onCreate();
        // AppPreferences.init() reads getApplication(), so the statics are set first.
        _application = this;
        _context = getApplicationContext();
        AppPreferences.init();
    }

    public static Ap getApplication() {
        return _application;
    }

    public static Context getContext() {
        return _context;
    }

    public static String submitPostData(String strUrlPath, Map<String, String> params,
                                        boolean withVersion, boolean withTicket) {
        return submitPostData(strUrlPath, params, withVersion, withTicket, DEFAULT_TIMEOUT);
    }

    /**
     * Blocking form POST (UTF-8, url-encoded); call it from a worker thread. withTicket adds the
     * stored login ticket as the field "ticket", withVersion adds this app's version name as the
     * field "version". Returns the response body of an HTTP 200 answer, otherwise "" (never null).
     */
    public static String submitPostData(String strUrlPath, Map<String, String> params,
                                        boolean withVersion, boolean withTicket, int timeout) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        if (params != null) {
            fields.putAll(params);
        }
        if (withTicket) {
            fields.put("ticket", AppPreferences.loadTicket());
        }
        if (withVersion) {
            fields.put("version", getAppVersionName());
        }
        HttpURLConnection connection = null;
        try {
            byte[] data = getRequestData(fields).getBytes(ENCODING);
            URL url = new URL(strUrlPath);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=" + ENCODING);
            connection.setFixedLengthStreamingMode(data.length);
            OutputStream out = connection.getOutputStream();
            out.write(data);
            out.close();

            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                return readStream(connection.getInputStream());
            }
            Log.e(TAG, "submitPostData " + strUrlPath + " HTTP " + code);
        } catch (Exception e) {
            Log.e(TAG, "submitPostData " + strUrlPath + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return "";
    }

    /**
     * name=value pairs joined with '&', each part url-encoded; a null value is sent as "".
     */
    private static String getRequestData(Map<String, String> fields) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            sb.append(URLEncoder.encode(entry.getKey(), ENCODING))
                    .append('=')
                    .append(URLEncoder.encode(value, ENCODING));
        }
        return sb.toString();
    }

    private static String readStream(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, len);
        }
        in.close();
        return new String(bytes.toByteArray(), ENCODING);
    }

    /**
     * Top-level keys of a JSON object text, each value kept as a String: numbers and booleans as
     * their text, nested objects and arrays as JSON text, JSON null as "null". A missing key
     * reads as null. Text that is not a JSON object gives an empty map.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static HashMap getMap(String jsonString) {
        HashMap map = new HashMap();
        try {
            JSONObject json = new JSONObject(jsonString);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, String.valueOf(json.get(key)));
            }
        } catch (Exception e) {
            Log.e(TAG, "getMap: " + e);
        }
        return map;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Opens the system's wireless and network settings.
     */
    public static void openNetworkConfig(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    /**
     * Registers a receiver for one of the app's own broadcasts. From Android 13 such a receiver
     * needs the not-exported flag, which 14 requires.
     */
    public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, String action) {
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(action));
        }
    }

    /**
     * Shakes a view sideways, the "invalid input" hint.
     */
    public static void startShake(View view) {
        TranslateAnimation shake = new TranslateAnimation(0, 10, 0, 0);
        shake.setDuration(700);
        shake.setInterpolator(new CycleInterpolator(7));
        view.startAnimation(shake);
    }

    /**
     * SHA-1 of the UTF-8 bytes of plain, as 40 lower-case hex digits.
     */
    public static String getSHA1(String plain) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(plain.getBytes(ENCODING));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e(TAG, "getSHA1: " + e);
            return "";
        }
    }

    public static String getAppVersionName() {
        try {
            PackageInfo info = _context.getPackageManager()
                    .getPackageInfo(_context.getPackageName(), 0);
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getAppVersionName: " + e);
        }
        return BuildConfig.VERSION_NAME;
    }

    /**
     * True when serverVersion is newer than the installed version. The dot-separated parts are
     * compared as numbers, a missing part counting as 0 ("2.1" is newer than "2.0.3").
     */
    public static boolean compareVersion(String serverVersion) {
        if (serverVersion == null || "".equals(serverVersion.trim())) {
            return false;
        }
        String[] server = serverVersion.trim().split("\\.");
        String[] local = getAppVersionName().trim().split("\\.");
        int n = Math.max(server.length, local.length);
        for (int i = 0; i < n; i++) {
            int s = i < server.length ? toInt(server[i]) : 0;
            int l = i < local.length ? toInt(local[i]) : 0;
            if (s != l) {
                return s > l;
            }
        }
        return false;
    }

    /**
     * The leading digits of a version part as a number ("3b" gives 3, "" gives 0).
     */
    private static int toInt(String part) {
        int value = 0;
        for (int i = 0; i < part.length() && Character.isDigit(part.charAt(i)); i++) {
            value = value * 10 + (part.charAt(i) - '0');
        }
        return value;
    }

    /**
     * Opens the dialler with the service hotline filled in; the user still places the call.
     */
    public static void CallPhone(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_DIAL,
                Uri.parse("tel:" + activity.getString(R.string.service_phone)));
        activity.startActivity(intent);
    }

    /**
     * The bitmap scaled down to at most MAX_IMAGE_SIDE pixels on its longer side, as JPEG in
     * Base64 without line breaks. A null bitmap gives "".
     */
    public static String convertBitmapToBase64(Bitmap bitmap) {
        if (bitmap == null) {
            return "";
        }
        Bitmap scaled = bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer > MAX_IMAGE_SIDE) {
            float scale = (float) MAX_IMAGE_SIDE / longer;
            scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
                    Math.max(1, Math.round(height * scale)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /**
     * Usage events are only written to the log; no analytics service is part of the app.
     */
    public static void Analy_Interface(Context context, String eventId) {
        Log.i("Analytics", "event " + eventId);
    }

    public static void Analy_InterfaceWithExtra(Context context, String eventId,
                                                HashMap<String, String> extra) {
        Log.i("Analytics", "event " + eventId + " " + extra);
    }

    public static void startAnalytic(String userId) {
        Log.i("Analytics", "sign in " + userId);
    }

    public static void offAnalytic() {
        Log.i("Analytics", "sign off");
    }
}
