// Stand-in for the DCloud uni-MP SDK's mini-program instance that a module is bound to (the type of
// UniModule.mUniSDKInstance); only its context is used.
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
