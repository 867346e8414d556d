// Stand-in for the share SDK's platform list (com.umeng.socialize.bean.SHARE_MEDIA), which no
// registry serves. Only the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ,
	WEIXIN,
	WEIXIN_CIRCLE
}
