/*
 * Installs a fixed authorisation page style on the shared helper. It first removes any custom
 * views and XML registered earlier, then chooses the orientation value. A single builder chain
 * then sets the privacy links, hidden controls, transparent status bar, animations and resource
 * names. Nothing here depends on screen size.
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
 * 自定义View样式的授权页面配置
 */
public class CustomViewConfig extends BaseUIConfig {

    public CustomViewConfig(Activity activity, UMVerifyHelper authHelper) {
        super(activity, authHelper);
    }

    /**
     * Never calls updateScreenSize, so every offset and size is a constant, and mScreenWidthDp and
     * mScreenHeightDp stay 0.
     */
    @Override
    public void configAuthPage() {

        // Removing both registration kinds first keeps views added by another configuration on
        // this helper from carrying over to this page.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();

        // The value 7 is passed to setScreenOrientation unchanged on every API level except 26.
        int screenOrientation = 7;
        // On API 26 (Android O) the page is given BEHIND instead, so it takes the orientation of
        // the activity beneath it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }


        //自定义授权页面样式
        UMAuthUIConfig authUIConfig = new UMAuthUIConfig.Builder()
                //授权页隐私协议文字内容和点击链接，第一个为文字，第二个为url
                .setAppPrivacyOne( "《自定义隐私协议》", "https://h5.app.example/user")
                .setAppPrivacyTwo("《百度》", "https://www.baidu.com")
                //非自定义协议文字和自定义协议文字颜色调整,第一个为非自定义协议颜色，第二个为自定义协议颜色
                .setAppPrivacyColor(Color.GRAY, 0xFF002E00)
                //隐藏切换登录方式按钮
                .setSwitchAccHidden(true)
                //协议默认不勾选
                .setPrivacyState(false)
                //隐藏复选框
                .setCheckboxHidden(true)
                //状态栏使用浅色模式
                .setLightColor(true)
                //隐藏导航栏返回按钮
                .setNavReturnHidden(true)
                // 状态栏颜色
                .setStatusBarColor(Color.TRANSPARENT)
                //状态栏UI标志
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setWebNavTextSizeDp(20)

                .setNumberSizeDp(20)

                //设置跳到授权页的activity进场动画
                .setAuthPageActIn("in_activity", "out_activity")
                //设置授权页退出的activity退场动画
                .setAuthPageActOut("in_activity", "out_activity")

                //运营商协议名称的前后缀
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")

                //页面背景
                .setPageBackgroundPath("page_background_color")
                //logo图片路径
                .setLogoImgPath("mytel_app_launcher")
                //登录按钮自定义背景
                .setLogBtnBackgroundPath("login_btn_bg")
                //设置屏幕方向
                .setScreenOrientation(screenOrientation)
                .create();

        //设置授权页面的UI
        mAuthHelper.setAuthUIConfig(authUIConfig);
    }
}
