/*
 * Sets up the authorization page as a portrait dialog, centred rather than at the bottom, and 60%
 * of the screen height tall. The nav bar and account switch are hidden, but the slogan is kept in
 * small text. As with the other styles, the orientation is chosen and the screen measured before
 * any offset is derived. All vertical positions scale from a step taken from the dialog height,
 * not the full screen.
 */
package com.jalrimex.activity.user.base.config;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;

import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.view.UMAuthUIConfig;

/**
 * 授权页面为竖屏居中弹窗样式
 */
public class DialogPortConfig extends BaseUIConfig {

    public DialogPortConfig(Activity activity, UMVerifyHelper authHelper) {
        super(activity, authHelper);
    }

    @Override
    public void configAuthPage() {
        // Removes custom XML and view registrations that an earlier style may have left on the
        // shared helper.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();

        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // Only Android 8.0 (API 26) uses BEHIND, taking the orientation of the activity underneath
        // instead of requesting sensor portrait.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        //获取屏幕信息
        updateScreenSize(screenOrientation);
        //弹框高度
        int authPageDialogHeight = (int) (0.6f * mScreenHeightDp);
        //按弹框剩余高度计算的纵向间距单位
        int unUseHeight = (authPageDialogHeight - 50) / 10;

        // For example, on a screen 800 dp tall the dialog is 480 and the step is (480-50)/10 = 43.
        // The number sits at 43+10 = 53, the slogan at 129 and the button at 172, with a height of
        // (int)(43*1.2) = 51.
        UMAuthUIConfig authUIConfig = new UMAuthUIConfig.Builder()
                .setAppPrivacyColor(Color.GRAY, 0xFF002E00)
                .setWebViewStatusBarColor(Color.TRANSPARENT)
                .setNavHidden(true)
                .setSwitchAccHidden(true)
                .setLogoImgPath("mytel_app_launcher")
                .setLogoOffsetY(0)
                .setLogoWidth(42)
                .setLogoHeight(42)
                .setNumFieldOffsetY(unUseHeight + 10)
                .setNumberSizeDp(17)
                .setSloganOffsetY(unUseHeight * 3)
                .setSloganTextSizeDp(11)
                .setLogBtnOffsetY(unUseHeight * 4)
                .setLogBtnHeight((int) (unUseHeight * 1.2))
                .setLogBtnMarginLeftAndRight(30)
                .setLogBtnTextSizeDp(20)
                .setLogBtnBackgroundPath("login_btn_bg")
                .setPageBackgroundPath("dialog_page_background")
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                //居中弹窗
                .setDialogHeight(authPageDialogHeight)
                .setDialogBottom(false)
                .setScreenOrientation(screenOrientation)
                .create();
        mAuthHelper.setAuthUIConfig(authUIConfig);
    }
}
