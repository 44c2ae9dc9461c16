/*
 * Robolectric tests that drive DBTLogin.login on a fresh Activity with a chosen AppLoginType value
 * and UI type, then check the dialog the user sees and what reaches the delegate. Each test goes
 * through login(), which writes the type into the package metadata before calling DBTLogin and
 * returns the latest dialog, or null when none was shown. The delegate records results in the
 * success and failure fields, so a field left null proves that callback never ran. Sign-in
 * services come from the ShareSDK stubs, so a service answer is simulated by calling the listener
 * held by the stubbed Platform.
 */
package com.weltaria.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tallara.common.act.ShowWebView;
import com.weltaria.common.UserApp;
import com.weltaria.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

@RunWith(RobolectricTestRunner.class)
public class DBTLoginTest {
    private Activity act;
    /**
     * Last UserInfo given to onLoginSuccess; it stays null until a success arrives, which the
     * agreement and retry tests check.
     */
    private UserInfo success;
    /**
     * Message of the last onLoginFailed; the code is dropped because the tests only compare the
     * text.
     */
    private String failure;
    private final LoginDelegate delegate = new LoginDelegate() {
        @Override
        public void onLoginSuccess(UserInfo userInfo) {
            success = userInfo;
        }

        @Override
        public void onLoginFailed(int code, String message) {
            failure = message;
        }
    };

    @Before
    public void setUp() {
        // A new Activity for each test, taken through create, start and resume by setup(), so its
        // dialogs can show and the intents it starts are recorded.
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Dialog login(int loginType, int uiType) throws Exception {
        String pkg = act.getPackageName();
        // The metadata lives in Robolectric's mutable package info for this package, and it is set
        // before the call so the login runs with the type under test.
        shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData
                .putInt("AppLoginType", loginType);
        new DBTLogin().login(act, uiType, delegate);
        // Whatever dialog was shown last, not necessarily one from DBTLogin; null when nothing was
        // shown, as the tourist test expects.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void touristTypeSucceedsAtOnceWithTheDeviceId() throws Exception {
        // Type 0 shows no dialog and reports success at once, with the device id read with false
        // as the user id.
        assertNull(login(0, DBTLogin.UI_TYPE_IN));
        assertEquals(UserInfo.UserType.TOURIST, success.type);
        assertEquals(UserApp.getDeviceId(false), success.userId);
    }

    @Test
    public void dialogShowsTheTypesWaysAndTheAgreement() throws Exception {
        Dialog dialog = login(34, DBTLogin.UI_TYPE_IN);
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.dbtlogin_youke_ll).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dbtlogin_qq_ll).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dbtlogin_wx_ll).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dbtlogin_facebook_ll).getVisibility());

        dialog.findViewById(R.id.dbtlogin_yhxy_tv).performClick();
        Intent agreement = shadowOf(act).getNextStartedActivity();
        assertEquals(ShowWebView.class.getName(), agreement.getComponent().getClassName());
        assertEquals("https://www.tallara.com.cn/policy.html", agreement.getStringExtra("url"));
    }

    @Test
    public void untickedAgreementLetsNoWayIn() throws Exception {
        Dialog dialog = login(3460, DBTLogin.UI_TYPE_IN);
        ((CheckBox) dialog.findViewById(R.id.dbtlogin_checkbox_iv)).setChecked(false);
        // One clickable view per way in; the tourist way is its icon, while the others are their
        // rows.
        int[] ways = { R.id.dbtlogin_youke_iv, R.id.dbtlogin_qq_ll, R.id.dbtlogin_wx_ll, R.id.dbtlogin_facebook_ll };
        for (int way : ways) {
            // Cleared before each click so the assertion sees that click's toast and not one left
            // over from the previous way.
            ShadowToast.reset();
            dialog.findViewById(way).performClick();
            assertEquals(act.getString(R.string.com_login_agree), ShadowToast.getTextOfLatestToast());
        }
        // Runs anything posted to the main thread before checking that the dialog is still up and
        // no success arrived.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        assertNull(success);
    }

    @Test
    public void closeReportsFailureWithTheCancelText() throws Exception {
        Dialog dialog = login(30, DBTLogin.UI_TYPE_IN);
        dialog.findViewById(R.id.dbt_close_iv).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(act.getString(R.string.com_login_cancel), failure);
    }

    @Test
    public void switchModeRetitlesAndHidesTourist() throws Exception {
        Dialog dialog = login(30, DBTLogin.UI_TYPE_SWITCH);
        assertEquals(act.getString(R.string.com_login_chang),
                ((TextView) dialog.findViewById(R.id.dbtlogin_type_tv)).getText().toString());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.dbtlogin_youke_ll).getVisibility());

        // performClick ignores visibility, so the tourist icon still answers while its row is
        // INVISIBLE; the click logs in as tourist and closes the dialog.
        dialog.findViewById(R.id.dbtlogin_youke_iv).performClick();
        assertEquals(UserInfo.UserType.TOURIST, success.type);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void failedSdkLoginOffersRetry() throws Exception {
        login(2, DBTLogin.UI_TYPE_IN);
        // The returned dialog is not used; the retry prompt is fetched as the latest AlertDialog
        // instead.
        AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(retry.isShowing());
        assertEquals("您没有登录成功，是否重新登录？", shadowOf(retry).getMessage().toString());

        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the work queued by the positive button run; a different latest AlertDialog
        // then shows that a new prompt was opened.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != retry);
        assertNull(success);
    }

    @Test
    public void completedAuthorizationLogsInAndClosesTheDialog() throws Exception {
        Dialog dialog = login(3, DBTLogin.UI_TYPE_IN);
        dialog.findViewById(R.id.dbtlogin_qq_ll).performClick();
        // The stubbed showUser only posts an error to the main thread, so after idling the dialog
        // must still be up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());

        // the sign-in service answers
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        // The stub's PlatformDb is filled before completion because the success checks expect
        // openId and nickName to match these values.
        qq.getDb().putUserId("qq-open-id");
        qq.getDb().putUserName("玩家");
        // The listener is private in the stub, so it is read by reflection to let the test act as
        // the service replying; ShareSDK.getPlatform keeps one Platform per name, so this is the
        // same instance the QQ click used.
        PlatformActionListener handler = ReflectionHelpers.getField(qq, "listener");
        handler.onComplete(qq, Platform.ACTION_USER_INFOR, new HashMap<String, Object>());
        assertEquals("qq-open-id", success.openId);
        assertEquals("玩家", success.nickName);
        assertEquals(UserInfo.UserType.QQ, success.type);
        assertFalse(dialog.isShowing());
    }
}
