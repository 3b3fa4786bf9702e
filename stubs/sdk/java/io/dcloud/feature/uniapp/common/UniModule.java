// Stand-in for the DCloud uni-MP SDK's native-module base (io.dcloud.feature.uniapp.common.UniModule). The host binds
// a module to the mini-program instance that calls it (UniSDKInstance.callModule); null until bound.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
