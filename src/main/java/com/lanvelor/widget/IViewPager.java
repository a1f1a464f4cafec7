/*
 * Declares methods that match View and ViewPager ones, such as addView, setCurrentItem and
 * setOnPageChangeListener, along with extra setters and a scale value, so callers need not depend
 * on a concrete pager class.
 */
package com.lanvelor.widget;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.lanvelor.epc.epcModel;
import com.lanvelor.view.IBookReadView;

public interface IViewPager {
    void addView(View view);

    View getChildAt(int i);

    int getChildCount();

    void removeAllViews();

    void setOnTouchListener(View.OnTouchListener onTouchListener);

    void setBID(String bid);

    void setCut(epcModel epcModel);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener);

    void setEnabled(boolean b);

    void setEyeType(boolean b);

    void setCurrentItem(int index);

    int getCurrentItem();
    void removeView(View view);

    void setVisibility(int visible);

    void setBookReadView(IBookReadView bookReadView);

    /**
     * A single no-argument callback, stored and read back through setPageChange and getPageChange.
     */
    public interface IpageChange{
        public void change();
    }
    public  void setPageChange(IpageChange pageChange);
    public IpageChange getPageChange();
    public float getScale();
    public void setScale(float s);
    public void setScale();

}
