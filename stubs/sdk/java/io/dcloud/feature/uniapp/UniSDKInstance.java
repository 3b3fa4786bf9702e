// Stand-in for the DCloud uni-MP SDK's mini-program instance that a module is bound to (the type of
// UniModule.mUniSDKInstance): its context is the mini-program's screen. No script runs here, so callModule does what
// a mini-program's script does with uni.requireNativePlugin(module)[method](args...).
package io.dcloud.feature.uniapp;

import android.content.Context;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class UniSDKInstance {
    private final Context context;
    private final Map<String, UniModule> modules = new HashMap<>();

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Calls the module's @UniJSMethod of that name and arity (one module object per instance); a callback argument is a UniJSCallback. */
    public Object callModule(String module, String method, Object... args) throws Exception {
        UniModule m = modules.get(module);
        if (m == null) {
            Class<? extends UniModule> c = UniSDKEngine.module(module);
            if (c == null) throw new IllegalArgumentException("no native plugin " + module);
            m = c.getDeclaredConstructor().newInstance();
            m.mUniSDKInstance = this;
            modules.put(module, m);
        }
        for (Method x : m.getClass().getMethods()) {
            if (x.getName().equals(method) && x.isAnnotationPresent(UniJSMethod.class) && x.getParameterCount() == args.length) {
                return x.invoke(m, args);
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }
}
