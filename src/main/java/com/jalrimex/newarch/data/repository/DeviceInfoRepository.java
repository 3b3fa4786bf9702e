package com.jalrimex.newarch.data.repository;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.jalrimex.base.MyApplication;
import com.jalrimex.base.push.PushTokenManager;

/** Reads device + app metadata. */
public final class DeviceInfoRepository {
    /**
     * The ApplicationContext qualifier means this is the application context, so holding it in a
     * long-lived object does not keep an Activity alive.
     */
    @org.jetbrains.annotations.NotNull
    public final Context context;
    
    @javax.inject.Inject
    public DeviceInfoRepository(@dagger.hilt.android.qualifiers.ApplicationContext
    @org.jetbrains.annotations.NotNull
    Context context) {
        super();
        this.context = context;
    }
    
    /** Device token from [PushTokenManager], or the text "null" when there is none. */
    @org.jetbrains.annotations.NotNull
    public final java.lang.String getDeviceToken() {
        java.lang.String deviceToken = PushTokenManager.getInstance().getDeviceToken(context);
        // An empty token falls through to the "null" text just as a missing one does, so callers
        // never receive an empty string.
        if (deviceToken != null && deviceToken.length() != 0) {
            return deviceToken;
        }
        return "null";
    }
    
    /** Current app version name, or an empty string when unknown. */
    @org.jetbrains.annotations.NotNull
    public final java.lang.String getAppVersion() {
        // Any exception while reading the version is swallowed and ends in the empty string, the
        // same result as a missing PackageInfo or versionName.
        try {
            PackageInfo info = MyApplication.PI;
            if (info != null) {
                java.lang.String versionName = info.versionName;
                if (versionName != null) {
                    return versionName;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }
    
    /** Token from [com.jalrimex.base.MyApplication.HWToken], or an empty string when unset. */
    @org.jetbrains.annotations.NotNull
    public final java.lang.String getHwLegacyToken() {
        java.lang.String token = MyApplication.HWToken;
        return token == null ? "" : token;
    }
}
