/*
 * A mutable login result with public fields, plus the kind of account it came from.
 */
package com.weltaria.common.login;

public class UserInfo {
    public enum UserType {
        TOURIST, SDK, QQ, WECHAT, FACEBOOK
    }

    public String userId;
    public String nickName;
    public String openId;
    public UserType type;
}
