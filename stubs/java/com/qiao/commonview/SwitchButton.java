package com.qiao.commonview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the commonview SwitchButton (not served): a toggle drawn as a rounded track with a
 * round thumb; a tap flips it and tells the OnToggleChanged listener.
 */
public class SwitchButton extends View {
	public interface OnToggleChanged {
		void onToggle(boolean on);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mOn;
	private OnToggleChanged mListener;

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(v -> {
			mOn = !mOn;
			invalidate();
			if (mListener != null) {
				mListener.onToggle(mOn);
			}
		});
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		mListener = listener;
	}

	/** Switches on without telling the listener; animate is ignored. */
	public void setToggleOn(boolean animate) {
		mOn = true;
		invalidate();
	}

	public void setToggleOff(boolean animate) {
		mOn = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight(), w = getWidth(), r = h / 2;
		mPaint.setColor(mOn ? Color.parseColor("#4CD964") : Color.parseColor("#BBBBBB"));
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, mPaint);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(mOn ? w - r : r, r, r - 3, mPaint);
	}
}
