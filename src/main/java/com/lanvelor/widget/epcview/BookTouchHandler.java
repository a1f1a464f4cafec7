/*
 * Feeds each touch event to a gesture detector for taps and a scale detector for pinches, and
 * keeps a mode field that the caller reads to decide whether the pager may page. A pinch sets ZOOM
 * and scales the pager's current page between 1 and 3. A down on a page scaled above the base
 * mScale sets DRAG, and moves then pan that page. Up or cancel resets mode to NONE and clears the
 * pan once the page is at or below mScale. setScale changes the base scale and resets every page
 * image shown.
 */
package com.lanvelor.widget.epcview;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import com.lanvelor.libepc.view.ImageEpcView;

import java.util.ArrayList;
import java.util.List;

/**
 * Touch handling of a page view: taps go to the OnDoubleClickListener, a pinch zooms the current
 * page and one finger pans it while it is zoomed in. mode is 0 while idle, so the pager may page.
 */
public class BookTouchHandler {
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	public int mode = NONE;

	private final View mView;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private OnDoubleClickListener mOnDoubleClickListener;
	private float mScale = 1f;
	private float mLastX, mLastY;

	public BookTouchHandler(View view, Context context) {
		mView = view;
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mOnDoubleClickListener != null) mOnDoubleClickListener.OnSingleClick(mView);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (mOnDoubleClickListener != null) mOnDoubleClickListener.OnDoubleClick(mView);
				return true;
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				mode = ZOOM;
				return true;
			}

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				View page = currentPage();
				if (page != null) {
					// Clamped to 1..3: a page at 2.8 with factor 1.2 gives 3.36, held at 3; a page
					// at 1 with factor 0.8 gives 0.8, held at 1.
					float s = Math.max(1f, Math.min(3f, page.getScaleX() * detector.getScaleFactor()));
					page.setScaleX(s);
					page.setScaleY(s);
				}
				return true;
			}
		});
	}

	public void setOnDoubleClickListener(OnDoubleClickListener listener) {
		mOnDoubleClickListener = listener;
	}

	/** Handles the event; true when it was a pinch or a pan the pager must not see. */
	public boolean onTouch(View v, MotionEvent event) {
		// Both detectors see the event before the switch, so onScaleBegin can set ZOOM before mode
		// is read below.
		mGestureDetector.onTouchEvent(event);
		mScaleDetector.onTouchEvent(event);
		View page = currentPage();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			// A page at the base scale leaves mode NONE, so the pager gets the swipe.
			if (page != null && page.getScaleX() > mScale) mode = DRAG;
			break;
		case MotionEvent.ACTION_MOVE:
			// A single pointer is required so that a pinch does not also pan.
			if (mode == DRAG && page != null && event.getPointerCount() == 1) {
				page.setTranslationX(page.getTranslationX() + event.getX() - mLastX);
				page.setTranslationY(page.getTranslationY() + event.getY() - mLastY);
			}
			// The last position is updated on every move, so the first drag delta is measured from
			// the previous event rather than a stale one.
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Taken before the reset so that the up ending a pinch or pan is still reported as
			// consumed.
			boolean used = mode != NONE;
			if (page != null && page.getScaleX() <= mScale) {
				page.setTranslationX(0);
				page.setTranslationY(0);
			}
			mode = NONE;
			return used;
		}
		// For down and move events, this is true while a zoom or drag is under way.
		return mode != NONE;
	}

	/** Scales every page image shown now, e.g. from the zoom button. */
	public void setScale(float scale) {
		mScale = scale;
		// Translation is cleared so a pan made at the old scale does not carry over.
		for (ImageEpcView image : pageImages()) {
			image.setScaleX(scale);
			image.setScaleY(scale);
			image.setTranslationX(0);
			image.setTranslationY(0);
		}
	}

	public void setEyeType(boolean type) {
		for (ImageEpcView image : pageImages()) {
			image.setEyeTypeImage(type);
		}
	}

	private View currentPage() {
		return mView instanceof EpcPagerView ? ((EpcPagerView) mView).getCurrentView() : null;
	}

	private List<ImageEpcView> pageImages() {
		List<ImageEpcView> images = new ArrayList<>();
		if (mView instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) mView;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Looks in each child for the view tagged "epc_Image"; children without one are
				// skipped.
				View image = group.getChildAt(i).findViewWithTag("epc_Image");
				if (image instanceof ImageEpcView) images.add((ImageEpcView) image);
			}
		}
		return images;
	}
}
