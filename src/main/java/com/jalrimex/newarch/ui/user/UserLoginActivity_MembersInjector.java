/*
 * Writes legacyHttp directly into the activity's field, so the field can't be private.
 */
package com.jalrimex.newarch.ui.user;

import com.jalrimex.newarch.data.remote.LegacyHttp;

public abstract class UserLoginActivity_MembersInjector {
  public static void injectLegacyHttp(UserLoginActivity instance, LegacyHttp legacyHttp) {
    instance.legacyHttp = legacyHttp;
  }
}
