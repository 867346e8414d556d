// Stand-in for the push SDK's message tracker (com.umeng.message.UTrack), which no registry
// serves. It records (logs) that a message was clicked or dismissed.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {

	private static final String TAG = "UTrack";
	private static UTrack instance;

	private UTrack() {
	}

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public void trackMsgClick(UMessage msg) {
		Log.i(TAG, "message clicked: " + msg.custom);
	}

	public void trackMsgDismissed(UMessage msg) {
		Log.i(TAG, "message dismissed: " + msg.custom);
	}
}
