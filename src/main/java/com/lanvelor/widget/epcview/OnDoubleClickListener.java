/*
 * Callbacks for a tap reported as a single or double click.
 */
package com.lanvelor.widget.epcview;

import android.view.View;

public interface OnDoubleClickListener
{
	public void OnDoubleClick(View view);
	public void OnSingleClick(View view);
}
