/*
 * Hilt_UserLoginActivity.inject() casts the activity component to this to inject.
 */
package com.jalrimex.newarch.ui.user;

public interface UserLoginActivity_GeneratedInjector {
  void injectUserLoginActivity(UserLoginActivity userLoginActivity);
}
