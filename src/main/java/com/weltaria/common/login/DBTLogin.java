/*
 * Runs the game's login flow, choosing a path from a login-type code read through LoginUtil. Code
 * "2" delegates to a third-party SDK login through PayManagerTemplate. When that fails, a
 * retry-or-exit alert appears, and exiting ends the whole process. Code "1" does nothing, and "0"
 * reports a tourist login at once. Any other code shows a selection dialog whose rows (tourist,
 * QQ, WeChat, Facebook) appear according to the digits in the code. A ShareSDK authorization
 * started from that dialog reports back through DBTLoginHandler. Every outcome reaches the caller
 * through the LoginDelegate passed to login.
 */
package com.weltaria.common.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.game.GameActHelper;
import com.weltaria.game.R;
import com.tallara.common.act.ShowWebView;

/**
 * Keeps this class and its members from being stripped or renamed by code shrinking.
 */
@Keep
public class DBTLogin {

    /**
     * Pass as uiType to reuse the selection dialog for switching accounts, as the following
     * comments note.
     */
    public static final int UI_TYPE_SWITCH = 0;     //切换账号
    public static final int UI_TYPE_IN = 1;         //游戏内登录

    /**
     * Holds the most recent selection dialog; the platform success callback dismisses it.
     */
    private Dialog selectDialog;
    /**
     * Records whether the agreement checkbox is ticked. The tourist and third-party rows refuse to
     * log in while it is false.
     */
    private boolean checkBoxSelected;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void login(final Activity context, int uiType, LoginDelegate callback) {
        // Resets to true on every call, because the checkbox listener only fires when the box
        // changes.
        checkBoxSelected = true;
        final LoginDelegate delegate = callback;

        // The code is compared as a string. An exact "2", "1" or "0" takes a direct path, and
        // anything else is treated as a set of digits for the dialog.
        String appLoginType = String.valueOf(LoginUtil.getAppLoginType(context));
        if(!TextUtils.isEmpty(appLoginType)){
            if("2".equals(appLoginType)){
                reLoginThirdSDK(context, delegate);
            } else if("1".equals(appLoginType)){        // 不显示登录界面
            } else if("0".equals(appLoginType)){        // 游客登录
                // The "1" branch above returns without calling the delegate at all. A tourist user
                // is identified by the device id from UserApp.getDeviceId(false).
                UserInfo userInfo = new UserInfo();
                userInfo.userId = UserApp.getDeviceId(false);
                userInfo.type = UserInfo.UserType.TOURIST;

                if(null != delegate){
                    delegate.onLoginSuccess(userInfo);
                }
            } else{
                // For example, "034" shows the tourist, QQ and WeChat rows and hides Facebook.
                showLoginDialog(context, uiType, delegate, appLoginType);

                // Only this dialog branch calls setAllowShowInter(false); the other codes leave it
                // unchanged.
                UserApp.setAllowShowInter(false);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void reLoginThirdSDK(final Activity context, final LoginDelegate callback) {
        PayManagerTemplate.getInstance().thirdUserLogin(new LoginDelegate() {
            @Override
            public void onLoginSuccess(UserInfo userInfo) {
                UserApp.LogD(String.format("game login: userId=%s, nickName=%s",
                        userInfo.userId, userInfo.nickName));

                if (null != callback) {
                    // The type is tagged SDK only when a callback exists to receive it.
                    userInfo.type = UserInfo.UserType.SDK;
                    callback.onLoginSuccess(userInfo);
                }
            }

            @Override
            public void onLoginFailed(int code, String message) {
                // With no callback, a failure shows nothing and the flow stops here.
                if (null != callback) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(context);
                    }
                    builder.setTitle("登录提示")
                            .setMessage("您没有登录成功，是否重新登录？")
                            .setPositiveButton("重新登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Retrying starts a new SDK login with a fresh listener, so
                                    // repeated failures keep showing this alert.
                                    reLoginThirdSDK(context, callback);
                                }
                            })
                            .setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    UserApp.showToast(context, "登录失败，即将退出");
                                    // Waits 2000 ms so the toast can be seen. It then finishes the
                                    // activity, calls the helper's kill hook, kills the process
                                    // and exits the VM, in that order.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            context.finish();
                                            BaseActivityHelper.onKillProcess(context);
                                            Process.killProcess(Process.myPid());
                                            System.exit(0);
                                        }
                                    }, 2000);
                                }
                            });
                    // The alert cannot be dismissed by back, so one of its two buttons must be
                    // chosen.
                    builder.setCancelable(false);
                    builder.create().show();
                }
            }
        });
    }

    /**
     * Builds a non-cancelable, title-less dialog centred on screen, sets each row's visibility
     * from appLoginType, and attaches all click handlers before showing it.
     */
    private void showLoginDialog(final Context context, int uiType, final LoginDelegate callback, String appLoginType) {
        selectDialog = new Dialog(context, R.style.dbtlogin_dialog_style);
        selectDialog.setCancelable(false);
        selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        selectDialog.setContentView(R.layout.dbtlogin_dialog_select);

        Window window = selectDialog.getWindow();
        window.setGravity(Gravity.CENTER);

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = dm.widthPixels;

        // Each check uses contains, so the digits may appear in any order; a repeated digit has no
        // further effect.
        if(appLoginType.contains("0")){
            selectDialog.findViewById(R.id.dbtlogin_youke_ll).setVisibility(View.VISIBLE);
        }else{
            selectDialog.findViewById(R.id.dbtlogin_youke_ll).setVisibility(View.GONE);
        }
        if(appLoginType.contains("3")){
            selectDialog.findViewById(R.id.dbtlogin_qq_ll).setVisibility(View.VISIBLE);
        }else{
            selectDialog.findViewById(R.id.dbtlogin_qq_ll).setVisibility(View.GONE);
        }
        if(appLoginType.contains("4")){
            selectDialog.findViewById(R.id.dbtlogin_wx_ll).setVisibility(View.VISIBLE);
        }else{
            selectDialog.findViewById(R.id.dbtlogin_wx_ll).setVisibility(View.GONE);
        }
        if(appLoginType.contains("6")){
            selectDialog.findViewById(R.id.dbtlogin_facebook_ll).setVisibility(View.VISIBLE);
        }else{
            selectDialog.findViewById(R.id.dbtlogin_facebook_ll).setVisibility(View.GONE);
        }
        // 如果是切换账号，修改标题文字，隐藏游客登录，并且退出三方SDK的授权
        if (uiType == UI_TYPE_SWITCH) {
            TextView typeTV = selectDialog.findViewById(R.id.dbtlogin_type_tv);
            typeTV.setText(R.string.com_login_chang);
            selectDialog.findViewById(R.id.dbtlogin_youke_ll).setVisibility(View.INVISIBLE);

            // Removing any valid QQ, WeChat or Facebook authorization makes the next login on that
            // platform ask the user again. Exceptions are swallowed so the dialog still appears.
            try {
                Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
                if (qqPlatform != null && qqPlatform.isAuthValid()) {
                    qqPlatform.removeAccount(true);
                }
                Platform wxPlatform = ShareSDK.getPlatform(Wechat.NAME);
                if (wxPlatform != null && wxPlatform.isAuthValid()) {
                    wxPlatform.removeAccount(true);
                }
                Platform facebookPlatform = ShareSDK.getPlatform(Facebook.NAME);
                if (facebookPlatform != null && facebookPlatform.isAuthValid()) {
                    facebookPlatform.removeAccount(true);
                }
            } catch (Exception e) {

            }
        }
        CheckBox checkBox = selectDialog.findViewById(R.id.dbtlogin_checkbox_iv);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checkBoxSelected = isChecked;
            }
        });

        selectDialog.findViewById(R.id.dbt_close_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectDialog.dismiss();

                if (null != callback) {
                    // Closing counts as a failure with code 0 and the localized cancel message.
                    callback.onLoginFailed(0, context.getString(R.string.com_login_cancel));
                }
            }
        });

        selectDialog.findViewById(R.id.dbtlogin_qq_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the checkbox is unticked, only a toast asking for agreement is shown and
                // the dialog stays open.
                if (checkBoxSelected) {
                    setPlatformListener(createPlatform(QQ.NAME), UserInfo.UserType.QQ, callback);
                } else {
                    UserApp.showToast(context.getString(R.string.com_login_agree));
                }
            }
        });

        selectDialog.findViewById(R.id.dbtlogin_wx_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxSelected) {
                    setPlatformListener(createPlatform(Wechat.NAME), UserInfo.UserType.WECHAT, callback);
                } else {
                    UserApp.showToast(context.getString(R.string.com_login_agree));
                }
            }
        });

        selectDialog.findViewById(R.id.dbtlogin_facebook_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxSelected) {
                    setPlatformListener(createPlatform(Facebook.NAME), UserInfo.UserType.FACEBOOK, callback);
                } else {
                    UserApp.showToast(context.getString(R.string.com_login_agree));
                }
            }
        });

        selectDialog.findViewById(R.id.dbtlogin_youke_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBoxSelected) {
                    // Unlike the third-party rows, tourist login dismisses the dialog itself
                    // before reporting success, even when callback is null.
                    selectDialog.dismiss();

                    UserInfo userInfo = new UserInfo();
                    userInfo.userId = UserApp.getDeviceId(false);
                    userInfo.type = UserInfo.UserType.TOURIST;

                    if (null != callback) {
                        callback.onLoginSuccess(userInfo);
                    }
                } else {
                    UserApp.showToast(context.getString(R.string.com_login_agree));
                }
            }
        });

        selectDialog.findViewById(R.id.dbtlogin_yhxy_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the agreement page does not depend on the checkbox.
                ShowWebView.start(context, context.getString(R.string.com_login_agreement), GameActHelper.getPolicyUrl(context));
            }
        });

        selectDialog.show();
    }

    /**
     * Attaches a DBTLoginHandler that tags the result with the chosen type, then starts the
     * ShareSDK authorization and user-info request with showUser.
     */
    private void setPlatformListener(Platform platform, final UserInfo.UserType type, final LoginDelegate callback) {
        DBTLoginHandler dbtLoginHandler = new DBTLoginHandler(type, new DBTLoginHandler.LoginCallback() {
            @Override
            public void onSuccess(UserInfo bean) {
                if (null != callback) {
                    // The dialog is dismissed only when a callback exists; with a null callback it
                    // stays open after authorization succeeds.
                    selectDialog.dismiss();

                    callback.onLoginSuccess(bean);

                    log("第三方授权成功，openId" + bean.openId);
                }
            }

            @Override
            public void onFailed(String type, String message) {
                // A failure is only logged, and the dialog stays open so another platform or a
                // retry can be chosen.
                log(message);
            }
        });
        platform.setPlatformActionListener(dbtLoginHandler);
        platform.showUser(null);
    }

    /**
     * Public so a platform can be fetched by name with SSOSetting(false) already applied before a
     * listener is attached.
     */
    public Platform createPlatform(String tp) {
        Platform platform = ShareSDK.getPlatform(tp);
        platform.SSOSetting(false);

        return platform;
    }

    private void log(String msg) {
        UserApp.LogD("DBTLogin", msg);
    }

}
