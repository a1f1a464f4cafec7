package io.dcloud.feature.uniapp;

import android.content.Context;

/**
 * Stand-in for the uni-app host's SDK instance (the host is not served here): it hands its
 * Context to modules and components.
 */
public class UniSDKInstance {
	private final Context mContext;

	public UniSDKInstance(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}
}
