/*
 * Shows a scanned result string, passed in the launching Intent under EXTRA_RESULT, in a text
 * view, and closes the screen when the title bar's left button is tapped.
 */
package com.torreto.lexue.student.ScanCode;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.torreto.lexue.student.R;

/**
 * This class provides the ScanResult
 */
public class Erweima_ScanResult extends Activity {


	/**
	 * Callers must put the result text under this key; if it is missing, getStringExtra returns
	 * null and the text view shows no text.
	 */
	public static final String EXTRA_RESULT = "EXTRA_RESULT";
	String result;

	ImageButton im_titlebar_left;
	TextView result_tv;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.erweima_scanresult);

		result_tv = (TextView) findViewById(R.id.result_tv);
		result_tv.setText(getIntent().getStringExtra(EXTRA_RESULT));
		im_titlebar_left = (ImageButton) findViewById(R.id.im_titlebar_left);
		im_titlebar_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Erweima_ScanResult.this.finish();
				
			}
		});

	}
}
