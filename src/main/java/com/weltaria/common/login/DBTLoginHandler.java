/*
 * Adapts a ShareSDK PlatformActionListener to LoginCallback. The single UserType given at
 * construction tags every result: success builds a UserInfo from the platform's stored account,
 * and error or cancel report a failure under the type's enum name.
 */
package com.weltaria.common.login;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

/**
 * 第三方授权的结果：成功时转成 UserInfo
 */
public class DBTLoginHandler implements PlatformActionListener {

    public interface LoginCallback {
        void onSuccess(UserInfo bean);

        void onFailed(String type, String message);
    }

    private final UserInfo.UserType type;
    private final LoginCallback callback;

    public DBTLoginHandler(UserInfo.UserType type, LoginCallback callback) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        UserInfo userInfo = new UserInfo();
        userInfo.openId = platform.getDb().getUserId();
        // The platform's user id serves as both openId and userId.
        userInfo.userId = userInfo.openId;
        userInfo.nickName = platform.getDb().getUserName();
        userInfo.type = type;
        callback.onSuccess(userInfo);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // The failure type is the enum constant's name, e.g. "SDK" for UserType.SDK.
        callback.onFailed(type.name(), "授权失败:" + throwable.getMessage());
    }

    @Override
    public void onCancel(Platform platform, int action) {
        callback.onFailed(type.name(), "取消授权");
    }
}
