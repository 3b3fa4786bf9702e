// Stand-in for the Umeng one-click (carrier) sign-in SDK (com.umeng.umverify.UMVerifyHelper); served by no registry.
// A sign-in service that is not rebuilt: the environment check, the token request and the pre-fetch all report
// failure with code 600025 (environment unavailable). The app treats every code other than its success codes
// and 700000 (user closed the page) as "take the other sign-in", so its own fallback runs.
package com.umeng.umverify;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.umverify.listener.UMAuthUIControlClickListener;
import com.umeng.umverify.listener.UMPreLoginResultListener;
import com.umeng.umverify.listener.UMTokenResultListener;
import com.umeng.umverify.view.UMAuthUIConfig;

public class UMVerifyHelper {
    private static final String UNAVAILABLE =
            "{\"code\":\"600025\",\"msg\":\"one-click sign-in is not available in this environment\"}";
    private static UMVerifyHelper instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private UMTokenResultListener authListener;
    private UMPreLoginResultListener preLoginListener;
    private UMAuthUIControlClickListener uiClickListener;
    private UMAuthUIConfig uiConfig;
    private boolean closeReturnBack;
    private boolean landscapeFullScreen;
    private boolean expandCheckedScope;

    public static synchronized UMVerifyHelper getInstance(Context context, UMTokenResultListener listener) {
        if (instance == null) instance = new UMVerifyHelper();
        instance.authListener = listener;
        return instance;
    }

    public void setAuthListener(UMTokenResultListener listener) {
        authListener = listener;
    }

    public void checkEnvAvailable(int type) {
        fail();
    }

    public void getLoginToken(Context context, int timeout) {
        fail();
    }

    private void fail() {
        final UMTokenResultListener l = authListener;
        if (l != null) main.post(() -> l.onTokenFailed(UNAVAILABLE));
    }

    public void accelerateLoginPage(int timeout, UMPreLoginResultListener listener) {
        preLoginListener = listener;
        main.post(() -> {
            if (preLoginListener != null) preLoginListener.onTokenFailed("", UNAVAILABLE);
        });
    }

    public void releasePreLoginResultListener() {
        preLoginListener = null;
    }

    public void quitLoginPage() {
    }

    public void setUIClickListener(UMAuthUIControlClickListener listener) {
        uiClickListener = listener;
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void removeAuthRegisterXmlConfig() {
    }

    public void setAuthUIConfig(UMAuthUIConfig config) {
        uiConfig = config;
    }

    public void closeAuthPageReturnBack(boolean value) {
        closeReturnBack = value;
    }

    public void keepAuthPageLandscapeFullScreen(boolean value) {
        landscapeFullScreen = value;
    }

    public void expandAuthPageCheckedScope(boolean value) {
        expandCheckedScope = value;
    }
}
