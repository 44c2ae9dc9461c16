package com.tallara.update;

import android.content.Context;
import android.support.annotation.Keep;

import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;

@Keep
public class UpdateManager {
	// debug tag
	public static final String TAG = "DBTUpdate";
	public static final String TAG_TEST = "DBTUpdateTest";

    private static final String UPDATE_URL = "https://updates.example/UpdateServer/getUpdateInfo.do";

	private static UpdateManager instance = null;
	
	// update config
	private UpdateConfig config = null;
	
	private boolean updateSwitch = false;
	
	private UpdateManager(Context context) {
		// create config object
		config = new UpdateConfig(context);
		// 初始化 更新开关
		updateSwitch = ContantReader.getAdsContantValueBool("AppUpdate",false);
		
		UserApp.LogD(TAG_TEST, "本应用升级功能开关:"+updateSwitch);
	}

	/**
	 * get UpdateManager instance
	 * 
	 * @param context
	 *            like Activity
	 * @return UpdateManager instance
	 */
	public static UpdateManager getInstance(Context context) {
		if (instance == null) {
			synchronized (UpdateManager.class) {
				// The second check under the lock stops two threads that both saw null from each
				// building an instance.
				if (instance == null) {
					// Only the first caller's context is used; contexts passed later are ignored.
					instance = new UpdateManager(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * check update
	 * 
	 * @param context
	 *            used to get the UpdateManager instance
	 */
	public static void checkUpdate(Context context) {
		UpdateManager updateManager = UpdateManager.getInstance(context);
		// The switch is read once in the constructor, so later changes to "AppUpdate" are not
		// seen.
		if (updateManager.updateSwitch)
			if (updateManager.config != null)
				// get update info from server
				updateManager.config.updateServerConfig(System.getProperty("update.url", UPDATE_URL));
	}
	
	/**
	 * show update dialog
	 * 
	 * @param context
	 *            used to get the UpdateManager instance
	 */
	public static void showUpdateDialog(Context context) {
		UpdateManager updateManager = UpdateManager.getInstance(context);
		if (updateManager.updateSwitch)
			if (updateManager.config != null)
				updateManager.config.showUpdateInfo();
	}

	/**
	 * @return the update mode from the config, 0 when updating is switched off
	 */
	public int checkAppUpdate(){
		if (updateSwitch)
			if (config != null)
				return config.showUpdateInfo2();
		return 0;
	}
}
