/*
 * Draws the image as usual, then a red X over its top-right corner, sized to a fifth of the view's
 * width.
 */
package com.mivofen.lunarcalendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

/**
 * A chosen photo; the cross in its corner tells that a tap removes it.
 */
public class RemovableImageView extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RemovableImageView(Context context) {
		super(context);
		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(4);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super is called first so that the cross is painted on top of the image.
		super.onDraw(canvas);
		int size = getWidth() / 5;
		int right = getWidth();
		// The two diagonals of a square whose side is width / 5; a 200 px view gets a 40 px cross.
		canvas.drawLine(right - size, 0, right, size, mPaint);
		canvas.drawLine(right, 0, right - size, size, mPaint);
	}
}
