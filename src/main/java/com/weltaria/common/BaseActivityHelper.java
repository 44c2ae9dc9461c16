/*
 * Static helpers with no shared state: the network type through the current UserApp's
 * ConnectivityManager, the display cutout mode and screen size of an Activity, and shutting down
 * the app's thread pool. The network and shutdown helpers need UserApp.onCreate to have run,
 * because they go through UserApp.curApp().
 */
package com.weltaria.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class BaseActivityHelper {

	/** 当前网络："wifi"、"mobile"，没有网络时 "none" */
	public static String getNetworkTypeStatic() {
		ConnectivityManager cm = (ConnectivityManager) UserApp.curApp().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service is treated like having no active network, so both cases return "none".
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	/** 刘海屏下窗口的布局方式，mode 为 WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_* */
	public static void setDisplayCutoutMode(Activity act, int mode) {
		// layoutInDisplayCutoutMode exists only from API 28, so older devices skip the call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			WindowManager.LayoutParams lp = act.getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = mode;
			act.getWindow().setAttributes(lp);
		}
	}

	private static DisplayMetrics getDisplayMetrics(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	public static int getScreenWidth(Activity act) {
		return getDisplayMetrics(act).widthPixels;
	}

	public static int getScreenHeight(Activity act) {
		return getDisplayMetrics(act).heightPixels;
	}

	/** 进程被杀掉之前：停掉应用的后台任务 */
	public static void onKillProcess(Context ctx) {
		UserApp.LogD(UserApp.TAG, "onKillProcess");
		// shutdownNow interrupts running tasks and discards queued ones.
		UserApp.curApp().getThreadPool().shutdownNow();
	}
}
