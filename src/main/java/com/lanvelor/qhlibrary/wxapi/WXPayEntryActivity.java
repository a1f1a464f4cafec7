/*
 * Empty subclass; WeChat payment callback handling comes from AbsWXPayCallbackActivity.
 */
package com.lanvelor.qhlibrary.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
