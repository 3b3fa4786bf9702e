package com.jalrimex.activity.bean;

import kotlinx.serialization.KSerializer;

/**
 * Holds only the two string values it carries; it does no checking of them.
 */
public class MiniProgramBean {
    public String username;
    public String path;

    /**
     * For the Kotlin screens' Json calls; maps the bean through Gson like the Java screens.
     */
    public static KSerializer<MiniProgramBean> serializer() {
        return new GsonSerializer<>(MiniProgramBean.class);
    }
}
