package com.jalrimex.activity.bean;

import kotlinx.serialization.KSerializer;

/**
 * Common status, info and url fields shared by the beans that extend this class.
 */
public class NewApiBaseBean {
    public int status;
    public String info;
    public String url;
    /**
     * The v2 API's form of the result: code 200 on success, and its message.
     */
    public int code;
    public String message;

    /**
     * For the Kotlin screens' Json calls; maps the bean through Gson like the Java screens.
     */
    public static KSerializer<NewApiBaseBean> serializer() {
        return new GsonSerializer<>(NewApiBaseBean.class);
    }
}
