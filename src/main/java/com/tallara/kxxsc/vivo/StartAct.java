/*
 * Welcome screen whose init callbacks both open GameAct; on failure it does so only if this
 * activity is not already finishing.
 */
package com.tallara.kxxsc.vivo;

import com.weltaria.common.UserApp;
import com.weltaria.game.WelcomeGameAct;

public class StartAct extends WelcomeGameAct {

	@Override
	public void initSuccess() {
		UserApp.startActivity(this, GameAct.class, true, null);
	}

	@Override
	public void initFail() {
		if (isFinishing() == false) {
			UserApp.startActivity(StartAct.this, GameAct.class, true, null);

		}
	}

}
