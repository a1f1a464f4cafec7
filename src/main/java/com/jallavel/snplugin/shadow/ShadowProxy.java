/*
 * Registers ShadowVContainer as the uni-app component "sn-shadow-view" when the app is created,
 * and prints a registration failure rather than throwing it; creating a sub-process does nothing.
 */
package com.jallavel.snplugin.shadow;

import android.app.Application;

import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;

public class ShadowProxy implements UniAppHookProxy {
    @Override
    public void onCreate(Application application) {
        try {
            UniSDKEngine.registerUniVContainer("sn-shadow-view", ShadowVContainer.class);
        } catch (WXException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSubProcessCreate(Application application) {
    }
}
