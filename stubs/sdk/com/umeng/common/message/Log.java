// Stand-in for the push SDK's logger (com.umeng.common.message.Log), which no registry serves.
// It writes through android.util.Log.
package com.umeng.common.message;

public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
