package com.torreto.lexue.student.Activity;

import android.app.Activity;

/**
 * Common superclass of the app's screens. It adds nothing to onCreate, so a subclass may still
 * call requestWindowFeature after super.onCreate and read its extras before it.
 */
public class BaseActivity extends Activity {
}
