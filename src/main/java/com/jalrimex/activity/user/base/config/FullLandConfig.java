/*
 * Configures a full-screen landscape authorisation page. It sets several helper-wide flags, fixes
 * the orientation, and measures the screen in that orientation. It then positions the logo,
 * number, login button and switch at multiples of a spacing unit taken from the screen height. The
 * 339 dp login button is centred by computing equal side margins from the screen width. The
 * configuration is installed on the shared helper.
 */
package com.jalrimex.activity.user.base.config;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;

import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.view.UMAuthUIConfig;

/**
 * 授权页面为横屏全屏样式
 */
public class FullLandConfig extends BaseUIConfig {
    /**
     * Receives the activity's requested orientation just before API 26 forces it to sensor
     * landscape. On other API levels it keeps its initial 7.
     */
    public int mOldScreenOrientation = 7;

    /**
     * Takes the same activity and helper as every config from BaseUIConfig.init.
     */
    public FullLandConfig(Activity activity, UMVerifyHelper authHelper) {
        super(activity, authHelper);
    }

    /**
     * Example: mScreenHeightDp 393 gives a spacing unit of (393 - 50) / 10 = 34. The logo sits at
     * 34, the number at 102, the login button at 170 and the switch at 238, with a button height
     * of 40; mScreenWidthDp 851 gives a button margin of (851 - 339) / 2 = 256.
     */
    @Override
    public void configAuthPage(){

        // Drops custom views and XML registered by an earlier configuration on the same helper.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();

        //helper的其他接口，全局处理一次
        mAuthHelper.closeAuthPageReturnBack(true);
        //开启授权页横屏效果
        mAuthHelper.keepAuthPageLandscapeFullScreen(true);

        mAuthHelper.expandAuthPageCheckedScope(true);
        // Passing a landscape value to updateScreenSize forces ROTATION_90, so the measured sides
        // are swapped before the spacing unit and margins are computed.
        int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

        // On API 26 the activity itself is switched to sensor landscape and the page gets BEHIND.
        // This call must come before updateScreenSize, which resolves BEHIND through
        // getRequestedOrientation and so still applies the landscape swap. A screen narrower than
        // 339 dp makes the button margin negative, for example 320 gives -9.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            mOldScreenOrientation = mActivity.getRequestedOrientation();
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }

        //获取屏幕信息
        updateScreenSize(screenOrientation);

        //按剩余高度计算的纵向间距单位
        int unUseHeight = (mScreenHeightDp - 50) / 10;

        //自定义授权页面样式
        UMAuthUIConfig authUIConfig = new UMAuthUIConfig.Builder()
                //授权页隐私协议文字内容和点击链接，第一个为文字，第二个为url
                .setAppPrivacyOne("《自定义隐私协议》", "https://www.baidu.com")

                //非自定义协议文字和自定义协议文字颜色调整,第一个为非自定义协议颜色，第二个为自定义协议颜色
                .setAppPrivacyColor(Color.GRAY, Color.RED)

                //隐藏slogan
                .setSloganHidden(true)
                //隐藏导航条
                .setNavHidden(true)
                //隐藏状态栏
                .setStatusBarHidden(true)
                //授权页面logo所在Y坐标
                .setLogoOffsetY(unUseHeight)
                //logo图片路径
                .setLogoImgPath("phone")
                // 图片宽度dp
                .setLogoWidth(50)
                // 图片高度dp
                .setLogoHeight(50)
                //手机号文字所在Y坐标
                .setNumFieldOffsetY(unUseHeight * 3)
                //登录按钮所在Y坐标
                .setLogBtnOffsetY(unUseHeight * 5)
                .setLogBtnHeight((int) (unUseHeight * 1.2))
                //切换按钮所在Y坐标
                .setSwitchOffsetY(unUseHeight * 7)
                //登录按钮左右边距
                .setLogBtnMarginLeftAndRight((mScreenWidthDp - 339) / 2)
                //协议栏距离底部距离
                .setPrivacyMargin(115)
                //登录按钮宽度
                .setLogBtnWidth(339)
                //设置跳到授权页的activity进场动画
                .setAuthPageActIn("in_activity", "out_activity")
                //设置授权页退出的activity退场动画
                .setAuthPageActOut("in_activity", "out_activity")

                //运营商协议名称的前后缀
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                //页面背景
                .setPageBackgroundPath("page_background_color")
                //登录按钮自定义背景
                .setLogBtnBackgroundPath("login_btn_bg")
                //设置屏幕方向
                .setScreenOrientation(screenOrientation)
                .setProtocolShakePath("protocol_shake")
                .create();

        //设置授权页面的UI
        mAuthHelper.setAuthUIConfig(authUIConfig);
    }

}
