// Stand-in for the AdHub ad SDK's splash ad (com.adhub.ads.SplashAd); served by no registry.
// An ad service that is not rebuilt: no ad loads, the listener gets onAdFailedToLoad so the app's own path goes on.
package com.adhub.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class SplashAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable failure;

    public SplashAd(Activity activity, ViewGroup container, View skipView, String posId, final AdListener listener, long timeoutMs) {
        failure = () -> listener.onAdFailedToLoad(-1);
        main.post(failure);
    }

    public void cancel(Context context) {
        main.removeCallbacks(failure);
    }
}
