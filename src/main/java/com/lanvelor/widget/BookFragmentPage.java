/*
 * A ViewPager whose touch paging is off by default: while noScroll is true it neither intercepts
 * nor handles touches, so pages change only from code.
 */
package com.lanvelor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class BookFragmentPage extends androidx.viewpager.widget.ViewPager {
	// true 时禁止滑动
	private boolean noScroll = true;

	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	public BookFragmentPage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public BookFragmentPage(Context context) {
		super(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false leaves the gesture unconsumed, so it goes back to the parent views.
		if (noScroll){return false;}
		return super.onTouchEvent(ev);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Exceptions thrown by the base pointer handling are swallowed and reported as no
		// intercept.
		try{
			if (noScroll) {return false;}
			return super.onInterceptTouchEvent(ev);
		}catch(IllegalArgumentException iae){
			return false;
		}
	}

	public boolean isNoScroll() {
		return noScroll;
	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}

	public interface OnWebViewTouchListener {
	}

	/**
	 * Reporting every child as scrollable makes the base drag check leave horizontal drags to the
	 * children.
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		return true;
	}
}
