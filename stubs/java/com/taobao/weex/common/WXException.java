package com.taobao.weex.common;

/**
 * Stand-in for the uni-app host SDK (not served here): the checked exception its registration
 * calls throw.
 */
public class WXException extends Exception {
	public WXException(String message) {
		super(message);
	}
}
