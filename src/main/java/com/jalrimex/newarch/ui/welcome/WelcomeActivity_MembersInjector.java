/*
 * Static setter that writes the given LegacyHttp into the activity's legacyHttp field, replacing
 * any earlier value.
 */
package com.jalrimex.newarch.ui.welcome;

import com.jalrimex.newarch.data.remote.LegacyHttp;

public abstract class WelcomeActivity_MembersInjector {

    public static void injectLegacyHttp(com.jalrimex.newarch.ui.welcome.WelcomeActivity instance,
            LegacyHttp legacyHttp) {
        instance.legacyHttp = legacyHttp;
    }
}
