/*
 * Hilt_UserCenterActivity.inject() casts the activity component to this to inject.
 */
package com.jalrimex.newarch.ui.user;

public interface UserCenterActivity_GeneratedInjector {
  void injectUserCenterActivity(UserCenterActivity userCenterActivity);
}
