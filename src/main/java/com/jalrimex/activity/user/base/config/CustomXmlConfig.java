/*
 * Sets up the one-tap login authorization page as a full-screen portrait layout. The navigation
 * bar and account-switch link are hidden, and the status bar is transparent with the layout drawn
 * beneath it. The page and the login button use drawable backgrounds. The single override works in
 * a fixed order: it clears earlier registrations on the shared helper, picks the orientation, and
 * measures the screen. It then places each element at a multiple of one vertical step and hands
 * the finished config to the helper.
 */
package com.jalrimex.activity.user.base.config;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.view.UMAuthUIConfig;

/**
 * 自定义布局样式的授权页面配置：全屏、无导航栏，页面背景与登录按钮使用自定义资源
 */
public class CustomXmlConfig extends BaseUIConfig {

    public CustomXmlConfig(Activity activity, UMVerifyHelper authHelper) {
        super(activity, authHelper);
    }

    @Override
    public void configAuthPage() {
        // Drops custom XML and view registrations that another style may have left on the shared
        // helper, so they do not show on this page.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();

        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // Only Android 8.0 (API 26) takes this branch: BEHIND makes the page follow the activity
        // underneath instead of requesting sensor portrait itself.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        //获取屏幕信息
        updateScreenSize(screenOrientation);
        // The spacing step is the screen height less 50 dp, divided by ten with integer division.
        // For example, 690 dp gives 64, which puts the logo at 64, the number at 192, the slogan
        // at 256 and the button at 320.
        int unUseHeight = (mScreenHeightDp - 50) / 10;

        UMAuthUIConfig authUIConfig = new UMAuthUIConfig.Builder()
                .setAppPrivacyColor(Color.GRAY, 0xFF002E00)
                .setSwitchAccHidden(true)
                .setNavHidden(true)
                .setLightColor(true)
                .setStatusBarColor(Color.TRANSPARENT)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setLogoImgPath("mytel_app_launcher")
                .setLogoOffsetY(unUseHeight)
                .setNumFieldOffsetY(unUseHeight * 3)
                .setNumberSizeDp(20)
                .setSloganOffsetY(unUseHeight * 4)
                .setLogBtnOffsetY(unUseHeight * 5)
                .setLogBtnMarginLeftAndRight(30)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setPageBackgroundPath("page_background_color")
                .setLogBtnBackgroundPath("login_btn_bg")
                .setScreenOrientation(screenOrientation)
                .create();
        mAuthHelper.setAuthUIConfig(authUIConfig);
    }
}
