/*
 * Configures the authorisation page as a dialog that slides up from the bottom, sized to half the
 * screen height. It measures the screen with updateScreenSize, derives a vertical spacing unit
 * from the dialog height, and places the number field, slogan and login button as multiples of
 * that unit. It then installs the built configuration on the shared helper.
 */
package com.jalrimex.activity.user.base.config;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;

import com.umeng.umverify.UMVerifyHelper;
import com.umeng.umverify.view.UMAuthUIConfig;

/**
 * 授权页面为底部弹窗样式
 */
public class DialogBottomConfig extends BaseUIConfig {

    public DialogBottomConfig(Activity activity, UMVerifyHelper authHelper) {
        super(activity, authHelper);
    }

    /**
     * Example: mScreenHeightDp 851 gives a dialog of 425 dp (425.5 truncated) and a unit of (425 -
     * 50) / 10 = 37. The number field then sits at 47, the slogan at 111 and the button at 148,
     * with a button height of 44 (44.4 truncated). A dialog under 50 dp makes the unit zero or
     * negative.
     */
    @Override
    public void configAuthPage(){

        // Clears custom views and XML left registered on the shared helper by an earlier
        // configuration.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();

        // The value 7 reaches updateScreenSize and the builder unchanged except on API 26, where
        // BEHIND makes updateScreenSize use the activity's requested orientation.
        int screenOrientation = 7;
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        }

        //获取屏幕信息
        updateScreenSize(screenOrientation);

        //弹框高度
        int authPageDialogHeight = (int) (0.5f * mScreenHeightDp);
        //按弹框剩余高度计算的纵向间距单位
        int unUseHeight = (authPageDialogHeight - 50) / 10;
        //自定义授权页面样式
        UMAuthUIConfig authUIConfig = new UMAuthUIConfig.Builder()
                //授权页隐私协议文字内容和点击链接，第一个为文字，第二个为url
                .setAppPrivacyOne("《自定义隐私协议》", "https://www.baidu.com")
                //非自定义协议文字和自定义协议文字颜色调整,第一个为非自定义协议颜色，第二个为自定义协议颜色
                .setAppPrivacyColor(Color.GRAY, 0xFF002E00)
                //webview状态栏颜色设置
                .setWebViewStatusBarColor(Color.TRANSPARENT)
                //导航隐藏
                .setNavHidden(true)
                .setSwitchAccHidden(true)
                //协议默认不勾选
                .setPrivacyState(false)
                //隐藏复选框
                .setCheckboxHidden(true)
                //logo图片路径
                .setLogoImgPath("mytel_app_launcher")
                .setLogoOffsetY(0)
                .setLogoWidth(42)
                .setLogoHeight(42)
                .setNumFieldOffsetY(unUseHeight + 10)
                .setNumberSizeDp(17)
                .setSloganText("为了您的账号安全，请先绑定手机号")
                .setSloganOffsetY(unUseHeight * 3)
                .setSloganTextSizeDp(11)
                .setLogBtnOffsetY(unUseHeight * 4)
                .setLogBtnHeight((int) (unUseHeight * 1.2))
                .setLogBtnMarginLeftAndRight(30)
                .setLogBtnTextSizeDp(20)
                //登录按钮自定义背景
                .setLogBtnBackgroundPath("login_btn_bg")
                //页面背景
                .setPageBackgroundPath("dialog_page_background")
                //设置跳到授权页的activity进场动画
                .setAuthPageActIn("in_activity", "out_activity")
                //设置授权页退出的activity退场动画
                .setAuthPageActOut("in_activity", "out_activity")
                //运营商协议名称的前后缀
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")

                //弹窗高度，并从底部弹出
                .setDialogHeight(authPageDialogHeight)
                .setDialogBottom(true)
                //设置屏幕方向
                .setScreenOrientation(screenOrientation)
                .create();

        //设置授权页面的UI
        mAuthHelper.setAuthUIConfig(authUIConfig);
    }
}
