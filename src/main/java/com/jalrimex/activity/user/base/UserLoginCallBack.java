/*
 * UserInfo's login and registration requests report through success(UserInfoDataBean) or failed.
 */
package com.jalrimex.activity.user.base;

/**
 * 回调接口
 */
public interface UserLoginCallBack {
    public void success(UserInfoDataBean data);
    public void success(String str);
    public void failed(int code,String info);
}
