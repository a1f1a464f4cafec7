package com.lanvelor.widget.epcview;

import android.view.View;

/**
 * state 0 means a pinch ended below scale 1.
 */
public interface OnTouchScaleListener
{
	public void  onTouchScale(int state ,View view);
}
