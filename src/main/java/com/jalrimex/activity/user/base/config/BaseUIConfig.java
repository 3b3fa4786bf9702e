/*
 * Factory and shared base for the one-tap login page configurations. init maps a UI type to a
 * concrete subclass. The constructor keeps the activity, its application context and the shared
 * UMVerifyHelper. Subclasses call updateScreenSize to fill mScreenWidthDp and mScreenHeightDp
 * before they derive layout offsets, then pass a built UMAuthUIConfig to the helper. release
 * detaches listeners and registered views from that same helper.
 */
package com.jalrimex.activity.user.base.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.umeng.umverify.UMVerifyHelper;
import com.jalrimex.activity.R;
import com.jalrimex.activity.user.base.VerifyUtils;
import com.jalrimex.base.BaseDataConfig;
import com.jalrimex.base.utils.Constants;

/**
 * UI配置基类
 */
public abstract class BaseUIConfig implements AuthPageConfig {

    /**
     * 按类型创建对应的UI配置
     */
    public static AuthPageConfig init(Constants.UI_TYPE type, Activity mActivity, UMVerifyHelper mAuthHelper) {

        // Any UI type not listed below returns null, so callers must check the result before
        // calling configAuthPage.
        switch (type) {
            case FULL_PORT:
                return new FullPortConfig(mActivity, mAuthHelper);

            case FULL_LAND:
                return new FullLandConfig(mActivity, mAuthHelper);

            case DIALOG_PORT:
                return new DialogPortConfig(mActivity, mAuthHelper);

            case DIALOG_LAND:
                return new DialogLandConfig(mActivity, mAuthHelper);

            case DIALOG_BOTTOM:
                return new DialogBottomConfig(mActivity, mAuthHelper);

            case CUSTOM_VIEW:
                return new CustomViewConfig(mActivity, mAuthHelper);

            case CUSTOM_XML:
                return new CustomXmlConfig(mActivity, mAuthHelper);

            case FULL_PORT_PRIVACY:
                return new FullPortPrivacyConfig(mActivity, mAuthHelper);

            case FULL_LAND_PRIVACY:
                return new FullLandPrivacyConfig(mActivity, mAuthHelper);

            default:
                return null;
        }
    }

    public Activity mActivity;
    public Context mContext;
    public UMVerifyHelper mAuthHelper;

    /**
     * These stay 0 until updateScreenSize runs. Subclasses that do not call it must not rely on
     * them.
     */
    public int mScreenWidthDp;
    public int mScreenHeightDp;

    public BaseUIConfig(Activity activity, UMVerifyHelper authHelper) {
        mActivity = activity;
        // Views and unit conversions use this application context. mActivity is kept for window,
        // rotation and requested-orientation calls.
        mContext = activity.getApplicationContext();
        mAuthHelper = authHelper;
    }

    /**
     * 初始化并返回自定义切换按钮
     * @return View
     */
    public View initSwitchView(int topYOffset) {
        TextView switchView = new TextView(mContext);
        // Width wraps the text, and the height is a fixed 50 dp converted to px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, VerifyUtils.dp2px(mContext, 50));
        // topYOffset is treated as dp and becomes the top margin in px.
        int top = VerifyUtils.dp2px(mContext, topYOffset);
        lp.setMargins(0, top, 0, 0);
        // -1 equals RelativeLayout.TRUE, which switches horizontal centring on.
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
        switchView.setText(R.string.switch_msg);
        switchView.setTextColor(Color.BLACK);
        switchView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        switchView.setLayoutParams(lp);
        return switchView;
    }

    /**
     * 根据屏幕方向更新屏幕宽高（dp）
     */
    public void updateScreenSize(int screenOrientation) {
        // Both sides come from the display's current pixel metrics, converted to dp, before any
        // swap for orientation.
        int screenHeight = VerifyUtils.px2dp(mContext, VerifyUtils.getPhoneHeightPixels(mContext));
        int screenWidth  = VerifyUtils.px2dp(mContext, VerifyUtils.getPhoneWidthPixels(mContext));
        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        // BEHIND is resolved to the activity's own requested orientation. If the activity was just
        // set to a landscape value, that value drives the swap below.
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            screenOrientation = mActivity.getRequestedOrientation();
        }

        // A landscape request forces ROTATION_90 and a portrait request forces ROTATION_180. Any
        // other value keeps the display's real rotation. For example, metrics of 393 x 851 dp with
        // SENSOR_LANDSCAPE give mScreenWidthDp 851 and mScreenHeightDp 393.
        switch(screenOrientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                rotation = Surface.ROTATION_90;
                break;

            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                rotation = Surface.ROTATION_180;
                break;
        }
        // Rotations 90 and 270 swap the measured sides, while 0 and 180 keep them. Both fields are
        // assigned in every branch.
        switch (rotation) {
            case Surface.ROTATION_90:
                mScreenWidthDp = screenHeight;
                mScreenHeightDp = screenWidth;
                break;

            case Surface.ROTATION_270:
                mScreenWidthDp = screenHeight;
                mScreenHeightDp = screenWidth;
                break;

            case Surface.ROTATION_0:
                mScreenWidthDp = screenWidth;
                mScreenHeightDp = screenHeight;
                break;

            case Surface.ROTATION_180:
                mScreenWidthDp = screenWidth;
                mScreenHeightDp = screenHeight;
                break;

        }
    }

    /**
     * The "url" of a stored link entry (key_privacy, key_user_agreement), or "" when absent.
     */
    public String linkUrl(String key) {
        // Reads the stored string for the key and parses it with Gson. A null or empty stored
        // value parses to null, which yields "". Text that is not a JSON object makes Gson throw.
        JsonObject obj = new Gson().fromJson(BaseDataConfig.getInstance(mContext).getInfo(key), JsonObject.class);
        return obj != null && obj.has("url") ? obj.get("url").getAsString() : "";
    }

    /**
     * 释放
     */
    @Override
    public void release() {
        // Clears every listener and both custom-view and XML registrations on the shared helper.
        // The screen fields and activity references are left as they are.
        mAuthHelper.releasePreLoginResultListener();
        mAuthHelper.setAuthListener(null);
        mAuthHelper.setUIClickListener(null);
        mAuthHelper.removeAuthRegisterViewConfig();
        mAuthHelper.removeAuthRegisterXmlConfig();
    }
}
