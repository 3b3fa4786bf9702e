package com.jalrimex.activity.bean;

import kotlinx.serialization.KSerializer;

import com.jalrimex.activity.user.base.UserInfoDataBean;

/**
 * Uses status and info like NewApiBaseBean but does not extend it.
 */
public class LoginBean {
    public int status;
    public String info;
    public UserInfoDataBean data;
    /**
     * The v2 API's form of the result: code 200 on success, and its message.
     */
    public int code;
    public String message;

    /**
     * For the Kotlin screens' Json calls; maps the bean through Gson like the Java screens.
     */
    public static KSerializer<LoginBean> serializer() {
        return new GsonSerializer<>(LoginBean.class);
    }
}
