/*
 * Reads the AppLoginType manifest constant as an int, defaulting to 1.
 */
package com.weltaria.common.login;

import android.content.Context;

import com.weltaria.common.ContantReader;
import com.weltaria.common.utils.TypeUtil;

public class LoginUtil {

    /**
     * 应用的登录方式（常量 AppLoginType），每位数字是一种：
     * 0 游客，1 不显示登录界面，2 渠道SDK登录，3 QQ，4 微信，6 Facebook
     */
    public static int getAppLoginType(Context ctx) {
        // A missing key and non-numeric text both give 1, e.g. "abc" gives 1.
        return TypeUtil.ObjectToIntDef(ContantReader.getAdsContantValueString("AppLoginType", "1"), 1);
    }
}
