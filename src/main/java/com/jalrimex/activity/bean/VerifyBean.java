package com.jalrimex.activity.bean;

import kotlinx.serialization.KSerializer;

/**
 * Carries the same status, info and url fields as NewApiBaseBean without extending it.
 */
public class VerifyBean {
    public String url;
    public int status;
    public String info;
    /**
     * The v2 API's form of the result: code 200 on success, and its message.
     */
    public int code;
    public String message;

    /**
     * For the Kotlin screens' Json calls; maps the bean through Gson like the Java screens.
     */
    public static KSerializer<VerifyBean> serializer() {
        return new GsonSerializer<>(VerifyBean.class);
    }
}
