package com.torreto.lexue.student.ScanCode;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.torreto.lexue.student.Activity.BaseActivity;
import com.torreto.lexue.student.Activity.BindParent_FromID;
import com.torreto.lexue.student.Activity.JoinClass_FromID;
import com.torreto.lexue.student.R;

import java.util.List;

/**
 * QR scanner. Camera preview frames (NV21) are decoded one at a time on the main thread; the
 * first code read beeps and is routed by the int extra "typ":
 * 2 (join a class) opens JoinClass_FromID with the class number after "c=",
 * 1 (bind a parent) opens BindParent_FromID with the number after "s=",
 * anything else, or a code without that number, opens Erweima_ScanResult with the text.
 * A code that is only digits counts as the number itself.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";

	public static CaptureActivity instance = null;

	private int typ;
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface = false;
	private boolean previewing = false;
	private boolean decoded = false;
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		typ = getIntent().getIntExtra("typ", 0);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera);
		instance = this;

		SurfaceView preview_view = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = preview_view.getHolder();
		surfaceHolder.addCallback(this);

		Button btn_cancel_scan = (Button) findViewById(R.id.btn_cancel_scan);
		btn_cancel_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	/**
	 * Opens the back camera and asks for a frame; the preview itself starts once the surface
	 * exists.
	 */
	private void openCamera() {
		if (camera != null || decoded) {
			return;
		}
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "open camera: " + e);
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		camera.setDisplayOrientation(90);
		camera.setOneShotPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	private void startPreview() {
		if (camera == null || previewing) {
			return;
		}
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			previewing = true;
		} catch (Exception e) {
			Log.e(TAG, "start preview: " + e);
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			if (previewing) {
				camera.stopPreview();
				previewing = false;
			}
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * Decodes one NV21 frame of the camera's preview size. On failure the next frame is asked for.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		if (decoded || cam == null) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		String text = null;
		if (data != null && size != null && data.length >= size.width * size.height) {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
					size.height, 0, 0, size.width, size.height, false);
			try {
				Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
				text = result.getText();
			} catch (ReaderException e) {
				// no QR code in this frame
			} finally {
				reader.reset();
			}
		}
		if (text == null) {
			cam.setOneShotPreviewCallback(this);
			return;
		}
		decoded = true;
		playBeep();
		handleResult(text);
	}

	private void playBeep() {
		MediaPlayer player = MediaPlayer.create(this, R.raw.beep);
		if (player != null) {
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.start();
		}
	}

	private void handleResult(String text) {
		Log.i(TAG, "scanned: " + text);
		Intent intent = null;
		if (typ == 2) {
			String classnumber = getNumber(text, "c");
			if (classnumber != null) {
				// type 2 marks a class joined by scanning; it hides the search and class areas.
				intent = new Intent(this, JoinClass_FromID.class).putExtra("classnumber", classnumber)
						.putExtra("type", 2);
			}
		} else if (typ == 1) {
			String parentNumber = getNumber(text, "s");
			if (parentNumber != null) {
				// type 2 makes BindParent_FromID look the parent up at once.
				intent = new Intent(this, BindParent_FromID.class).putExtra("parentID", parentNumber)
						.putExtra("type", 2);
			}
		}
		if (intent == null) {
			intent = new Intent(this, Erweima_ScanResult.class).putExtra(Erweima_ScanResult.EXTRA_RESULT, text);
		}
		startActivity(intent);
		finish();
	}

	/**
	 * The number in a scanned text: the whole text when it is only digits, else the value of the
	 * query parameter key of a link such as "http://host/?c=123456". Null when there is none.
	 */
	private static String getNumber(String text, String key) {
		String trimmed = text.trim();
		if (trimmed.matches("\\d+")) {
			return trimmed;
		}
		Uri uri = Uri.parse(trimmed);
		if (!uri.isHierarchical()) {
			return null;
		}
		String value = uri.getQueryParameter(key);
		if (value == null || "".equals(value)) {
			return null;
		}
		return value;
	}
}
