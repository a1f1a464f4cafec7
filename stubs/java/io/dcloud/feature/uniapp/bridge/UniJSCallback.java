package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app host's JS callback (the host is not served here): invoke hands data
 * back to the JS caller.
 */
public interface UniJSCallback {
	void invoke(Object data);
}
