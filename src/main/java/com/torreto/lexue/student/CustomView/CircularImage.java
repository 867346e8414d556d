package com.torreto.lexue.student.CustomView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its image cut to a circle (used for avatars). The image is drawn as usual,
 * following the scale type, and everything outside the largest circle that fits inside the padding
 * is cleared. Works with any drawable, so Glide placeholders and transitions are round too.
 */
public class CircularImage extends ImageView {
	private Bitmap mask;
	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public CircularImage(Context context) {
		super(context);
		init();
	}

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircularImage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (getDrawable() == null || w == 0 || h == 0) {
			return;
		}
		int saveCount = canvas.saveLayer(0, 0, w, h, null);
		super.onDraw(canvas);
		canvas.drawBitmap(getMask(w, h), 0, 0, maskPaint);
		canvas.restoreToCount(saveCount);
	}

	/**
	 * An opaque circle on a transparent bitmap of the view's size, made again when the size
	 * changes.
	 */
	private Bitmap getMask(int w, int h) {
		if (mask == null || mask.getWidth() != w || mask.getHeight() != h) {
			mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(mask);
			Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
			int left = getPaddingLeft();
			int top = getPaddingTop();
			int cw = w - left - getPaddingRight();
			int ch = h - top - getPaddingBottom();
			float radius = Math.min(cw, ch) / 2f;
			c.drawCircle(left + cw / 2f, top + ch / 2f, radius, p);
		}
		return mask;
	}
}
