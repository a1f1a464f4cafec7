/*
 * Saves and reads string settings in the app-private preferences file "readSetting", shared by
 * every caller. getSetting returns defValue when the key is absent.
 */
package com.lanvelor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedSetting {
    /**
     * A key name for the EPC save path, kept as a public static field.
     */
    public static String P_SAVE_EPC_PATH = "saveEpcPath";// 保存EPC路径。

    final static String SETING_NAME = "readSetting";

    public static void saveSetting(Context context, String key, String value) {
        SharedPreferences sp = context.getSharedPreferences(SETING_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes to disk before returning; its true or false result is not checked.
        editor.commit();
    }

    public static String getSetting(Context context, String key, String defValue) {
        SharedPreferences sp = context.getSharedPreferences(SETING_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, defValue);
    }

}
