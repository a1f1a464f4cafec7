package io.dcloud.feature.oauth.weixin;

import android.app.Activity;

/**
 * Stand-in for the uni-app host's WeChat sign-in callback activity. Sign-in is not rebuilt here:
 * this plain activity only lets WXEntryActivity exist and start.
 */
public class AbsWXCallbackActivity extends Activity {
}
