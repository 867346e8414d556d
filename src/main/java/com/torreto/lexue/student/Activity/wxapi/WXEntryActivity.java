/*
 * Inherits all WeChat callback handling from WXCallbackActivity, adding nothing.
 */
package com.torreto.lexue.student.Activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
