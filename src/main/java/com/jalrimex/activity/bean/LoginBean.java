package com.jalrimex.activity.bean;

import com.jalrimex.activity.user.base.UserInfoDataBean;

/**
 * Uses status and info like NewApiBaseBean but does not extend it.
 */
public class LoginBean {
    public int status;
    public String info;
    public UserInfoDataBean data;
}
