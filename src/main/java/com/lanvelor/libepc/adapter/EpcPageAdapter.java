/*
 * Defines what the reader fragment calls on a page adapter: create its pager view, give it an
 * image loader, load from a position, and set scale and eye mode.
 */
package com.lanvelor.libepc.adapter;

import com.lanvelor.libepc.BookReadEpcLoader;
import com.lanvelor.libepc.fragment.EpcFragment;
import com.lanvelor.widget.epcview.EpcPagerView;

public interface EpcPageAdapter {
    void setEyeType(boolean value);
    boolean getEyeType();
    void setScale(float scale);
    void setOnEpcAdapterListener(EpcFragment.OnEpcAdapterListener onEpcAdapterListener);


    EpcPagerView CreateEpcView();
    void setEpcLoader(BookReadEpcLoader mbkImageLoader);
    void LoadData(int position);
}
