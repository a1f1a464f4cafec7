package io.dcloud.feature.payment.weixin;

import android.app.Activity;

/**
 * Stand-in for the uni-app host's WeChat payment callback activity. Payment is not rebuilt here:
 * this plain activity only lets WXPayEntryActivity exist and start.
 */
public class AbsWXPayCallbackActivity extends Activity {
}
