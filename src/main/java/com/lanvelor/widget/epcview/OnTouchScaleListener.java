package com.lanvelor.widget.epcview;

import android.view.View;

/**
 * state 0 means a pinch ended below scale 1, state 1 that one ended above it.
 */
public interface OnTouchScaleListener
{
	public void  onTouchScale(int state ,View view);
}
