package io.dcloud.feature.uniapp;

import android.app.Application;

/**
 * Stand-in for the uni-app host SDK (not served here): the hook the host calls when the app
 * process, or one of its sub-processes, starts.
 */
public interface UniAppHookProxy {
	void onCreate(Application application);

	void onSubProcessCreate(Application application);
}
