/*
 * Sets up the authorization page as a full-screen landscape layout with the status bar, nav bar
 * and slogan hidden. It adds two of the app's own agreements, whose links come from linkUrl. The
 * agreement checkbox starts unticked and shakes when login is tapped without it. Landscape full
 * screen is switched on at the helper before the screen is measured. The measured height sets a
 * vertical step, while the login button keeps a fixed width centred on the measured screen width.
 */
package com.jalrimex.activity.user.base.config;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;

import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.view.UMAuthUIConfig;

/**
 * 授权页面为横屏全屏样式，附用户协议与隐私政策，需勾选同意后才能登录
 */
public class FullLandPrivacyConfig extends BaseUIConfig {

    public FullLandPrivacyConfig(Activity activity, UMVerifyHelper authHelper) {
        super(activity, authHelper);
    }

    @Override
    public void configAuthPage() {
        // Clears the XML and view registrations left on the shared helper by any other style.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();

        mAuthHelper.closeAuthPageReturnBack(true);
        //开启授权页横屏效果
        mAuthHelper.keepAuthPageLandscapeFullScreen(true);
        mAuthHelper.expandAuthPageCheckedScope(true);
        // Sensor landscape lets the page follow either landscape direction of the device.
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
        // Only API 26 takes this branch: BEHIND defers to the activity beneath, so that activity
        // is put into landscape first.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // Set before updateScreenSize so that BEHIND resolves to landscape.
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }
        //获取屏幕信息
        updateScreenSize(screenOrientation);
        //按剩余高度计算的纵向间距单位
        int unUseHeight = (mScreenHeightDp - 50) / 10;

        // For example, on a screen 390 dp tall the step is (390-50)/10 = 34. The logo then sits at
        // 34, the number at 102, the button at 170 (34*1.2 gives a height of 40) and the switch
        // link at 238. On a screen 844 dp wide, the fixed 339 dp button gets (844-339)/2 = 252 dp
        // of margin on each side.
        UMAuthUIConfig authUIConfig = new UMAuthUIConfig.Builder()
                //应用自己的协议：文字与链接
                .setAppPrivacyOne("《用户协议》", linkUrl("key_user_agreement"))
                .setAppPrivacyTwo("《隐私政策》", linkUrl("key_privacy"))
                .setAppPrivacyColor(Color.GRAY, Color.RED)
                //协议默认不勾选，未勾选时点击登录协议栏抖动提示
                .setPrivacyState(false)
                .setCheckboxHidden(false)
                .setProtocolShakePath("protocol_shake")
                .setSloganHidden(true)
                .setNavHidden(true)
                .setStatusBarHidden(true)
                .setLogoOffsetY(unUseHeight)
                .setLogoImgPath("mytel_app_launcher")
                .setLogoWidth(50)
                .setLogoHeight(50)
                .setNumFieldOffsetY(unUseHeight * 3)
                .setLogBtnOffsetY(unUseHeight * 5)
                .setLogBtnHeight((int) (unUseHeight * 1.2))
                .setSwitchOffsetY(unUseHeight * 7)
                .setLogBtnMarginLeftAndRight((mScreenWidthDp - 339) / 2)
                .setLogBtnWidth(339)
                .setPrivacyMargin(30)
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
