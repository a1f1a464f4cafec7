/*
 * Shows one spread view from a TurnViewPageAdapter at a time and turns spreads by fling rather
 * than by scrolling. setAdapter, flings and outside callers all go through setCurrentItem. It
 * swaps the child only when the adapter hands back a different view, reapplies mScale and reports
 * the item to the page-change listener. The scale detector only multiplies up the pinch factor, so
 * a pinch never zooms this view; when it ends, the touch-scale listener hears of it if the total
 * grew. Spreads are sized MATCH_PARENT until setSize gives a size.
 */
package com.lanvelor.widget.turn;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.lanvelor.widget.epcview.EpcPagerView;
import com.lanvelor.widget.epcview.OnDoubleClickListener;
import com.lanvelor.widget.epcview.OnTouchScaleListener;

/**
 * Pager of two-page spreads: shows the adapter's view for the current spread, a horizontal swipe
 * goes to the next or previous one, taps go to the OnDoubleClickListener, and a pinch out tells
 * the OnTouchScaleListener (state 1).
 */
public class TurnViewPage extends FrameLayout implements EpcPagerView {
	private TurnViewPageAdapter mAdapter;
	private View mSpread;
	private int mCurrent = 0;
	private int mWidth = LayoutParams.MATCH_PARENT, mHeight = LayoutParams.MATCH_PARENT;
	private float mScale = 1f, mPinch = 1f;
	private ViewPager.OnPageChangeListener mOnPageChangeListener;
	private OnDoubleClickListener mOnDoubleClickListener;
	private OnTouchScaleListener mOnTouchScaleListener;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	public TurnViewPage(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mOnDoubleClickListener != null) mOnDoubleClickListener.OnSingleClick(TurnViewPage.this);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mOnDoubleClickListener != null) mOnDoubleClickListener.OnDoubleClick(TurnViewPage.this);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Ignored during a pinch or when mostly vertical. A leftward fling (negative
				// velocity) goes forward, so spread 3 becomes 4; out-of-range targets are dropped
				// by setCurrentItem.
				if (e1 == null || mScaleDetector.isInProgress() || Math.abs(velocityX) < Math.abs(velocityY)) return false;
				setCurrentItem(mCurrent + (velocityX < 0 ? 1 : -1));
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				// Reset per pinch so the product covers only this gesture: factors 1.1 then 1.2
				// give 1.32, above 1, so onScaleEnd fires state 1.
				mPinch = 1f;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mPinch *= detector.getScaleFactor();
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				if (mPinch > 1f && mOnTouchScaleListener != null) mOnTouchScaleListener.onTouchScale(1, TurnViewPage.this);
			}
		});
	}

	/** Shows the adapter from the given spread on */
	public void setAdapter(TurnViewPageAdapter adapter, int spread) {
		mAdapter = adapter;
		mSpread = null;
		// Without -1, the item == mCurrent guard would skip setAdapter(adapter, 0), since mCurrent
		// starts at 0; mSpread is nulled so the first view is always added.
		mCurrent = -1;
		setCurrentItem(spread);
	}

	/** Size of one spread */
	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
		// The shown spread is resized now; later spreads take the size when they are added.
		if (mSpread != null) mSpread.setLayoutParams(new LayoutParams(mWidth, mHeight));
	}

	@Override
	public int getCurrentItem() {
		// Hides the -1 that setAdapter leaves when no spread could be shown, for example with an
		// empty adapter.
		return Math.max(mCurrent, 0);
	}

	@Override
	public void setCurrentItem(int item) {
		// Does nothing with no adapter, an out-of-range item or the current item, so the listener
		// never hears the same item twice in a row.
		if (mAdapter == null || item < 0 || item >= mAdapter.getCount() || item == mCurrent) return;
		mCurrent = item;
		// convertView is null, so the adapter decides whether to reuse a view; if it returns the
		// shown view, the child is kept.
		View spread = mAdapter.getView(item, null, this);
		if (spread != mSpread) {
			// The old spread is removed first, so only one child is ever present.
			super.removeAllViews();
			mSpread = spread;
			addView(spread, new LayoutParams(mWidth, mHeight));
		}
		// Reapplied because a new or reused view may not carry the current scale.
		mSpread.setScaleX(mScale);
		mSpread.setScaleY(mScale);
		if (mOnPageChangeListener != null) mOnPageChangeListener.onPageSelected(item);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consumes, so this view keeps getting the rest of each gesture for both detectors.
		return true;
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mOnPageChangeListener = listener;
	}

	@Override
	public void setOnDoubleClickListener(OnDoubleClickListener listener) {
		mOnDoubleClickListener = listener;
	}

	@Override
	public void setOnTouchScaleListener(OnTouchScaleListener listener) {
		mOnTouchScaleListener = listener;
	}

	@Override
	public float getScale() {
		return mScale;
	}

	@Override
	public void setScale(float scale) {
		mScale = scale;
		if (mSpread != null) {
			mSpread.setScaleX(scale);
			mSpread.setScaleY(scale);
		}
	}

	@Override
	public void setEyeType(boolean type) {
	}

	@Override
	public View getCurrentView() {
		return mSpread;
	}
}
