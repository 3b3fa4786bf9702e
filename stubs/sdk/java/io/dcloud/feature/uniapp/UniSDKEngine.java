// Stand-in for the DCloud uni-MP SDK's registry of native modules (io.dcloud.feature.uniapp.UniSDKEngine): the name a
// mini-program passes to uni.requireNativePlugin and the class the host makes for it. The real one also declares
// com.taobao.weex.common.WXException.
package io.dcloud.feature.uniapp;

import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Map;

public class UniSDKEngine {
    private static final Map<String, Class<? extends UniModule>> MODULES = new HashMap<>();

    public static synchronized boolean registerUniModule(String name, Class<? extends UniModule> module) {
        MODULES.put(name, module);
        return true;
    }

    static synchronized Class<? extends UniModule> module(String name) {
        return MODULES.get(name);
    }
}
