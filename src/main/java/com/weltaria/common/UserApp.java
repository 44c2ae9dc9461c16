/*
 * An Application subclass that stores itself in a static field in onCreate, so static helpers
 * anywhere can reach it through curApp(). It owns a lazily created cached thread pool, the private
 * app_params SharedPreferences file and the cached device id. It also wraps logging, toasts,
 * package version lookups and manifest constants. Until onCreate has run, curApp() returns null
 * and the helpers that use app cannot work.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用基类：当前应用、应用级配置、设备与版本信息
 */
public class UserApp extends Application {
	public static final String TAG = "UserApp";
	private static final String SP_APP_PARAMS = "app_params";
	private static final String SP_KEY_DEVICE_ID = "device_id";

	private static UserApp app;
	private static String deviceId;
	private static boolean allowShowInter = true;

	/** 没有经过欢迎界面启动，即进程被系统恢复 */
	private boolean restored = true;
	private ExecutorService threadPool;

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity is created, so curApp() is set by the time
		// screens use it.
		app = this;
	}

	public static UserApp curApp() {
		return app;
	}

	public boolean isRestored() {
		return restored;
	}

	public void setRestored(boolean restored) {
		this.restored = restored;
	}

	/**
	 * synchronized so two threads calling at the same moment cannot each create a pool.
	 */
	public synchronized ExecutorService getThreadPool() {
		if (threadPool == null) {
			threadPool = Executors.newCachedThreadPool();
		}
		return threadPool;
	}

	/**
	 * Copies bundle's extras onto the Intent when bundle is non-null, and finishes act after
	 * starting cls when finish is true, so the new screen replaces act on the back stack.
	 */
	public static void startActivity(Activity act, Class<?> cls, boolean finish, Bundle bundle) {
		Intent intent = new Intent(act, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		act.startActivity(intent);
		if (finish) {
			act.finish();
		}
	}

	public static void LogD(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void LogD(String msg) {
		LogD(TAG, msg);
	}

	public static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(String msg) {
		// Uses the application context, so no Activity is needed, but onCreate must have run.
		showToast(app, msg);
	}

	/** 是否允许弹出插屏广告 */
	public static void setAllowShowInter(boolean allow) {
		allowShowInter = allow;
	}

	/**
	 * A NameNotFoundException becomes null, which getVersionCode and getVersionName turn into 0
	 * and "".
	 */
	private static PackageInfo getPackageInfo(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static int getVersionCode(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context ctx) {
		PackageInfo info = getPackageInfo(ctx);
		return info == null ? "" : info.versionName;
	}

	public static String getAppPkgName(Context ctx) {
		return ctx.getPackageName();
	}

	public static String getAppChannelStatic() {
		return ContantReader.getAdsContantValueString("CHANNEL_NAME", "");
	}

	public static String getAppType() {
		return ContantReader.getAdsContantValueString("AppType", "");
	}

	public static String getOsVersion(Context ctx) {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 设备唯一标识：ANDROID_ID，取不到时生成一个并保存
	 * @param refresh 重新读取，而不用缓存的值
	 */
	public static synchronized String getDeviceId(boolean refresh) {
		// Falls back from ANDROID_ID to the id saved in app_params before making a new UUID. The
		// result stays cached in deviceId until a call passes refresh as true.
		if (refresh || deviceId == null) {
			deviceId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = app.getSharePrefParamValue(SP_KEY_DEVICE_ID, "");
				if (TextUtils.isEmpty(deviceId)) {
					deviceId = UUID.randomUUID().toString();
					app.setSharePrefParamValue(SP_KEY_DEVICE_ID, deviceId);
				}
			}
		}
		return deviceId;
	}

	/** 系统是否装有 su */
	public static boolean isRootSystem() {
		// Only checks for a file named su in these five directories; the first hit returns true.
		String[] dirs = { "/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/" };
		for (String dir : dirs) {
			if (new File(dir + "su").exists()) {
				return true;
			}
		}
		return false;
	}

	private SharedPreferences getAppParams() {
		// MODE_PRIVATE limits the app_params file to this app.
		return getSharedPreferences(SP_APP_PARAMS, Context.MODE_PRIVATE);
	}

	public String getSharePrefParamValue(String key, String defValue) {
		return getAppParams().getString(key, defValue);
	}

	public void setSharePrefParamValue(String key, String value) {
		// apply writes to disk asynchronously, but getSharePrefParamValue sees the new value at
		// once.
		getAppParams().edit().putString(key, value).apply();
	}
}
