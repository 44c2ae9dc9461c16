/*
 * Subclasses decide what comes next by implementing initSuccess and initFail; each launch calls
 * exactly one of them.
 */
package com.weltaria.game;

import android.app.Activity;
import android.os.Bundle;

import com.weltaria.ad.AdsManager;
import com.weltaria.ad.PayManager;
import com.weltaria.common.UserApp;

/**
 * 启动界面：初始化广告和支付，成功后 initSuccess()，出错时 initFail()
 */
public abstract class WelcomeGameAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean success;
		try {
			AdsManager.getInstance().initAds(this);
			// If initAds throws, the payment init is skipped and the failure path runs.
			PayManager.getInstance().init(this);
			success = true;
		} catch (Exception e) {
			UserApp.LogD(UserApp.TAG, "初始化失败:" + e.getMessage());
			success = false;
		}
		// Cleared before either callback and on both outcomes, so isRestored reports false once
		// this screen has run.
		UserApp.curApp().setRestored(false);
		if (success) {
			initSuccess();
		} else {
			initFail();
		}
	}

	public abstract void initSuccess();

	public abstract void initFail();
}
