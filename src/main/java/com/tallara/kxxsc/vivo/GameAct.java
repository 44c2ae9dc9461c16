/*
 * Starts the Cocos2d-x game screen; after a restore it re-initializes ads and payment, and on
 * every create it requests ads and initializes payment.
 */
package com.tallara.kxxsc.vivo;

import android.os.Bundle;

import com.weltaria.ad.AdsManager;
import com.weltaria.ad.PayManager;
import com.weltaria.common.UserApp;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GameAct extends Cocos2dxActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 应用被恢复时，重新初始化广告和支付
		if(UserApp.curApp().isRestored()){
			AdsManager.getInstance().initAds(this);
			PayManager.getInstance().init(this);
		}
		AdsManager.getInstance().startRquestAds(this);	
		PayManager.getInstance().init(GameAct.this);
	}
}
