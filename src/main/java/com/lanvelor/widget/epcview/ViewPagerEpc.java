/*
 * A ViewPager whose touch events go first to a BookTouchHandler, which reports taps back through
 * this class's click methods to a listener set from outside. The pager only pages when the handler
 * declines an event and its mode is NONE. onInterceptTouchEvent records the press position and
 * otherwise defers to ViewPager, and an IllegalArgumentException on either touch path is caught
 * and the event reported as not handled. setScale and setEyeType are forwarded to the handler, and
 * getCurrentView finds the view tagged "epc_Image" in the current page.
 */
package com.lanvelor.widget.epcview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.lanvelor.libepc.adapter.ViewPageAdapter;

public class ViewPagerEpc extends ViewPager implements EpcPagerView,
		OnDoubleClickListener {
	private int _downX, _downY;
	OnDoubleClickListener mOnDoubleClickListener;
	float mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	/**
	 * When true, onInterceptTouchEvent returns false at once, so the pager never takes the gesture
	 * from its children.
	 */
	private boolean isChange = false;

	/**
	 * Both constructors create the handler with this view as its click listener, so onTouchEvent
	 * can use it without a null check.
	 */
	public ViewPagerEpc(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchHandler = new BookTouchHandler(this, context);
		mTouchHandler.setOnDoubleClickListener(this);
	}

	public ViewPagerEpc(Context context) {
		super(context);
		mTouchHandler = new BookTouchHandler(this, context);
		mTouchHandler.setOnDoubleClickListener(this);
	}

	BookTouchHandler mTouchHandler;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// When the handler consumes the event the pager does nothing with it.
			if (mTouchHandler.onTouch(this, event)) {
				return true;
			} else {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_UP:
					if (ChangeView(event))
						return true;
					break;
				}
				// While the handler is in a gesture, the pager neither pages nor consumes the event.
				if (mTouchHandler.mode == BookTouchHandler.NONE) {
					return super.onTouchEvent(event);
				} else {
					return false;
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			if (isChange) {
				return false;
			}
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				_downX = (int) event.getRawX();
				_downY = (int) event.getRawY();
				break;
			}
			return super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * Called on ACTION_UP; returning false lets the up reach the pager.
	 */
	boolean ChangeView(MotionEvent event) {
		return false;
	}

	private void setMargins(View view, int l, int t, int r, int b) {
		// Margins are set only for LinearLayout params, which are then assigned back so the view
		// takes the change.
		if (view.getLayoutParams() instanceof ViewPager.LayoutParams) {
			ViewPager.LayoutParams p = (ViewPager.LayoutParams) view
					.getLayoutParams();
		} else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) view
					.getLayoutParams();
			p.setMargins(l, t, r, b);
			view.setLayoutParams(p);
		}
	}

	@Override
	public View getCurrentView() {
		// The adapter must be a ViewPageAdapter or the cast throws; a page with no view gives
		// null.
		View v = ((ViewPageAdapter) this.getAdapter())
				.getView(this.getCurrentItem());
		if (v != null) {
			return v.findViewWithTag("epc_Image");
		} else {
			return null;
		}
	}

	@Override
	public void addView(View child) {
		super.addView(child);
	}

	@Override
	public void setScale(float scale) {
		mTouchHandler.setScale(scale);
	}

	@Override
	public void setEyeType(boolean type) {
		mTouchHandler.setEyeType(type);
	}

	@Override
	public void setOnDoubleClickListener(OnDoubleClickListener listener) {
		mOnDoubleClickListener = listener;
	}

	@Override
	public void OnSingleClick(View view) {
		if (mOnDoubleClickListener != null)
			mOnDoubleClickListener.OnSingleClick(view);
	}

	@Override
	public float getScale() {
		return 0;
	}

	@Override
	public void OnDoubleClick(View view) {
		if (mOnDoubleClickListener != null)
			mOnDoubleClickListener.OnDoubleClick(view);
	}

	@Override
	public void setOnTouchScaleListener(OnTouchScaleListener listener) {
	}

}
