// Stand-in for the billing SDK's PayManager, which is not served here: init is only logged and
// nothing is ever paid.
package com.weltaria.ad;

import android.app.Activity;

import com.weltaria.common.UserApp;

public class PayManager {
	public static final String TAG = "PayManager";
	private static final PayManager instance = new PayManager();

	public static PayManager getInstance() {
		return instance;
	}

	public void init(Activity act) {
		UserApp.LogD(TAG, "init");
	}
}
