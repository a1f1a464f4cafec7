/*
 * Empty subclass; WeChat sign-in callback handling comes from AbsWXCallbackActivity.
 */
package com.lanvelor.qhlibrary.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
