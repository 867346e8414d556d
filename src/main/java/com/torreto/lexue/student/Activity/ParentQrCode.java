/*
 * Displays the QR-code image whose address arrives as the "qrstr" Intent extra, with a back button
 * that closes the screen. getExtra reads the extra at the start of onCreate, and Glide loads the
 * address into qrcode_iv. AppPreferences.loadQrCode is read and logged but has no effect on what
 * is shown.
 */
package com.torreto.lexue.student.Activity;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.torreto.lexue.student.Application.AppPreferences;
import com.torreto.lexue.student.R;

public class ParentQrCode extends BaseActivity {
	public static ParentQrCode instance=null;

	ImageButton im_titlebar_left;
	ImageView qrcode_iv;
	/**
	 * Starts as empty text, but getExtra overwrites it, with null when the extra is absent.
	 */
	private String qrstr="";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getExtra();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myqrcode);
		instance = this;

		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		qrcode_iv=(ImageView)findViewById(R.id.qrcode_iv);
		String qrcode = AppPreferences.loadQrCode();
		Log.wtf("FUCK", qrcode);
		// The passed address chooses between loading the image and showing a toast: it is null
		// when the parent's profile had not loaded.
		if (qrstr != null && !"".equals(qrstr)) {
			// Using the application context keeps this load tied to the app rather than to this
			// activity's lifecycle.
			Glide.with(getApplicationContext()).load(Uri.parse(qrstr)).into(qrcode_iv);
		} else {
			Toast.makeText(getApplicationContext(), "返回数据错误", Toast.LENGTH_SHORT).show();
		}
	}
	private void getExtra() {
		qrstr=getIntent().getStringExtra("qrstr");
	}


}
