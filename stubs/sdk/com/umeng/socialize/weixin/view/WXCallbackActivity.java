// Stand-in for the share SDK's WeChat callback screen
// (com.umeng.socialize.weixin.view.WXCallbackActivity), which no registry serves. A plain Activity.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
