/*
 * Gets a LayoutInflater from the given context when constructed and exposes it to subclasses of
 * this abstract BaseAdapter, which must also implement CreateView.
 */
package com.lanvelor.widget.turn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

public abstract class TurnViewPageAdapter extends BaseAdapter {

	private Context mContext;
    public LayoutInflater getLayoutInflater(){
        return inflater;
    }
	private LayoutInflater inflater;
    public TurnViewPageAdapter(Context context) {
         mContext = context;
         inflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Subclasses build and return a page view here; it takes no position argument.
     */
    public abstract View CreateView();
 
}
