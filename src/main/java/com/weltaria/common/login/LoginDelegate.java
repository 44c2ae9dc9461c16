/*
 * Login outcome callback: a UserInfo on success, a code and message otherwise.
 */
package com.weltaria.common.login;

public interface LoginDelegate {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(int code, String message);
}
