/*
 * Shows text messages through one Toast that is created on first use and then reused, so a new
 * message replaces the current toast's text instead of queuing another.
 */
package com.torreto.lexue.student.Application;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.torreto.lexue.student.R;

//Toast 消息提示
public class AppToast {
    private static final int DURATION = 2500;

    private static Toast _toast;

    public static synchronized void show(final String content, int delay) {
        // new Handler() binds to the calling thread's Looper, so the caller must be on a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                show(content);
            }
        }, delay);
    }

    public static synchronized void show(final String content) {
        // Pads the text with a space on each side, so "Saved" becomes " Saved ".
        String text = String.format(" %1$s ", content);

        if (_toast == null) {
            _toast = Toast.makeText(Ap.getContext(),
                    text, Toast.LENGTH_LONG);

            View view = _toast.getView();
            if (view != null) { // a text toast has no view of its own from Android 11 (target 30) on
                view.setBackgroundResource(R.drawable.public_toast_black);
                _toast.setView(view);
            }
        } else {
            _toast.setText(text);
            _toast.setDuration(Toast.LENGTH_LONG);
        }
        _toast.show();
    }
}
