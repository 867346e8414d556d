// Stand-in for the share SDK's entry point (com.umeng.socialize.UMShareAPI), which no registry
// serves. isInstall asks the PackageManager whether the platform's app is on the device.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	private static UMShareAPI instance;

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		try {
			activity.getPackageManager().getPackageInfo(packageOf(platform), 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The package of the app that serves the platform; WeChat Moments goes through WeChat. */
	static String packageOf(SHARE_MEDIA platform) {
		switch (platform) {
			case QQ:
				return "com.tencent.mobileqq";
			case WEIXIN:
			case WEIXIN_CIRCLE:
			default:
				return "com.tencent.mm";
		}
	}
}
