/*
 * Callback with no arguments, run by UserInfo after logout or a login check.
 */
package com.jalrimex.activity.user.base;

public interface UserCallInterface {
     void CallBack();
}
