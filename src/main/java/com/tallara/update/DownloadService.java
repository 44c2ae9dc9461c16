/*
 * Unbound service that reads "url" and "localPath" extras, starts a DownloadAPK with itself as
 * listener and stops itself when the download succeeds or fails.
 */
package com.tallara.update;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.weltaria.common.UserApp;

/**
 * 后台下载更新包的服务
 *
 */
public class DownloadService extends Service implements DonwLoadListener {
    protected static final String TAG = "DBTUpdate";
    protected static final String TAG_TEST = "DBTUpdateTest";
	private String url,localPath;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		UserApp.LogD(TAG, "onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UserApp.LogD(TAG, "onStartCommand");
		// A null intent means there is nothing to download, so the service stops and asks not to
		// be restarted.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		//取到下载链接
		url = (String) intent.getExtras().get("url");
		localPath = (String) intent.getExtras().get("localPath");
		downloadApk(localPath,url);
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() {
		UserApp.LogD(TAG, "onDestroy");
		super.onDestroy();
	}
	/**
	 * 
	 * 下载
	 * 
	 * @param localPath
	 * @param downLoadUrl
	 */
	private void downloadApk(final String localPath,final String downLoadUrl) {
		DownloadAPK downloadAPK = new DownloadAPK(localPath,this);
		downloadAPK.execute(downLoadUrl);
	}
	@Override
	public void downLoadSuccess(String msg) {
		// stopSelf() with no id stops the service even if later start requests are still pending.
		stopSelf();
	}
	@Override
	public void downLoadFail(String msg) {
	    UserApp.LogD(TAG, "error："+msg);
		stopSelf();
	}
}
