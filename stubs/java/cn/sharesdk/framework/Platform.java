// Stand-in for ShareSDK, which is not served here: a sign-in platform. The sign-in services cannot be
// reached, so nothing is ever authorized and showUser answers its listener with an error.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

public class Platform {
	public static final int ACTION_USER_INFOR = 8;

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public PlatformDb getDb() {
		return db;
	}

	/**
	 * Always false, unlike ShareSDK, which checks for a stored valid authorization.
	 */
	public boolean isAuthValid() {
		return false;
	}

	public void removeAccount(boolean removeCookie) {
	}

	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Answers on the main thread, so a listener set right after this call still hears it. */
	public void showUser(String account) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onError(Platform.this, ACTION_USER_INFOR, new Throwable(name + " sign-in is not available"));
				}
			}
		});
	}
}
