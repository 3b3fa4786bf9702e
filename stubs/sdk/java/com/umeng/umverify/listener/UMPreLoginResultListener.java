// Stand-in for the Umeng one-click sign-in SDK's pre-fetch callback (com.umeng.umverify.listener.UMPreLoginResultListener).
package com.umeng.umverify.listener;

public interface UMPreLoginResultListener {
    void onTokenSuccess(String vendor);

    void onTokenFailed(String vendor, String ret);
}
