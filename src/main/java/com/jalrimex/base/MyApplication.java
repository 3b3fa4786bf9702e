/*
 * Holds app-wide state in static fields that screens read directly: package info, which two
 * messaging apps are installed, and the stored configuration and ad strings. onCreate fills these
 * fields and then checks consent. Only when this is not the first launch and neither terms text
 * has changed does it start the analytics/push, share and mini-program SDKs; otherwise those three
 * public init methods wait for a later caller. initUniMp links the mini-program runtime to the
 * app: it hooks the capsule menu and handles two events from AppEventBus, one that opens a
 * mini-program and one that answers its messenger requests.
 */
package com.jalrimex.base;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.alibaba.fastjson.JSON;
import com.dalrilio.unimpmodule.EventBean;
import com.dalrilio.unimpmodule.UniMpModule;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalrimex.activity.bean.AdsInfo;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.activity.user.base.UserInfoDataBean;
import com.jalrimex.activity.webview.PostInterceptJavascriptInterface;
import com.jalrimex.base.utils.Constants;
import com.jalrimex.base.utils.SpHelpUtils;
import com.jalrimex.bus.AppEventBus;
import com.jalrimex.messenger.UniMpMessengerService;
import com.jalrimex.unimp.MPControlProvider;
import com.jalrimex.unimp.UniMpModel;
import com.jalrimex.unimp.activity.ShareDialogActivity;
import com.jalrimex.unimp.beans.MpBean;
import com.jalrimex.unimp.beans.MpModel;
import com.jalrimex.unimp.beans.MpShareBean;
import com.kongzue.dialogx.DialogX;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.UMShareAPI;

import dagger.hilt.android.HiltAndroidApp;

import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.uniapp.UniSDKEngine;

import org.xutils.x;

/**
 * The application: app-wide state read by the screens, and the start of the SDKs. Push, share and
 * mini-program SDKs start only once the user has agreed to the privacy terms.
 */
@HiltAndroidApp
public class MyApplication extends Hilt_MyApplication {
    private static final String TAG = "xwxMyApplication";
    /**
     * Set in onCreate; getInstance returns null before that.
     */
    private static MyApplication instance;

    /**
     * Raw "key_ad" value from the stored configuration, read once at start-up.
     */
    public static String AdStr = "";
    public static String HWToken = "";
    public static PackageInfo PI;
    /**
     * Becomes true once initUmengInfo has run.
     */
    public static boolean SWInit = false;
    public static String SltChannlNo = "0";
    /**
     * Static, so getAppRun and setAppRun on any instance share one flag.
     */
    public static boolean app_is_run = false;
    public static BaseDataConfig baseDataConfig;
    /**
     * Read from preferences in onCreate; it defaults to true, so a fresh install counts as a first
     * entry.
     */
    public static boolean isFirstEnterApp = true;
    /**
     * True when either terms text changed since a version the user had already seen; see
     * isModified.
     */
    public static boolean userAggrementModity = false;
    public static boolean isInstallQQ = false;
    public static boolean isInstallWX = false;
    public static String privaceStr = "";
    public static String userAgreementStr = "";

    /**
     * The same object as this, exposed as a plain field.
     */
    public Context APP_CONTEXT;
    /**
     * Held here so a handler set on one screen can be fetched on another; there is no other state.
     */
    private PostInterceptJavascriptInterface.WCPayHandler wcPayHandler;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate() so that anything reached during injection can already
        // call getInstance().
        instance = this;
        APP_CONTEXT = this;
        super.onCreate();
        x.Ext.init(this);
        DialogX.init(this);
        try {
            // When the package can't be found, PI falls back to an empty PackageInfo with
            // versionName "", so later reads such as the app-info reply never see a null PI.
            PI = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            PI = new PackageInfo();
            PI.versionName = "";
        }
        // Each checks whether a fixed package name is installed; the results go into the
        // mini-program app-info reply as 1 or 0.
        isInstallQQ = isInstalled("com.tencent.mobileqq");
        isInstallWX = isInstalled("com.tencent.mm");

        // The stored configuration is the one the last run fetched; this starts a fresh load.
        baseDataConfig = BaseDataConfig.getInstance(this);
        AdStr = baseDataConfig.getInfo("key_ad");
        // Must be read before the consent check below, which depends on it.
        isFirstEnterApp = SpHelpUtils.getBoolean(Constants.SP_IS_FIRST_ENTER_APP, true);
        userAggrementModity = isModified("key_privacy") || isModified("key_user_agreement");

        // Both conditions must hold; a first launch or a changed terms text leaves every SDK
        // unstarted here.
        if (!isFirstEnterApp && !userAggrementModity) {
            initUmengInfo();
            setUmsocial();
            initUniMp();
        }
    }

    /**
     * A terms version counts as changed only when an earlier version had been seen; the first
     * version ever fetched is covered by the first-launch dialog.
     */
    private boolean isModified(String key) {
        String json = baseDataConfig.getInfo(key);
        // No stored entry counts as unchanged.
        if (TextUtils.isEmpty(json)) return false;
        try {
            JsonObject object = new Gson().fromJson(json, JsonObject.class);
            // e.g. {"modify":true,"legacy":"v1"} gives true, while {"modify":true} or
            // {"modify":true,"legacy":""} gives false.
            return object.has("modify") && object.get("modify").getAsBoolean()
                    && object.has("legacy") && !TextUtils.isEmpty(object.get("legacy").getAsString());
        } catch (Exception e) {
            // Unparsable JSON, or a "modify" that is not a boolean, counts as unchanged rather
            // than failing start-up.
            return false;
        }
    }

    private boolean isInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The third-party ad settings (key_adhub), or null when none are stored.
     */
    public static AdsInfo getAdInfo() {
        // baseDataConfig is null until onCreate has run, and then the result is null.
        String json = baseDataConfig == null ? "" : baseDataConfig.getInfo("key_adhub");
        if (TextUtils.isEmpty(json)) return null;
        try {
            JsonObject object = new Gson().fromJson(json, JsonObject.class);
            // The "adhub" key only gates the parse; the whole object, not just that member, is
            // mapped to AdsInfo.
            if (object == null || !object.has("adhub")) return null;
            return new Gson().fromJson(object, AdsInfo.class);
        } catch (Exception e) {
            Log.e(TAG, "ad info: " + e);
            return null;
        }
    }

    public boolean getAppRun() {
        return app_is_run;
    }

    public void setAppRun(boolean run) {
        app_is_run = run;
    }

    /**
     * Umeng statistics and push; the app key and channel come from the manifest's UMENG_APPKEY and
     * UMENG_CHANNEL meta-data. Analytics events are sent from here on.
     */
    public void initUmengInfo() {
        // Null app key and channel make the SDK fall back to the manifest values; the secret is
        // for push.
        UMConfigure.init(this, null, null, UMConfigure.DEVICE_TYPE_PHONE, Constants.UMENG_MESSAGE_SECRET_VALUE);
        SWInit = true;
        startUmPush();
    }

    /**
     * Registers for push; the device token is read later through PushTokenManager.
     */
    public void startUmPush() {
        // Lets startUmPush be called without initUmengInfo; the SDK is initialised only if it
        // isn't already.
        if (!UMConfigure.isInit) {
            UMConfigure.init(this, null, null, UMConfigure.DEVICE_TYPE_PHONE, Constants.UMENG_MESSAGE_SECRET_VALUE);
        }
        // Registration is asynchronous and both callbacks only log; the token is not stored here.
        PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Log.i(TAG, "push registered");
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.w(TAG, "push register failed: " + s + "|" + s1);
            }
        });
    }

    public void setUmsocial() {
        // Called only so the share API gets initialised with the application context; its return
        // value is ignored.
        UMShareAPI.get(this);
    }

    /**
     * The mini-programs' native modules; the capsule's menu opens the share dialog of the current
     * page. Opens a mini-program once UniMpHelper has it ready ("Uni_Mp_Open"); a null bean means
     * its package could not be released. Answers the mini-programs' messenger requests ("MP_EVENT").
     */
    public void initUniMp() {
        // Mini-program scripts look up these modules by the exact names given here.
        UniSDKEngine.registerUniModule("UniMpModule", UniMpModule.class);
        UniSDKEngine.registerUniModule("UniMpModel", UniMpModel.class);
        DCUniMPSDK.getInstance().setCapsuleMenuButtonClickCallBack(appid -> {
            Intent share = new Intent(this, ShareDialogActivity.class);
            share.putExtra(ShareDialogActivity.APPID, appid);
            // Passes the current page URL so the share dialog shares the page on screen, not the
            // mini-program's start page.
            share.putExtra(ShareDialogActivity.CURRENT_PAGE_URL, MPControlProvider.INSTANCE.getMp(appid).getCurrentPageUrl());
            // Starts the dialog in the mini-program's own task so it opens above the mini-program
            // rather than behind it.
            DCUniMPSDK.getInstance().startActivityForUniMPTask(appid, share);
        });
        // Bound to the process lifecycle, so this observer stays active for as long as the process
        // runs.
        AppEventBus.observe("Uni_Mp_Open", MpBean.class, ProcessLifecycleOwner.get(), bean -> {
            // Any waiting dialog is closed first, on success and on failure alike.
            WaitDialog.dismiss();
            if (bean == null || bean.getModel() == null) {
                TipDialog.show("加载失败", WaitDialog.TYPE.ERROR);
                return;
            }
            try {
                // A start failure shows the same "加载失败" tip as a null bean.
                MPControlProvider.INSTANCE.startMp(bean.getAppID(), this, bean.getPath(), bean.getIsown(), bean.getModel());
            } catch (Exception e) {
                Log.e(TAG, "open uniMP " + bean.getAppID() + ": " + e);
                TipDialog.show("加载失败", WaitDialog.TYPE.ERROR);
            }
        });
        AppEventBus.observe("MP_EVENT", EventBean.class, ProcessLifecycleOwner.get(), event -> {
            // Built anew for each event so every reply reflects the current login.
            UserInfo user = new UserInfo(this);
            switch (event.getEvent()) {
                case "M_GET_APP_INFO":
                    UserInfoDataBean u = user.getInfo();
                    // Reply built by string joining, e.g. version 1.2 with only the first app
                    // installed and user 5 gives {"appversion":"1.2", "appinstall":{"qq":1,
                    // "wechat":0},"userinfo":{"id":5, "token":"…"}}.
                    UniMpMessengerService.replyAppInfo("{\"appversion\":\"" + PI.versionName + "\", \"appinstall\":{\"qq\":"
                            + (isInstallQQ ? 1 : 0) + ", \"wechat\":" + (isInstallWX ? 1 : 0) + "},\"userinfo\":{\"id\":" + u.id
                            + ", \"token\":\"" + u.user_token + "\"}}");
                    break;
                case "M_GET_USER_INFO":
                    // When the user is not logged in, a fixed code-404 JSON is returned instead of
                    // a token.
                    UniMpMessengerService.replyUserInfo(user.isLogin() ? user.getToken(event.getInfo(), "", false) : "{\"code\":404,\"message\":\"未登录\"}");
                    break;
                case "M_SET_SHARE_INFO":
                    MpModel running = MPControlProvider.INSTANCE.getRunningMPWithModel();
                    // Share settings go to the running mini-program; with none running they are
                    // dropped. Event names not listed here get no reply.
                    if (running != null) running.setMpShare(JSON.parseObject(event.getInfo(), MpShareBean.class));
                    break;
            }
        });
    }

    public PostInterceptJavascriptInterface.WCPayHandler getWcPayHandler() {
        return wcPayHandler;
    }

    public void setWcPayHandler(PostInterceptJavascriptInterface.WCPayHandler handler) {
        wcPayHandler = handler;
    }
}
