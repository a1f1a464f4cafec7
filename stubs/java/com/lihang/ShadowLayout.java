package com.lihang;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.Arrays;

/**
 * Stand-in for the com.lihang ShadowLayout library (not served here), written from its callers:
 * a FrameLayout that draws a blurred shadow and a rounded background under its children and a
 * stroke over them. Its padding leaves room for the shadow: on each side the limit, plus the
 * offset when the shadow moves that way or less it when it moves away. A hidden side gets no
 * padding, so the shape reaches that edge and its shadow falls outside the view.
 */
public class ShadowLayout extends FrameLayout {
	private final Paint mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	// x and y radius of each corner: left top, right top, right bottom, left bottom
	private final float[] mRadii = new float[8];
	private final RectF mRect = new RectF();
	private final Path mPath = new Path();
	private int mLimit, mStrokeWidth;
	private float mOffsetX, mOffsetY;
	private boolean mHiddenTop, mHiddenRight, mHiddenBottom, mHiddenLeft;

	public ShadowLayout(Context context) {
		this(context, null);
	}

	public ShadowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// BlurMaskFilter is drawn by software canvases only before Android 9
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		setWillNotDraw(false);
		mShadowPaint.setColor(0xFF888888);
		mBackgroundPaint.setColor(Color.WHITE);
		mStrokePaint.setStyle(Paint.Style.STROKE);
	}

	public void setLayoutBackground(int color) {
		mBackgroundPaint.setColor(color);
		invalidate();
	}

	public void setStrokeWidth(int width) {
		mStrokeWidth = width;
		// drawn clipped to the shape, so only the inner half shows
		mStrokePaint.setStrokeWidth(2 * width);
		invalidate();
	}

	public void setStrokeColor(int color) {
		mStrokePaint.setColor(color);
		invalidate();
	}

	public void setShadowColor(int color) {
		mShadowPaint.setColor(color);
		invalidate();
	}

	public void setShadowLimit(int limit) {
		mLimit = limit;
		mShadowPaint.setMaskFilter(limit > 0 ? new BlurMaskFilter(limit, BlurMaskFilter.Blur.NORMAL) : null);
		updatePadding();
	}

	public void setShadowOffsetX(float offsetX) {
		mOffsetX = offsetX;
		updatePadding();
	}

	public void setShadowOffsetY(float offsetY) {
		mOffsetY = offsetY;
		updatePadding();
	}

	public void setCornerRadius(int radius) {
		Arrays.fill(mRadii, radius);
		invalidate();
	}

	public void setSpecialCorner(int leftTop, int rightTop, int leftBottom, int rightBottom) {
		int[] corners = {leftTop, rightTop, rightBottom, leftBottom};
		for (int i = 0; i < 8; i++) {
			mRadii[i] = corners[i / 2];
		}
		invalidate();
	}

	public void setShadowHidden(boolean hidden) {
		mHiddenTop = mHiddenRight = mHiddenBottom = mHiddenLeft = hidden;
		updatePadding();
	}

	public void setShadowHiddenTop(boolean hidden) {
		mHiddenTop = hidden;
		updatePadding();
	}

	public void setShadowHiddenRight(boolean hidden) {
		mHiddenRight = hidden;
		updatePadding();
	}

	public void setShadowHiddenBottom(boolean hidden) {
		mHiddenBottom = hidden;
		updatePadding();
	}

	public void setShadowHiddenLeft(boolean hidden) {
		mHiddenLeft = hidden;
		updatePadding();
	}

	public int getLeftPadding() {
		return getPaddingLeft();
	}

	public int getTopPadding() {
		return getPaddingTop();
	}

	public int getRightPadding() {
		return getPaddingRight();
	}

	public int getBottomPadding() {
		return getPaddingBottom();
	}

	private void updatePadding() {
		setPadding(room(mHiddenLeft, -mOffsetX), room(mHiddenTop, -mOffsetY),
				room(mHiddenRight, mOffsetX), room(mHiddenBottom, mOffsetY));
		invalidate();
	}

	private int room(boolean hidden, float offset) {
		return hidden ? 0 : Math.max(0, Math.round(mLimit + offset));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		mPath.reset();
		mPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
		if (!(mHiddenTop && mHiddenRight && mHiddenBottom && mHiddenLeft)) {
			canvas.save();
			canvas.translate(mOffsetX, mOffsetY);
			canvas.drawPath(mPath, mShadowPaint);
			canvas.restore();
		}
		canvas.drawPath(mPath, mBackgroundPaint);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mStrokeWidth > 0) {
			canvas.save();
			canvas.clipPath(mPath);
			canvas.drawPath(mPath, mStrokePaint);
			canvas.restore();
		}
	}
}
