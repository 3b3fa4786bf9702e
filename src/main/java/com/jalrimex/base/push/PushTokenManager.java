/*
 * Lazily created singleton whose only shown service is reading the push registration id that the
 * Umeng PushAgent holds for a given context.
 */
package com.jalrimex.base.push;

import android.content.Context;

import com.umeng.message.PushAgent;

public class PushTokenManager {
    private static final String TAG = "PushTokenManager";

    private static PushTokenManager instance;

    private String mToken;

    private PushTokenManager() {
    }

    public static PushTokenManager getInstance() {

        // The second null check inside the class lock stops two callers that both saw null from
        // each creating an instance.
        if (instance == null) {
            synchronized (PushTokenManager.class) {
                if (instance == null) {
                    instance = new PushTokenManager();
                }
            }
        }
        return instance;
    }


    /**
     * The id is fetched from PushAgent on every call.
     */
    public String getDeviceToken(Context context) {
        return PushAgent.getInstance(context).getRegistrationId();
    }

}
