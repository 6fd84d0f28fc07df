/*
 * getEffect turns each child's distance from the centre into a value from -1 to 1, and that value
 * drives two paths. getChildStaticTransformation blends alpha, rotation and scale, and drawChild
 * blends saturation through a colour-filtered layer. The setters only store parameters, which take
 * effect on the next layout or draw. The defaults (saturation and scale 1, rotation 0) leave items
 * unchanged apart from alpha.
 */
package com.mivofen.lunarcalendar.view.coverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * Gallery whose items fade, lose colour, shrink and turn the further they are from the centre.
 * Each effect grows linearly with the distance and is full at the action distance and beyond.
 * Gallery turns static transformations on itself, so getChildStaticTransformation is used.
 */
public class FancyCoverFlow extends Gallery {

	/**
	 * No initializer: Gallery's constructor already sets it through setUnselectedAlpha, and an
	 * initializer would run after that and overwrite it.
	 */
	private float mUnselectedAlpha;
	private float mUnselectedSaturation = 1.0f;
	private float mUnselectedScale = 1.0f;
	private int mMaxRotation = 0;
	private float mScaleDownGravity = 0.5f;
	private int mActionDistance = Integer.MAX_VALUE;

	private final Camera mCamera = new Camera();
	private final ColorMatrix mColorMatrix = new ColorMatrix();
	private final Paint mPaint = new Paint();

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Alpha of an item at the action distance or beyond; the centred item keeps 1.
	 */
	@Override
	public void setUnselectedAlpha(float unselectedAlpha) {
		super.setUnselectedAlpha(unselectedAlpha);
		mUnselectedAlpha = unselectedAlpha;
	}

	/**
	 * 0 is grey, 1 is the item's own colours.
	 */
	public void setUnselectedSaturation(float unselectedSaturation) {
		mUnselectedSaturation = unselectedSaturation;
	}

	public void setUnselectedScale(float unselectedScale) {
		mUnselectedScale = unselectedScale;
	}

	/**
	 * Degrees around the vertical axis; side items turn toward the centre.
	 */
	public void setMaxRotation(int maxRotation) {
		mMaxRotation = maxRotation;
	}

	/**
	 * Where a shrunk item stays anchored: 0 is its top edge, 0.5 its centre, 1 its bottom edge.
	 */
	public void setScaleDownGravity(float scaleDownGravity) {
		mScaleDownGravity = scaleDownGravity;
	}

	/**
	 * Distance in pixels from the centre at which the effects are full. Integer.MAX_VALUE means
	 * half the width of this view, so items at its edges are fully affected.
	 */
	public void setActionDistance(int actionDistance) {
		mActionDistance = actionDistance;
	}

	/**
	 * Signed share of the action distance between the child's centre and this view's centre:
	 * -1 at the left and 1 at the right, clamped.
	 */
	private float getEffect(View child) {
		// The centre of the content area between paddings; width 1000 with no padding gives 500.
		int centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
		int distance = mActionDistance == Integer.MAX_VALUE ? getWidth() / 2 : mActionDistance;
		// This guards the division when the distance is not positive or the view is not laid out
		// yet (width 0); nothing is then transformed.
		if (distance <= 0) {
			return 0;
		}
		// A child centre of 800, a view centre of 500 and a distance of 500 give 0.6, and a child
		// 900 px off is clamped to 1.
		float effect = (child.getLeft() + child.getWidth() / 2 - centre) / (float) distance;
		return Math.max(-1f, Math.min(1f, effect));
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		float effect = getEffect(child);
		float amount = Math.abs(effect);

		// clear resets the reused Transformation, and TYPE_BOTH makes both the alpha and the
		// matrix apply.
		t.clear();
		t.setTransformationType(Transformation.TYPE_BOTH);
		// With unselected alpha 0.4 and effect 0.5, alpha is 1 - 0.5 * 0.6 = 0.7.
		t.setAlpha(1 - amount * (1 - mUnselectedAlpha));

		float width = child.getWidth();
		float height = child.getHeight();
		Matrix matrix = t.getMatrix();
		// save and restore keep the shared Camera unrotated between children.
		mCamera.save();
		// Effect 0.5 with a maximum of 40 gives -20 degrees, and effect -0.5 gives +20.
		mCamera.rotateY(-effect * mMaxRotation);
		mCamera.getMatrix(matrix);
		mCamera.restore();
		// Camera rotates about the origin, so the child's centre is moved to the origin first and
		// back after, which turns the child about its own centre.
		matrix.preTranslate(-width / 2, -height / 2);
		matrix.postTranslate(width / 2, height / 2);

		float scale = 1 - amount * (1 - mUnselectedScale);
		// The scale pivots on the horizontal centre and at mScaleDownGravity of the height;
		// unselected scale 0.5 at effect 1 gives half size.
		matrix.postScale(scale, scale, width / 2, height * mScaleDownGravity);
		// Returning true tells Gallery to apply the transformation.
		return true;
	}

	/**
	 * Desaturation cannot be a Transformation, so the child is drawn through a colour-filtered
	 * layer.
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		float saturation = 1 - Math.abs(getEffect(child)) * (1 - mUnselectedSaturation);
		// At full saturation the offscreen layer is skipped, and the child is drawn directly.
		if (saturation >= 1f) {
			return super.drawChild(canvas, child, drawingTime);
		}
		mColorMatrix.setSaturation(saturation);
		// A new filter is set each call, because the matrix has just changed.
		mPaint.setColorFilter(new ColorMatrixColorFilter(mColorMatrix));
		// saveLayer with this paint applies its colour filter to everything drawn until
		// restoreToCount.
		int count = canvas.saveLayer(null, mPaint);
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(count);
		return more;
	}
}
