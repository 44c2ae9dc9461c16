// Stand-in for the channel SDK's account login (PayManagerTemplate), which is not served here:
// there is no account service, so every login fails.
package com.weltaria.ad;

import com.weltaria.common.login.LoginDelegate;

public class PayManagerTemplate {
	private static final PayManagerTemplate instance = new PayManagerTemplate();

	public static PayManagerTemplate getInstance() {
		return instance;
	}

	public void thirdUserLogin(LoginDelegate delegate) {
		delegate.onLoginFailed(-1, "渠道登录服务不可用");
	}
}
