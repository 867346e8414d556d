// Stand-in for the push SDK's message service base (com.umeng.message.UmengBaseIntentService),
// which no registry serves. The push host starts the app's subclass with an intent whose string
// extra "body" is the message JSON; each such intent is handed to onMessage on the worker thread.
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UmengBaseIntentService extends IntentService {

	private static final String TAG = "UmengBaseIntentService";

	public UmengBaseIntentService() {
		super("UmengBaseIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		onMessage(this, intent);
	}

	/** Called for every message; subclasses read the "body" extra. */
	protected void onMessage(Context context, Intent intent) {
		Log.i(TAG, "message received: " + intent.getStringExtra("body"));
	}
}
