/*
 * Callbacks the page adapter uses to build the buy page, the end page, and the image-page holder
 * for a 1-based page number.
 */
package com.lanvelor.libepc.fragment;

import android.view.View;

import com.lanvelor.libepc.adapter.EpcPageAdapter;
import com.lanvelor.libepc.adapter.HolderView;

/**
 * 绘制事件
 */
public interface onEpcFragmentListener {
    View getReadBuyPage(View viewGroup, EpcPageAdapter _adapter);
    View getReadEndPage(View viewGroup, EpcPageAdapter _adapter);
    HolderView getReadImagePage(View viewGroup, EpcPageAdapter _adapter,int pageNumber);
}
