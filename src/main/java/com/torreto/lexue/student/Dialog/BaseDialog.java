package com.torreto.lexue.student.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog without title whose content is one inflated layout on a transparent window.
 * dismiss() may be called from any thread; Dialog posts it to its own looper.
 */
public class BaseDialog extends Dialog {

    private final Activity activity;

    private final View view;

    public BaseDialog(Activity context, int layoutResId) {
        super(context);
        activity = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = LayoutInflater.from(context).inflate(layoutResId, null);
        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Makes the dialog as wide as ratio times the screen width.
     */
    public void setWidthRatio(float ratio) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (metrics.widthPixels * ratio);
        getWindow().setAttributes(lp);
    }

    /**
     * The root of the inflated layout.
     */
    public View getView() {
        return view;
    }
}
