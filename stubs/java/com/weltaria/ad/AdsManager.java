// Stand-in for the ad SDK's AdsManager, which is not served here: no ads are requested or shown,
// each call is only logged.
package com.weltaria.ad;

import android.app.Activity;

import com.weltaria.common.UserApp;

public class AdsManager {
	public static final String TAG = "AdsManager";
	private static final AdsManager instance = new AdsManager();

	public static AdsManager getInstance() {
		return instance;
	}

	public void initAds(Activity act) {
		UserApp.LogD(TAG, "initAds");
	}

	public void startRquestAds(Activity act) {
		UserApp.LogD(TAG, "startRquestAds");
	}
}
