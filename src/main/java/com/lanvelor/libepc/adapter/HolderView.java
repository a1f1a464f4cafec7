/*
 * Holds the root, image and page-number text of one image item, filled by the fragment listener
 * and read in getView.
 */
package com.lanvelor.libepc.adapter;

import android.view.View;
import android.widget.TextView;

import com.lanvelor.libepc.view.ImageEpcView;

/**************
 *
 * 存放控件的类  ，优化getView方法，减少findViewById
 *
 ******************************/
public  class  HolderView{
    public View root;
    public ImageEpcView img=null;   //小图
    public TextView txt;

}
