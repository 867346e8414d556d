/*
 * Shows a waiting dialog whose image spins without end, and offers the same spin as static helpers
 * for any view.
 */
package com.torreto.lexue.student.Dialog;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.torreto.lexue.student.R;

public class WaitingDialog extends BaseDialog {
    private static final int DEFAULT_ROTATE_DURATION = 1200;

    private ImageView imageProgress;

    public WaitingDialog(Activity context) {
        super(context, R.layout.dialog_waiting);

        setWidthRatio(0.75f);

        imageProgress = (ImageView) getView().findViewById(R.id.imageDialogWaiting);
        // The spin starts in the constructor, before the dialog is shown, so it is already running
        // when the dialog appears.
        startRotate(imageProgress);

        super.setCancelable(true);
    }

    public static void startRotate(View view) {
        startRotate(view, true);
    }

    public static void startRotate(
            View view, boolean clockwise) {
        float fromDegrees = 0;
        float toDegrees = 360;

        // Counter-clockwise only swaps the ends, running from 360 down to 0 degrees.
        if (!clockwise) {
            fromDegrees = 360;
            toDegrees = 0;
        }

        RotateAnimation animation = makeRotate(
                fromDegrees, toDegrees, DEFAULT_ROTATE_DURATION, Animation.INFINITE);

        view.startAnimation(animation);
    }

    private static RotateAnimation makeRotate(
            float fromDegrees, float toDegrees, int duration, int repeatCount) {
        // RELATIVE_TO_SELF with 0.5f puts the pivot at the view's center, so the view turns in
        // place. The linear interpolator keeps the speed constant, so each 1200 ms turn runs into
        // the next without slowing.
        RotateAnimation animation = new RotateAnimation(
                fromDegrees, toDegrees,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setDuration(duration);
        animation.setRepeatCount(repeatCount);

        animation.setInterpolator(new LinearInterpolator());

        return animation;
    }

}
