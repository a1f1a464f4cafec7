package io.dcloud.feature.uniapp.common;

import android.content.Intent;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * Stand-in for the uni-app host's module base class (the host is not served here): the host sets
 * mUniSDKInstance before it calls a JS method and hands activity results on to the module.
 */
public abstract class UniModule {
	public UniSDKInstance mUniSDKInstance;

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
