/*
 * Returns the PolicyUrl manifest constant, or an empty string when it is unset.
 */
package com.weltaria.game;

import android.content.Context;

import com.weltaria.common.ContantReader;

public class GameActHelper {

	/** 用户协议的地址 */
	public static String getPolicyUrl(Context ctx) {
		return ContantReader.getAdsContantValueString("PolicyUrl", "");
	}
}
