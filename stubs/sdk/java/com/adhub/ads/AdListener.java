// Stand-in for the AdHub ad SDK's splash callback (com.adhub.ads.AdListener); served by no registry.
package com.adhub.ads;

public interface AdListener {
    void onAdLoaded();

    void onAdShown();

    void onAdFailedToLoad(int errorCode);

    void onAdClosed();

    void onAdTick(long millisUntilFinished);

    void onAdClicked();
}
