/*
 * Downloads a file from a URL into a local path on a background thread. doInBackground opens a GET
 * connection, creates missing folders and the file, and streams the body into it in 4 KB chunks
 * while publishing percent progress. It reports the outcome to the listener given at construction.
 */
package com.tallara.update;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The result type is String, but doInBackground always returns null; outcomes reach the caller
 * only through the listener.
 */
class DownloadAPK extends AsyncTask<String, Integer, String> {
	
    private static final String TAG = "DBTUpdate";
    private static final String TAG_TEST = "DBTUpdateTest";

	/**
	 * Set in doInBackground from localPath.
	 */
	private File file;
	private  String localPath;
	private  DonwLoadListener donwLoadListener;
	
	public DownloadAPK(String localPath,DonwLoadListener donwLoadListener){
		this.localPath = localPath;
		this.donwLoadListener = donwLoadListener;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Only params[0] is read; it must be present or the array access throws.
		Log.d(TAG,"下载地址:"+params[0]);
		HttpURLConnection conn = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		int fileLength = 0;
		try {
			URL url = new URL(params[0]);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5000);
			fileLength = conn.getContentLength();
			bis = new BufferedInputStream(conn.getInputStream());
			
			file = new File(localPath);
			// A missing parent folder is created first so createNewFile can succeed. An existing
			// file is kept, and FileOutputStream truncates it before writing.
			if(!file.exists()){
				if(!file.getParentFile().exists()){
					file.getParentFile().mkdirs();
				}
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			byte[] data = new byte[1024 * 4];
			int len = 0;
			long total = 0;
			while ((len = bis.read(data)) != -1) {
				total += len;
				// Progress uses long arithmetic so total*100 cannot overflow: 4096 of 10000 bytes
				// gives 409600/10000 = 40.
				int progress = (int) (total * 100 / fileLength);
				publishProgress(progress);
				fos.write(data, 0, len);
				fos.flush();
			}
			fos.flush();
			//文件下载完成
			Log.d(TAG,"保存地址:"+localPath);
			// The listener runs on the background thread, and it is called before the streams are
			// closed in finally.
			donwLoadListener.downLoadSuccess("下载成功");
			Log.d(TAG_TEST, "更新包下载成功");
		} catch (IOException e) {
			e.printStackTrace();
			donwLoadListener.downLoadFail(e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
					donwLoadListener.downLoadFail(e.getMessage());
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
					donwLoadListener.downLoadFail(e.getMessage());
				}
			}
		}
		return null;
	}
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
}
