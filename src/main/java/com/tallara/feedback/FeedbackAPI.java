/*
 * Builds a feedback-page URL carrying device and app details and opens FeedBackAct with it.
 * showFeedback calls getURL, which takes the parameter map from getURLParamesBan, URL-encodes each
 * value and appends the pairs to a fixed endpoint. The map holds the device id, the manifest app
 * key from getUmengID, the package, the version, a model string, the OS, the channel, the language
 * code from getLanguage and a root flag. The initSuccess flag is passed to the activity as an
 * extra.
 */
package com.tallara.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.weltaria.common.UserApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class FeedbackAPI {
	
    /**
     * Meta-data name that getUmengID looks up in the application's manifest entry.
     */
    private static final String UMENGIDKEY = "UMENG_APPKEY";  
	
    // 唯一识别设备号
    private static final String DeviceID = "deviceid";

    // appid
    private static final String UmengID = "appid";
    // app包名
    private static final String PackageName = "pkgid";
    // app版本号
    private static final String AppVersion = "appver";
    // 开发版本
    private static final String DevVersion = "devver";
    // 操作系统，1：android
    private static final String DeviceOS = "os";
    // 设备系统版本号
    private static final String DeviceOSVersion = "osver";
    // 手机型号
    private static final String DeviceMode = "devicemodel";
    // 渠道号
    private static final String Channel = "chnl";
    // 语言 zh:中文简体,zh-TW:中文繁体,en:英文,fr:法语,it:意大利语
    // de:德语,ko:韩语,ja:日文,orther:其他
    private static final String Language = "lang";
	//是否已经root
	private static final String IsRoot = "isroot";

	private static final int kSystemRootStateUnknow = -1; // 未知
	private static final int kSystemRootStateDisable = 0; // 手机没有ROOT
	private static final int kSystemRootStateEnable = 1; // 手机ROOT

	/** 是否成功初始化 */
	private static boolean initSuccess = false;

	/** 设备是否Root的状态 */
	private static int systemRootState = kSystemRootStateUnknow;

	
    /**
     * ctx must really be an Activity, or the cast throws ClassCastException. getURLParamesBan
     * always fills ten keys, so the "url" extra holds the endpoint plus a query string.
     */
    public static void showFeedback(Context ctx) {
    	Activity act = (Activity) ctx;
        Intent intent = new Intent(act, FeedBackAct.class);
        intent.putExtra("initSuccess", initSuccess);
        intent.putExtra("url", getURL(ctx));
        act.startActivity(intent);
    }
    	
	private static String getURL(Context ctx ) {
        String url = "https://feedback.tallara.com.cn/FeedbackServer/feedback/new.do";
        
        // Without parameters the method returns null rather than the bare endpoint.
        Map<String, String> params = getURLParamesBan(ctx);

        StringBuilder urlBuild = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            urlBuild.append("?");
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> param = it.next();
                // Only values are encoded; keys are fixed ASCII names. HashMap iteration order is
                // unspecified, so the order of the pairs can differ between builds, e.g.
                // "os=1&lang=zh&...".
                urlBuild.append(param.getKey()).append('=')
                        .append(urlEncode(param.getValue()));
                // The '&' goes only between pairs, so the query never ends with a separator.
                if (it.hasNext()) {
                    urlBuild.append('&');
                }
            }
            return urlBuild.toString();
        }
        
        return null;
    }
    
    static private Map<String, String> getURLParamesBan(Context ctx) {
        Map<String, String> param = new HashMap<String, String>();
        param.put(DeviceID, UserApp.getDeviceId(false));
        param.put(UmengID, getUmengID(ctx));
        param.put(PackageName, UserApp.getAppPkgName(ctx));
        param.put(AppVersion, UserApp.getVersionName(ctx));
        // 固定填默认值
        param.put(DevVersion, "1.0");
        // 厂商、产品、品牌、型号，用逗号分开
        final String deviceMode = String.format(Locale.ENGLISH, "%s,%s,%s,%s", Build.MANUFACTURER, Build.PRODUCT, Build.BRAND, Build.MODEL);
        param.put(DeviceMode, deviceMode);
        // 1：android
        param.put(DeviceOS, "1");
        param.put(DeviceOSVersion, UserApp.getOsVersion(ctx));
        param.put(Channel, UserApp.getAppChannelStatic());
        param.put(Language, getLanguage());
        // Sent as "1" for rooted and "0" otherwise.
        param.put(IsRoot, UserApp.isRootSystem()?"1":"0");
        
        UserApp.getAppType();
        
        return param;
    }
    
    /**
     * Returns "" when the key is absent or the lookup fails. If the manifest has no meta-data at
     * all, metaData is null and the resulting NullPointerException is caught by the generic catch.
     */
    private static String getUmengID(Context ctx) {
    	String umengID = "";    	
         try {   
             ApplicationInfo appInfo =    
                     ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);   
             String appKey = appInfo.metaData.getString(UMENGIDKEY);
             if (appKey != null) {
            	 umengID = appKey; 
             }
         } catch (Exception e) {
             e.printStackTrace();   
         }
         return umengID;			
    }
    
    /**
     * null becomes "" so the query never contains the text "null". UTF-8 encoding turns a value
     * like "a b,c" into "a+b%2Cc".
     */
    private static String urlEncode(String str) {
        if (str == null) {
            str = "";
        } else {
            try {
                str = URLEncoder.encode(str, "UTF-8");
            } catch (UnsupportedEncodingException e) {
            }
        }
        return str;
    }
    /**
     * Maps the default locale to the server's language codes. zh_CN gives "zh"; zh_TW fails the
     * first test on country and gives "zh-TW"; zh_HK passes the first test and gives "zh". Any
     * language not listed, e.g. "es", gives "orther".
     */
    private static String getLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // The Taiwan country check comes first so Chinese with country TW falls through to the
        // "zh-TW" branch.
        if (!Locale.TAIWAN.getCountry().equals(locale.getCountry())
                && (Locale.CHINA.getLanguage().equals(language)
                || Locale.CHINESE.getLanguage().equals(language)
                || Locale.PRC.getLanguage().equals(language)
                || Locale.SIMPLIFIED_CHINESE.getLanguage().equals(language))) {
            language = "zh";
        } else if (Locale.TAIWAN.getLanguage().equals(language)) {
            language = "zh-TW";
        } else if (Locale.ENGLISH.getLanguage().equals(language)
                || Locale.UK.getLanguage().equals(language)
                || Locale.US.getLanguage().equals(language)) {
            language = "en";
        } else if (Locale.FRANCE.getLanguage().equals(language)
                || Locale.FRENCH.getLanguage().equals(language)) {
            language = "fr";
        } else if (Locale.ITALIAN.getLanguage().equals(language)
                || Locale.ITALY.getLanguage().equals(language)) {
            language = "it";
        } else if (Locale.GERMAN.getLanguage().equals(language)
                || Locale.GERMANY.getLanguage().equals(language)) {
            language = "de";
        } else if (Locale.GERMAN.getLanguage().equals(language)) {
            language = "de";
        } else if (Locale.KOREAN.getLanguage().equals(language)
                || Locale.KOREA.getLanguage().equals(language)) {
            language = "ko";
        } else if (Locale.JAPAN.getLanguage().equals(language)
                || Locale.JAPANESE.getLanguage().equals(language)) {
            language = "ja";
        } else {
            language = "orther";
        }
        return language;
    }
}
