/*
 * Shows the signed-in user's profile details and lets them replace their avatar. onCreate fills
 * the rows from AppPreferences and fetches the stored avatar URL on a worker thread. Tapping the
 * avatar row opens a bottom popup for camera or album. The chosen file's path is kept in the field
 * path, uploaded as Base64 by uploadAvatar, and the JSON reply reaches the main-thread
 * MessageHandler (what=1). The handler shows the image and calls setAvatar with the returned name,
 * whose reply (what=2) stores the new avatar URL. Network errors and non-JSON replies post what=9,
 * which shows a generic error dialog.
 */
package com.torreto.lexue.student.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.torreto.lexue.student.Application.Ap;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.CustomView.CircularImage;
import com.torreto.lexue.student.Dialog.WaitingDialog;
import com.torreto.lexue.student.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class Mine_Setting extends BaseActivity {
	ImageButton im_titlebar_left;
	LinearLayout headpic_ll, nickname_ll, userid_ll, myaddress_ll, qrcard_ll,area_ll,school_ll;
	LinearLayout sex_ll;
	CircularImage head_pic;
	TextView nickname_tv, userid_tv, sex_tv,area_tv,school_tv;
	WaitingDialog waitingDialog;
	private Handler messageHandler;
	/**
	 * Absolute path of the image being set as avatar. openCaptureActivity writes it before the
	 * camera runs, or onActivityResult writes it for album picks. The upload thread and handler
	 * case 1 later read it, so it must not change between those steps.
	 */
	private String path = "";
	/**
	 * Copy of the stored avatar URL, kept in a field so the loader thread in onCreate can read it.
	 */
	String AVATARURL = "";
	AlertDialog alertDialog;
	/**
	 * Set in onCreate to the most recently created instance of this activity.
	 */
	public static Mine_Setting instance = null;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult; their
	 * different values tell the album flow from the camera flow.
	 */
	public static final int RESULT_ALBUM = 2001;
	public static final int RESULT_CAPTURE = 2002;
	/**
	 * Each path ends in a slash so the next piece can be appended directly. For example, an
	 * external storage path of /sdcard gives /sdcard/Lexue_stu/Caches/Images/capture/ for
	 * STROAGE_CAPTURE.
	 */
	public static final String BASE_STROAGE_PATH = String.format(
			"%1$s/Lexue_stu/", Environment.getExternalStorageDirectory()
					.getPath());
	public static final String CACHE_STROAGE_PATH = String.format(
			"%1$sCaches/", BASE_STROAGE_PATH);
	public static final String CACHE_IMAGE_STROAGE_PATH = String.format(
			"%1$sImages/", CACHE_STROAGE_PATH);
	public static final String STROAGE_CAPTURE = String.format("%1$scapture/",
			CACHE_IMAGE_STROAGE_PATH);
	public static final String STROAGE_BASE = CACHE_IMAGE_STROAGE_PATH;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_setting);
		instance = this;
		waitingDialog = new WaitingDialog(Mine_Setting.this);
		// Bound to the main looper so background upload threads can hand results to code that
		// touches views.
		Looper looper = Looper.getMainLooper();
		messageHandler = new MessageHandler(looper);

		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});
		headpic_ll = (LinearLayout) findViewById(R.id.headpic_ll);
		head_pic = (CircularImage) findViewById(R.id.head_pic);
		// An empty stored avatar shows the placeholder. Otherwise the image is fetched off the
		// main thread and applied through head_pic.post on the UI thread; if the fetch fails, dr
		// is null and the view is cleared.
		if ("".equals(AppPreferences.loadAvatar())) {
			head_pic.setImageResource(R.drawable.avatar_loading);
		} else {
			AVATARURL = AppPreferences.loadAvatar();
			new Thread(new Runnable() {
				public void run() {
					final Drawable dr = loadImageFromUrl(AVATARURL);
					head_pic.post(new Runnable() {
						public void run() {
							head_pic.setScaleType(ScaleType.CENTER_CROP);
							head_pic.setImageDrawable(dr);
						}
					});
				}
			}).start();
		}
		nickname_ll = (LinearLayout) findViewById(R.id.nickname_ll);
		nickname_tv = (TextView) findViewById(R.id.nickname_tv);
		nickname_tv.setText(AppPreferences.loadRealName());
		userid_ll = (LinearLayout) findViewById(R.id.userid_ll);
		userid_tv = (TextView) findViewById(R.id.userid_tv);
		userid_tv.setText(AppPreferences.loadUserNumber());
		qrcard_ll = (LinearLayout) findViewById(R.id.qrcard_ll);
		myaddress_ll = (LinearLayout) findViewById(R.id.myaddress_ll);
		sex_ll = (LinearLayout) findViewById(R.id.sex_ll);
		sex_tv = (TextView) findViewById(R.id.sex_tv);
		// Only the value "1" shows 男; any other value, including an empty one, shows 女.
		if ("1".equals(AppPreferences.loadUserSex())){
			sex_tv.setText("男");
		}else{
			sex_tv.setText("女");
		}
		
		area_ll = (LinearLayout) findViewById(R.id.area_ll);
		area_tv = (TextView) findViewById(R.id.area_tv);
		school_ll = (LinearLayout) findViewById(R.id.school_ll);
		school_tv = (TextView) findViewById(R.id.school_tv);
		
		// All eight rows share one listener, but only the avatar row and the QR card row do
		// anything; the rest fall to default.
		headpic_ll.setOnClickListener(listener);
		nickname_ll.setOnClickListener(listener);
		userid_ll.setOnClickListener(listener);
		qrcard_ll.setOnClickListener(listener);
		myaddress_ll.setOnClickListener(listener);
		sex_ll.setOnClickListener(listener);
		area_ll.setOnClickListener(listener);
		school_ll.setOnClickListener(listener);
	}

	/**
	 * Blocking HTTP GET, so it must run off the main thread. It sets a 15,000 ms connection
	 * timeout and returns null for any status other than 200 or when the request throws.
	 */
	public Drawable loadImageFromUrl(String url) {
		Drawable d = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 15 * 1000);
			HttpGet httpget = new HttpGet(url);

			HttpResponse response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();

				d = Drawable.createFromStream(entity.getContent(), "src");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return d;
	}

	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.headpic_ll:
				showPopwindow();
				break;
			case R.id.qrcard_ll:
					// Opens the QR card screen with a URL built from the stored user id, plus type
					// 1.
					startActivity(new Intent(Mine_Setting.this,MyQrCode.class).putExtra("qrstr", "http://m.sample.example/?s="+AppPreferences.loadUserId()).putExtra("type", 1));
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Builds a full-width, content-height popup anchored to the bottom of the screen. It is
	 * focusable and has a background drawable so it takes input and can be dismissed from outside.
	 * 0xb0000000 is black with alpha 0xb0, i.e. 176 of 255.
	 */
	private void showPopwindow() {
		// 利用layoutInflater获得View
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popwindowlayout, null);

		final PopupWindow window = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// 设置popWindow弹出窗体可点击
		window.setFocusable(true);

		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		window.setBackgroundDrawable(dw);

		// 设置popWindow的显示和消失动画
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		// 在底部显示
		window.showAtLocation((View) findViewById(R.id.headpic_ll), Gravity.BOTTOM, 0,
				0);

		// 拍照
		Button capture_btn = (Button) view.findViewById(R.id.capture_btn);
		// Each button starts its picker flow first and then dismisses the popup.
		capture_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openCaptureActivity(RESULT_CAPTURE);
				window.dismiss();
			}
		});

		// 从相册选择
		Button album_btn = (Button) view.findViewById(R.id.album_btn);
		album_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openAlbumActivity(RESULT_ALBUM);
				window.dismiss();
			}
		});

		window.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				System.out.println("popWindow消失");
			}
		});
	}

	/**
	 * Makes sure the capture directory exists; the nested format call yields the same string as
	 * STROAGE_CAPTURE. It then names the file from the current timestamp and stores the path in
	 * the field before launching. The camera writes to that file through EXTRA_OUTPUT, so
	 * onActivityResult must use the field to find it.
	 */
	public String openCaptureActivity(int resultcode) {
		Intent pictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		verifyDirectory(String.format("%1$scapture/", String.format(
				"%1$sImages/", CACHE_STROAGE_PATH)));
		this.path = String.format("%1$s%2$s.jpg", STROAGE_CAPTURE,
				getNameByData());

		File file = new File(path);
		Uri uri = Uri.fromFile(file);
		pictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(pictureIntent, resultcode);

		Log.e("", "" + "path======" + path);
		return path;

	}
	
	/**
	 * Opens the system image picker over external MediaStore images; the chosen item arrives as
	 * data.getData() in onActivityResult.
	 */
	public void openAlbumActivity(int resultcode) {
		Intent pictureIntent = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pictureIntent.setType("image/*");
		pictureIntent.putExtra("return-data", true);
		startActivityForResult(pictureIntent, resultcode);
	}

	/**
	 * Returns early if a directory already exists. If a plain file holds the name, it is deleted
	 * first so mkdirs can create the directory and any missing parents.
	 */
	public static void verifyDirectory(String dirName) {
		File file = new File(dirName);
		if (file.exists()) {
			if (file.isDirectory()) {
				return;
			} else {
				file.delete();
			}
		}
		file.mkdirs();
	}

	/**
	 * Builds a 16-digit name from the pattern: year, month, day, 12-hour hour, minute, second,
	 * then milliseconds padded to at least two digits.
	 */
	public static String getNameByData() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddhhmmssSS",
				Locale.getDefault());
		return dateFormat.format(new Date());
	}

	/**
	 * Results other than RESULT_OK, such as a cancel, do nothing. Any exception in the branches,
	 * for example a null data intent, is logged and swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		try {
			if (requestCode == RESULT_ALBUM && resultCode == RESULT_OK) {
				Uri originalUri = data.getData(); // 获得图片的uri
				if (originalUri != null) {
					Log.e("", "" + "originalUri=====" + originalUri);

					Log.e("", "" + "originalUri.getScheme=====" + originalUri.getScheme());
					Log.e("", "" + "originalUri.getEncodedPath()=====" + originalUri.getEncodedPath());
					if("file".equals(originalUri.getScheme())){
						path = originalUri.getEncodedPath();
					}else{
						path = getRealPathFromURI(originalUri);
					}
					AppPreferences.saveUserAvatar_Local(path);
					uploadAvatar();
				}
			} else if (requestCode == RESULT_CAPTURE && resultCode == RESULT_OK) {
				// The camera reply carries no path, so the one set in openCaptureActivity is used.
				AppPreferences.saveUserAvatar_Local(path);
				uploadAvatar();
			}
		} catch (Exception e) {
			Log.e("", "" + "e======" + e.getLocalizedMessage());
			Log.e("", "" + "e======" + e.getMessage());
		}

	}
	/**
	 * Reads the MediaStore DATA column of the first row and returns null when the query yields no
	 * rows.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String res = null;
        String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null); 
		if(cursor.moveToFirst()){
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index); 
		}
		cursor.close();
		return res;
	}

	/**
	 * First step of the avatar change. With a connection, it shows the waiting dialog and posts
	 * the Base64 image on a worker thread; without one, it offers the network-settings dialog
	 * instead.
	 */
	private void uploadAvatar() {
		if (Ap.isNetworkConnected()) {
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataservice_resource)
								+ getString(R.string.inter_uploadavatar);
						Map<String, String> params = new HashMap<String, String>();
						// The bitmap is read from the path field at upload time.
						params.put(
								"image",
								Ap
										.convertBitmapToBase64(getLoacalBitmap(path)));
						String strResult = Ap.submitPostData(
								strUrlPath, params, false,
								true);
						Ap.Analy_Interface(Mine_Setting.this,
								"ResourceUploadAvatar");
						// A reply counts as JSON only if it starts with "{". Because the null
						// check comes before startsWith, a null reply goes to the what=9 branch
						// rather than throwing.
						if (!"".equals(strResult) && strResult != null
								&& strResult.startsWith("{")) {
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

	// 设置头像
	private void setAvatar(final String avatar) {
		if (Ap.isNetworkConnected()) {
			waitingDialog.show();
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						String strUrlPath = getString(R.string.dataservice_user)
								+ getString(R.string.inter_setavatar);
						Map<String, String> params = new HashMap<String, String>();
						params.put("avatar", avatar);
						String strResult = Ap.submitPostData(
								strUrlPath, params, false,
								true);
						Ap.Analy_Interface(Mine_Setting.this,
								"UserUpdateAvatar");
						if (!"".equals(strResult) && strResult != null
								&& strResult.startsWith("{")) {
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

	/**
	 * Runs on the main looper. Case 1 handles the upload reply, case 2 handles the set-avatar
	 * reply, and case 9 handles any failure.
	 */
	class MessageHandler extends Handler {
		public MessageHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				Map<String, Object> map = Ap.getMap(msg.obj.toString());
				String result = map.get("result").toString();
				// A "result" of "0" means success. The new image is shown from the local file, and
				// the server's "value", the uploaded picture name, is passed on to setAvatar.
				if ("0".equals(result)) {
					head_pic.setScaleType(ScaleType.CENTER_CROP);
					head_pic.setImageBitmap(getDiskBitmap(path));
					String picname = map.get("value").toString();
					setAvatar(picname);
				} else {
					// On failure the server's "message" is shown when present, otherwise a generic
					// error text.
					if (map.get("message") != null) {
						showMessageDialog(map.get("message").toString(), false);
					} else {
						showMessageDialog(getString(R.string.backdataerror),
								false);
					}
				}

				break;

			case 2:

				Map<String, Object> setmap = Ap.getMap(msg.obj.toString());
				String setresult = setmap.get("result").toString();
				if ("0".equals(setresult)) {
					String avatarurl = setmap.get("value").toString();
					// The returned URL is saved under both preference keys, and the shared flag
					// Ap.avatar_refresh is set to 1.
					AppPreferences.saveAvatarUrl(avatarurl);
					AppPreferences.saveAvatar(avatarurl);
					Ap.avatar_refresh = 1;
				} else {
					if (setmap.get("message") != null) {
						showMessageDialog(setmap.get("message").toString(),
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

	/**
	 * Decodes the file at the given path and returns null if the file is missing or cannot be
	 * decoded.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		FileInputStream fis;
		try {
			fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e("", "" + "e======" + e.getLocalizedMessage());
			Log.e("", "" + "e======" + e.getMessage());
		}
		return bitmap;
	}

	/**
	 * Returns null when the file does not exist or decoding throws, rather than passing the error
	 * on.
	 */
	private Bitmap getDiskBitmap(String pathString) {
		Bitmap bitmap = null;
		try {
			File file = new File(pathString);
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(pathString);
			}
		} catch (Exception e) {
			Log.e("", "" + "getDiskBitmap e======" + e.getLocalizedMessage());
			Log.e("", "" + "getDiskBitmap e======" + e.getMessage());
		}
		return bitmap;
	}

	/**
	 * Replaces the alertDialog field on each call. With isNetwork true, it shows both buttons and
	 * confirm opens the network settings; otherwise only a confirm button that closes the dialog.
	 */
	private void showMessageDialog(String content, final boolean isNetwork) {
		alertDialog = new AlertDialog.Builder(this).create();
		// show() comes before setContentView because AlertDialog installs its own layout when
		// first shown, which would replace a content view set earlier.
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
		confirm_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isNetwork) {
					alertDialog.dismiss();
					Ap.openNetworkConfig(Mine_Setting.this);
				} else {
					alertDialog.dismiss();
				}
			}
		});
		cancle_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}
}
