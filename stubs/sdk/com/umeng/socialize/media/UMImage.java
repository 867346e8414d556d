// Stand-in for the share SDK's image holder (com.umeng.socialize.media.UMImage), which no registry
// serves. It keeps the image's address (a URL or content/file URI) for ShareAction.
package com.umeng.socialize.media;

import android.content.Context;
import android.net.Uri;

public class UMImage {

	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	/** The image as a Uri, for the share intent (used by ShareAction). */
	public Uri toUri() {
		return Uri.parse(url);
	}
}
