package com.jalrimex.activity.user.base.config;

/**
 * 一键登录UI配置接口
 */
public interface AuthPageConfig {

    /**
     * 授权页面UI配置
     */
    void configAuthPage();

    /**
     * 释放
     */
    void release();

}
