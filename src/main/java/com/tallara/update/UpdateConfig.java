/*
 * Decides whether an app-update prompt may be offered and keeps its timing state.
 * updateServerConfig asks the server, but only when the network check passes. When an update is
 * offered, it starts DownloadService for the package, caches the dialog image and saves the policy
 * to a per-version file. A new instance reloads that file. showUpdateInfo and showUpdateInfo2
 * allow a prompt only for a newer version whose downloaded package passes its MD5 check, within
 * the show-days limit and the daily limit. The day and daily counters live in SharedPreferences
 * named by the installed version code, and both show paths need the context to be an Activity.
 */
package com.tallara.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleySingleton;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.common.utils.TypeUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * 升级策略文件，根据策略进行升级
 */
public class UpdateConfig {
	public static String TAG = "DBTUpdate";
	public static String TAG_TEST = "DBTUpdateTest";
	public static final String SHOW_UPDATE_DIALOG_COUNT = "SHOW_UPDATE_DIALOG_COUNT";
	public static final String SHOW_UPDATE_DIALOG_DAY_COUNT = "SHOW_UPDATE_DIALOG_DAY_COUNT";
	public static final String LAST_SHOW_UPDATE_DIALOG_TIME = "LAST_SHOW_UPDATE_DIALOG_TIME";
	/**
	 * The current update policy; it stays null until loaded from the local file or replaced by a
	 * usable server reply, and the show paths treat null as no update.
	 */
	private UpdateBean bean;
	private Context ctx;
	public static final String SP_KEY_SHOW_LAST_TIME = "sp_key_show_last_time";
	public static final String SP_KEY_SHOW_DAY_COUNT = "sp_key_show_day_count";
	public static final String SP_KEY_DIALOG_PATH = "sp_key_dialog_path";

	/**
	 * Reloads the policy saved by the last server check for this installed version code; a missing
	 * or unreadable file leaves bean null.
	 */
	public UpdateConfig(Context context) {
		ctx = context;
		bean = loadLocalUpdateBean(ctx);
		if (bean != null) {
			UserApp.LogD(TAG_TEST, "本地升级策略数据:" + bean.toString());
		} else {
			UserApp.LogD(TAG_TEST, "没有本地升级策略数据");
		}

	}

	/**
	 * True only when a policy is loaded, the Activity is not finishing, the policy's version is
	 * above the installed one, and the downloaded package exists with a matching MD5. Example:
	 * installed 10, policy 12, package still downloading gives false.
	 */
	private boolean canShowUpdateInfo() {
		UserApp.LogD(TAG, "校验弹框弹出");
		if (bean == null || ctx == null || ((Activity) ctx).isFinishing()) {
			UserApp.LogD(TAG_TEST, "校验失败不允许升级");
			return false;
		}
		int curVer = TypeUtil.ObjectToIntDef(UserApp.getVersionCode(ctx), 100);
		int uptVer = bean.getVercode();

		if (curVer < uptVer && checkUpdateFileExits(bean)) {
			UserApp.LogD(TAG_TEST, "版本号和MD5比较成功允许升级");
			return true;
		}

		if (curVer < uptVer) {
			UserApp.LogD(TAG, "MD5校验失败");
		}

		UserApp.LogD(TAG_TEST, "校验失败不允许升级");
		return false;
	}

	/**
	 * Limits how many distinct days the prompt may appear, comparing the stored day count with
	 * show_days. Example with show_days 3: a count of 3 with the last show today gives true, so
	 * the third day goes on; a count of 3 with the last show yesterday gives false, since a fourth
	 * day would start.
	 */
	private boolean checkShowDayCount() {
		int showedDayCount = getSPInt(SP_KEY_SHOW_DAY_COUNT, 0);
		int canShowDayCount = bean.getShow_days();
		UserApp.LogD(TAG, "检查弹出天数已弹天数：" + showedDayCount);
		UserApp.LogD(TAG, "检查弹出天数配置能弹框几天：" + canShowDayCount);
		String lastTime = getSPString(SP_KEY_SHOW_LAST_TIME, "");
		UserApp.LogD(TAG, "上次弹出时间：" + lastTime);
		if (!TextUtils.isEmpty(lastTime)) {
			int dayBetween = 0;
			try {
				// If the stored time fails to parse, dayBetween stays 0 and only the plain
				// comparison below applies.
				dayBetween = getDayBetween(Long.valueOf(lastTime));
				UserApp.LogD(TAG, "上次弹与今天的间隔天数：" + dayBetween);
			} catch (Exception ex) {
				UserApp.LogD(TAG, "计算出错：" + ex.getMessage());
			}
			if (dayBetween >= 1) {
				if (showedDayCount == canShowDayCount) {
					UserApp.LogD(TAG, "检查弹出天数已弹天数跨天了");
					UserApp.LogD(TAG_TEST, "弹出天数比较是否允许：false");
					return false;
				}
			}
		}
		UserApp.LogD(TAG_TEST, "弹出天数比较是否允许：" + (showedDayCount <= canShowDayCount));
		if (showedDayCount <= canShowDayCount) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 检查是否有升级文件
	 */
	public void showUpdateInfo() {
		// canShowUpdateInfo runs first, so bean is non-null by the time checkShowDayCount reads
		// it.
		UserApp.LogD(TAG_TEST, "开始尝试调起升级弹框");
		if (canShowUpdateInfo() && checkShowDayCount()) {
			int count = getTodayShowCount();
			UserApp.LogD(TAG, String.format("今天弹框%d次，最多弹%d次。", count, bean.getShow_count()));
			UserApp.LogD(TAG_TEST, String.format("今天弹框已经弹了%d次，服务器要求最多弹%d次。", count, bean.getShow_count()));
			// Example: with show_count 2 and two prompts already today, nothing is shown and no
			// counter changes.
			if (count < bean.getShow_count()) {
				UserApp.LogD(TAG, "开始弹出升级框");
				((Activity) ctx).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						UpdateAct.showUpdateDialog(ctx, bean, false);
					}
				});
				// The dialog is only posted; the bookkeeping below does not wait for it to appear.
				String lastTime = getSPString(SP_KEY_SHOW_LAST_TIME, "");
				UserApp.LogD(TAG, "上次弹出时间：" + lastTime);
				// With no earlier show time this is the first day shown; otherwise the day count
				// grows only when the last show was on an earlier local day, so repeat prompts on
				// one day count once.
				if (TextUtils.isEmpty(lastTime)) {
					setSPInt(SP_KEY_SHOW_DAY_COUNT, 1);
				} else {
					try {
						int dayBetween = getDayBetween(Long.valueOf(lastTime));
						UserApp.LogD(TAG, "上次弹与今天的间隔天数：" + dayBetween);
						if (dayBetween >= 1) {
							int showedDayCount = getSPInt(SP_KEY_SHOW_DAY_COUNT, 0);
							setSPInt(SP_KEY_SHOW_DAY_COUNT, showedDayCount + 1);
							UserApp.LogD(TAG, "间隔天数大于一天，累加一次后弹框天数:" + (showedDayCount + 1));
						}
					} catch (Exception ex) {
						UserApp.LogD(TAG, "计算出错：" + ex.getMessage());
					}
				}
				// Today's count is saved before the last-show time is refreshed; the next
				// getTodayShowCount reads that time to decide whether to reset the count.
				count += 1;
				setSPInt(SHOW_UPDATE_DIALOG_COUNT, count);
				setSPString(SP_KEY_SHOW_LAST_TIME, String.valueOf(System.currentTimeMillis()));
			}
		}else {
			UserApp.LogD(TAG, "不需要升级或者没有升级文件。");
		}
	}

	/**
	 * 请求配置文件信息进行判断
	 */
	public void updateServerConfig(String url) {
		
		//判断当前的网络模式
		if( "wifi".endsWith(BaseActivityHelper.getNetworkTypeStatic() ) == false){
			// The test is whether the string "wifi" ends with the reported network type, so an
			// exact "wifi" passes.
			UserApp.LogD(TAG_TEST, "升级功能只在wifi下处理");
			return;
		}
		
		VolleySingleton volley = VolleySingleton.getInstance(ctx.getApplicationContext());
		String updateUrl = getUpdateUrl(ctx, url);
		UserApp.LogD(TAG, "开始请求升级配置文件:" + updateUrl);

		Response.Listener<String> successListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				UserApp.LogD(TAG, "配置文件返回值:" + response);
				try {
					Gson gson = new Gson();
					// This local bean shadows the field and replaces it only at the end, once a
					// usable offer is set up.
					UpdateBean bean = gson.fromJson(response, UpdateBean.class);
					// Only code 0 with update 1 starts a download; code 0 with update 0 is just
					// logged, and any other reply or parse exception leaves the stored policy
					// unchanged.
					if (bean != null && bean.getCode() == 0 && bean.getUpdate() == 1) {
						UserApp.LogD(TAG_TEST, "服务器返回是否需要下载升级包：需要");
						if (TextUtils.isEmpty(bean.getFile_md5())) {
							UserApp.LogD(TAG, "更新缺少md5");
							return;
						}
						if (TextUtils.isEmpty(bean.getApk_url())) {
							UserApp.LogD(TAG, "更新缺少文件的URL");
							return;
						}
						// The file name carries the offered version code, e.g. <pkg>_12.apk, so
						// each version gets its own file.
						String localPath = getExternalCacheDirPath(ctx) + File.separator
								+ UserApp.getAppPkgName(ctx) + "_" + bean.getVercode() + ".apk";
						UserApp.LogD(TAG, String.format("开始下载%s,下载后存放%s", bean.getApk_url(), localPath));
						UserApp.LogD(TAG_TEST, "更新包开始下载");

						Bundle bundle = new Bundle();
						bundle.putString("url", bean.getApk_url());
						bundle.putString("localPath", localPath);
						Intent it = new Intent().setClass(ctx, DownloadService.class).putExtras(bundle);

						// DownloadService does the download from the url and localPath extras;
						// this callback does not wait for it.
						ctx.startService(it);

						String dialogpath = getExternalCacheDirPath(ctx) + File.separator
								+ UserApp.getAppPkgName(ctx) + "_" + bean.getVercode() + "_dialog.png";
						loadImage(bean.getDialog_url(), dialogpath);
						// The path is recorded before the file is complete; checkUpdateFileExits
						// checks the MD5 later, so a partial file does not enable the prompt.
						bean.setFile_path(localPath);
						// Saving lets a later instance for the same installed version reload this
						// policy.
						saveLocalUpdateBean(ctx, bean);
						UpdateConfig.this.bean = bean;
					} else if (bean != null && bean.getCode() == 0 && bean.getUpdate() == 0) {
						UserApp.LogD(TAG_TEST, "服务器返回是否需要下载升级包：不需要");
					}

				} catch (Exception e) {
					UserApp.LogD(TAG, "配置文件解析失败");
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UserApp.LogD(TAG, "服务器连接失败更新配置文件失败:" + error.getMessage());
			}
		};

		StringRequest request = new StringRequest(updateUrl, successListener, errorListener);

		volley.addToRequestQueue(request);
	}
	
	/**
	 *  进行升级需要的图片资源下载缓存处理，支持自定义升级弹框和图片传CDN地址
	 * @param imgUrl
	 * @param localPath
	 */
	private void loadImage(String imgUrl, final String localPath)
	{
		 // Fetches the dialog image through the shared Volley queue; on success it is written as
		 // PNG and its path is stored under SP_KEY_DIALOG_PATH.
		 UserApp.LogD(TAG, "开始下载弹框图片缓存到本地localPath：" + localPath);
		 
		Response.Listener<Bitmap> listener = new Response.Listener<Bitmap>()
		{

			@Override
			public void onResponse(final Bitmap response)
			{
				
				if(response == null){
					 UserApp.LogD(TAG, "下载弹框图片缓存到本地response == null");
				}
				else
				{
					 /**
					  * 开启一个进行图片的进行本地存储
					  */
					UserApp.curApp().getThreadPool().execute(new Runnable(){
						public void run(){
							// The file is written on the app thread pool rather than in the
							// response callback.
							try (FileOutputStream fos = new FileOutputStream(localPath))
							{
								response.compress(Bitmap.CompressFormat.PNG, 100, fos);
								fos.flush();
								
								// The bitmap is recycled only after compress has written its
								// pixels to the file.
								if(response.isRecycled() == false){
									response.recycle();
								}
								//存入SharePrefence
								setSPString(SP_KEY_DIALOG_PATH, localPath);
								UserApp.LogD(TAG, "下载弹框图片缓存到本地完成保存路径到SP");
							}catch(Exception ex){
								 UserApp.LogD(TAG, "下载弹框图片写入失败：" + ex.getMessage());
							}
						}
					});
					
				}
			}
			
		};
		
		Response.ErrorListener errListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UserApp.LogD(TAG, "下载弹框图片网络连接请求失败");
			}
		};
		
		// Max width and height of 0 make Volley decode at full size; RGB_565 stores two bytes per
		// pixel without alpha.
		ImageRequest re = new ImageRequest(imgUrl, listener, 0, 0, ImageView.ScaleType.FIT_CENTER,
				Bitmap.Config.RGB_565, errListener);
		
		VolleySingleton volley = VolleySingleton.getInstance(ctx.getApplicationContext());
		volley.addToRequestQueue(re);
	}

	/**
	 * 获取升级请求地址
	 * 
	 * @param ctx
	 * @param update_url
	 * @return
	 */
	private String getUpdateUrl(Context ctx, String update_url) {
		// Sends the installed version code unless a verified package is already on disk, then that
		// package's version. Example: installed 10 with a verified package 12 gives
		// ...?pkg=...&chnl=...&vercode=12&pver=2.0.
		int vercode = UserApp.getVersionCode(ctx);
		if (bean != null && checkUpdateFileExits(bean)) {
			vercode = bean.getVercode();
		}

		StringBuffer url = new StringBuffer(update_url + "?");
		url.append("pkg=" + UserApp.getAppPkgName(ctx) + "&");
		url.append("chnl=" + UserApp.getAppChannelStatic() + "&");
		url.append("vercode=" + vercode + "&");
		url.append("pver=2.0");
		return url.toString();
	}

	/**
	 * 检查是否存在升级文件，并验证MD5信息，成功折返回true;
	 * 
	 * @return
	 */
	public static boolean checkUpdateFileExits(UpdateBean bean) {
		// True only when the recorded file exists, the policy has an MD5, and the computed MD5 is
		// non-empty and equal as an exact string; an error while hashing also yields false.
		String appFullPath = bean.getFile_path();

		if (appFullPath != null && (new File(appFullPath).exists())) {
			String uptMD5 = bean.getFile_md5();
			if (TextUtils.isEmpty(uptMD5)) {
				UserApp.LogD(TAG, "本地配置文件md5为空");
			} else {
				String fileMD5 = "";
				try {
					fileMD5 = EncryptUtil.getFileMD5String(appFullPath);
				} catch (Exception e) {
					return false;
				}
				if (!TextUtils.isEmpty(fileMD5)) {
					UserApp.LogD(TAG, "服务器MD5:" + uptMD5 + "，本地MD5:" + fileMD5);
					if (uptMD5.equals(fileMD5)) {
						return true;
					}
				}
			}
		} else {
			UserApp.LogD(TAG, "本地下载包路径为空，也许正在下载");
		}
		return false;
	}

	/**
	 * 拼接本包里的所拼接的位置
	 * 
	 * @return
	 */
	private String getUpdateConfigFilePath(Context ctx) {
		// The installed version code is part of the name, so after an app upgrade the old policy
		// is not found and the new version starts with none.
		return ctx.getFilesDir().getAbsolutePath() + "/dobest_update_bean" + UserApp.getVersionCode(ctx) + ".config";
	}

	/**
	 * 从本地加载配置文件
	 * 
	 * @param ctx
	 * @return
	 */
	private UpdateBean loadLocalUpdateBean(Context ctx) {
		String filePath = getUpdateConfigFilePath(ctx);
		UpdateBean bean = null;
		// Deserializes the saved UpdateBean; a missing file or read failure (IOException) and an
		// unknown class both return null.
		try (FileInputStream fis = new FileInputStream(filePath); ObjectInputStream in = new ObjectInputStream(fis)) {
			bean = (UpdateBean) in.readObject();
			return bean;
		} catch (IOException e) {
			UserApp.LogD(TAG, filePath + "文件不存在");
			return null;
		} catch (ClassNotFoundException e) {
			UserApp.LogD(TAG, "本地更新的配置文件不存在");
			return null;
		}
	}

	/**
	 * 保存当前更新文件的配置到本地
	 * 
	 * @param ctx
	 * @param bean
	 */
	private void saveLocalUpdateBean(Context ctx, UpdateBean bean) {
		String filePath = getUpdateConfigFilePath(ctx);

		// Overwrites the previous saved policy; a write failure is only printed.
		try (FileOutputStream fos = new FileOutputStream(filePath); ObjectOutputStream out = new ObjectOutputStream(fos)) {
			out.writeObject(bean);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	 /**
     * 得到一个可被应用程序使用的外部缓存目录。
     * 这个目录文件可以被删除。
     * @param ctx 应用程序的上下文
     * @return 缓存文件夹的绝对路径。
     *
     */
    private  String getExternalCacheDirPath(Context ctx)
    {
        // Starts from the internal cache and tries the external cache when storage is mounted or
        // not removable.
        String cachePath = ctx.getCacheDir().getPath();
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable())
        {
            try{
                // getExternalCacheDir can return null; the exception from getPath then falls back
                // to the internal cache.
                cachePath = ctx.getExternalCacheDir().getPath();
            }
            catch(Exception e){
                cachePath = ctx.getCacheDir().getPath();
            }

        }
        return cachePath;
    }

	/**
	 * 获取今天弹框的次数
	 * 
	 * @return
	 */
	private int getTodayShowCount() {
		// A missing or unparseable last-show time is replaced by now, so the day gap is 0 and the
		// stored count (0 by default) is returned.
		String lastStr = getSPString(SP_KEY_SHOW_LAST_TIME, "");

		long lastTime = 0;
		if (TextUtils.isEmpty(lastStr)) {
			lastTime = System.currentTimeMillis();
		} else {
			try {
				lastTime = Long.valueOf(lastStr);
			} catch (Exception ex) {
				lastTime = System.currentTimeMillis();
			}
		}

		// When the last show was on an earlier local day, the stored count is reset and 0
		// returned. Example: 2 shows yesterday gives 0 today.
		if (getDayBetween(lastTime) >= 1) {
			setSPInt(SHOW_UPDATE_DIALOG_COUNT, 0);
		} else {
			return getSPInt(SHOW_UPDATE_DIALOG_COUNT, 0);
		}

		return 0;
	}

	/**
	 * 根据传入的时间，判断间隔天数
	 * 
	 * @param time
	 * @return
	 */
	private int getDayBetween(long time) {
		/** 当前时间与传入时间之差，按本地日历日计 */
		long now = System.currentTimeMillis();
		TimeZone zone = TimeZone.getDefault();
		// Each time is shifted by its zone offset and divided into whole local days, so
		// calendar-day boundaries are counted, not 24-hour spans. Example: 23:30 yesterday to
		// 00:10 today gives 1. Math.abs makes a future time count like a past one.
		long days = (now + zone.getOffset(now)) / DateUtils.DAY_IN_MILLIS - (time + zone.getOffset(time)) / DateUtils.DAY_IN_MILLIS;

		/** 返回间隔天数 */
		return Math.abs((int) days);
	}

	public static int getSPInt(String key, int defaultValue) {
		// The preference helpers use the application from UserApp.curApp(), not ctx; apply()
		// updates memory at once and writes to disk in the background.
		return getSharePrefParamValue(UserApp.curApp()).getInt(key, defaultValue);
	}

	public static void setSPInt(String key, int value) {
		getSharePrefParamValue(UserApp.curApp()).edit().putInt(key, value).apply();
	}

	public static long getSPLong(String key, long defaultValue) {
		return getSharePrefParamValue(UserApp.curApp()).getLong(key, defaultValue);
	}

	public static void setSPLong(String key, long value) {
		getSharePrefParamValue(UserApp.curApp()).edit().putLong(key, value).apply();
	}

	public static String getSPString(String key, String defaultValue) {
		return getSharePrefParamValue(UserApp.curApp()).getString(key, defaultValue);
	}

	public static void setSPString(String key, String value) {
		getSharePrefParamValue(UserApp.curApp()).edit().putString(key, value).apply();
	}

	private static SharedPreferences getSharePrefParamValue(Context ctx) {
		// The file name includes the installed version code, so the day and daily counters start
		// over for each installed version.
		return ctx.getSharedPreferences("UPDATE" + UserApp.getVersionCode(ctx),
				Context.MODE_PRIVATE);
	}

	/**
	 * Runs the same gates and counter updates as showUpdateInfo but shows no dialog; it returns 2
	 * when a prompt is allowed and 0 otherwise.
	 */
	public int showUpdateInfo2() {
		int result = 0;
		if (canShowUpdateInfo()) {
			if (checkShowDayCount()) {
				int count = getTodayShowCount();
				UserApp.LogD(TAG, String.format("今天弹框%d次，最多弹%d次。", count, bean.getShow_count()));
				if (count < bean.getShow_count()) {
					UserApp.LogD(TAG, "能提示升级");
					result = 2;
					count += 1;
					setSPInt(SHOW_UPDATE_DIALOG_COUNT, count);
					// Unlike showUpdateInfo, a first show increments the stored day count instead
					// of setting it to 1.
					int dayCount = getSPInt(SP_KEY_SHOW_DAY_COUNT, 0);
					String lastTime = getSPString(SP_KEY_SHOW_LAST_TIME, "");
					if (TextUtils.isEmpty(lastTime)) {
						++dayCount;
						setSPInt(SP_KEY_SHOW_DAY_COUNT, dayCount);
					} else {
						try {
							long time = Long.valueOf(lastTime);
							// A new day is found by comparing year and day-of-year, so a show late
							// yesterday and one early today count as two days.
							Calendar calendar = Calendar.getInstance();
							calendar.setTimeInMillis(time);
							int lastYear = calendar.get(Calendar.YEAR);
							int lastDay = calendar.get(Calendar.DAY_OF_YEAR);

							calendar.setTimeInMillis(System.currentTimeMillis());
							int currentYear = calendar.get(Calendar.YEAR);
							int currentDay = calendar.get(Calendar.DAY_OF_YEAR);

							if (lastYear != currentYear || lastDay != currentDay) {
								++dayCount;
								setSPInt(SP_KEY_SHOW_DAY_COUNT, dayCount);
							}
						} catch (Exception ex) {
							UserApp.LogD(TAG, "SP_KEY_SHOW_LAST_TIME 转换失败");
						}
					}
					// The last-show time is refreshed on every allowed call, after the day check
					// has read the previous value.
					setSPString(SP_KEY_SHOW_LAST_TIME, String.valueOf(System.currentTimeMillis()));

				}
			}
		} else {
			UserApp.LogD(TAG, "不需要升级或者没有升级文件。");
		}

		return result;
	}
}
