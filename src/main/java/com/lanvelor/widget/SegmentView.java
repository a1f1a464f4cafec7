package com.lanvelor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of segments, its children: a tap selects one and tells the OnIndexChangedListener.
 */
public class SegmentView extends LinearLayout {
	public interface OnIndexChangedListener {
		void onChanged(SegmentView view, int index);
	}

	private OnIndexChangedListener mListener;

	public SegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		for (int i = 0; i < getChildCount(); i++) {
			final int index = i;
			getChildAt(i).setOnClickListener(v -> {
				setIndex(index);
				if (mListener != null) mListener.onChanged(this, index);
			});
		}
	}

	/** Selects a segment without telling the listener */
	public void setIndex(int index) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
	}

	public void setOnIndexChangedListener(OnIndexChangedListener listener) {
		mListener = listener;
	}
}
