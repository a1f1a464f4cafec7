package com.lanvelor.widget.epcview;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * What EpcFragment and the adapters need of a page view: ViewPagerEpc (horizontal pager),
 * GridViewPager (vertical list) and TurnViewPage (two-page spreads).
 */
public interface EpcPagerView {
	int getCurrentItem();

	void setCurrentItem(int item);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	void setOnDoubleClickListener(OnDoubleClickListener listener);

	void setOnTouchScaleListener(OnTouchScaleListener listener);

	float getScale();

	void setScale(float scale);

	void setEyeType(boolean type);

	/** The current page's image view, or null */
	View getCurrentView();

	void addView(View child);

	void removeAllViews();
}
