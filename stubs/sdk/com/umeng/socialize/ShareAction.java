// Stand-in for the share SDK's share builder (com.umeng.socialize.ShareAction), which no registry
// serves. share() hands the title, text, link and image to the platform's app with an ACTION_SEND
// intent aimed at that app's package, then reports onResult, or onError when the app cannot take
// it. There is no way back from the other app, so onCancel is never reported.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

	private final Activity activity;
	private SHARE_MEDIA platform;
	private UMShareListener listener;
	private String text;
	private String title;
	private String targetUrl;
	private UMImage media;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	public ShareAction withMedia(UMImage media) {
		this.media = media;
		return this;
	}

	public ShareAction withTargetUrl(String targetUrl) {
		this.targetUrl = targetUrl;
		return this;
	}

	public ShareAction withTitle(String title) {
		this.title = title;
		return this;
	}

	public void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setPackage(UMShareAPI.packageOf(platform));
		StringBuilder body = new StringBuilder();
		if (text != null) {
			body.append(text);
		}
		if (targetUrl != null) {
			if (body.length() > 0) {
				body.append('\n');
			}
			body.append(targetUrl);
		}
		intent.putExtra(Intent.EXTRA_TEXT, body.toString());
		if (title != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TITLE, title);
		}
		if (media != null) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, media.toUri());
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			intent.setType("text/plain");
		}
		try {
			activity.startActivity(intent);
		} catch (RuntimeException e) {
			// ActivityNotFoundException when the app is missing, SecurityException when it refuses
			if (listener != null) {
				listener.onError(platform, e);
			}
			return;
		}
		if (listener != null) {
			listener.onResult(platform);
		}
	}
}
