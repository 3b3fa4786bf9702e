/*
 * Sets up the authorization page as a full-screen portrait layout. The navigation bar is hidden
 * and the status bar is transparent with light styling. The logo, number, slogan, login button and
 * account-switch link are stacked at multiples of one step. That step is taken from the measured
 * screen height, so the orientation is chosen and the screen measured before the builder runs. The
 * finished config is handed to the shared helper at the end.
 */
package com.jalrimex.activity.user.base.config;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;

import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.view.UMAuthUIConfig;

/**
 * 授权页面为竖屏全屏样式
 */
public class FullPortConfig extends BaseUIConfig {

    public FullPortConfig(Activity activity, UMVerifyHelper authHelper) {
        super(activity, authHelper);
    }

    @Override
    public void configAuthPage() {
        // Removes custom XML and view registrations that another style may have left on the shared
        // helper.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();

        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        // Only Android 8.0 (API 26) gets BEHIND instead of sensor portrait, so the page takes the
        // orientation of the activity beneath.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        //获取屏幕信息
        updateScreenSize(screenOrientation);
        //按剩余高度计算的纵向间距单位
        int unUseHeight = (mScreenHeightDp - 50) / 10;

        // For example, on a screen 750 dp tall the step is 70. The logo then sits at 70, the
        // number at 210, the slogan at 280, the button at 350 (70*1.2 gives a height of 84) and
        // the switch link at 490.
        UMAuthUIConfig authUIConfig = new UMAuthUIConfig.Builder()
                .setAppPrivacyColor(Color.GRAY, Color.RED)
                .setNavHidden(true)
                .setStatusBarColor(Color.TRANSPARENT)
                .setLightColor(true)
                .setLogoImgPath("mytel_app_launcher")
                .setLogoOffsetY(unUseHeight)
                .setLogoWidth(50)
                .setLogoHeight(50)
                .setNumFieldOffsetY(unUseHeight * 3)
                .setSloganOffsetY(unUseHeight * 4)
                .setLogBtnOffsetY(unUseHeight * 5)
                .setLogBtnHeight((int) (unUseHeight * 1.2))
                .setLogBtnMarginLeftAndRight(30)
                .setSwitchOffsetY(unUseHeight * 7)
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
