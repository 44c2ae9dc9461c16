/*
 * Looks up one manifest meta-data value per call through the PackageManager of UserApp.curApp().
 * It returns the caller's default when the key is absent or the lookup fails.
 */
package com.weltaria.common;

import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 应用的常量，写在 AndroidManifest.xml 的 meta-data 里
 */
public class ContantReader {

	public static String getAdsContantValueString(String key, String defValue) {
		try {
			UserApp app = UserApp.curApp();
			Bundle metaData = app.getPackageManager()
					.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
			if (metaData != null && metaData.get(key) != null) {
				// String.valueOf turns numeric or boolean meta-data into text, e.g. an integer 3
				// becomes "3".
				return String.valueOf(metaData.get(key));
			}
		} catch (PackageManager.NameNotFoundException e) {
			UserApp.LogD(UserApp.TAG, "读取常量失败:" + key);
		}
		return defValue;
	}

	public static boolean getAdsContantValueBool(String key, boolean defValue) {
		// Any text other than "true" (any case) parses as false, e.g. "yes" gives false even when
		// defValue is true.
		return Boolean.parseBoolean(getAdsContantValueString(key, String.valueOf(defValue)));
	}
}
