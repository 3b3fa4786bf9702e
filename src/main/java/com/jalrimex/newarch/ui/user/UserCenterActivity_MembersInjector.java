/*
 * Writes legacyHttp directly into the activity's field, so the field can't be private.
 */
package com.jalrimex.newarch.ui.user;

import com.jalrimex.newarch.data.remote.LegacyHttp;

public abstract class UserCenterActivity_MembersInjector {
  public static void injectLegacyHttp(UserCenterActivity instance, LegacyHttp legacyHttp) {
    instance.legacyHttp = legacyHttp;
  }
}
