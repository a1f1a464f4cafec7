package com.lanvelor.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.lang.reflect.Method;

/**
 * Base directories for the book files.
 */
public class sdCard {

	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * The first storage volume, looked up through the hidden StorageManager.getVolumePaths; the
	 * external storage directory when that is not available.
	 */
	public static String getpath_reflect(Context context) {
		try {
			StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
			Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
			String[] paths = (String[]) getVolumePaths.invoke(sm);
			if (paths != null && paths.length > 0) {
				return paths[0];
			}
		} catch (Exception e) {
		}
		return getSdCardPath();
	}
}
