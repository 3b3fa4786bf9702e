package com.jalrimex.activity.bean;

import kotlinx.serialization.KSerializer;

import java.util.List;

/**
 * Paged video list where canloadmore is an int.
 */
public class VideoListBean {
    public int canloadmore;
    public List<VideoSummary> data;

    /**
     * For the Kotlin screens' Json calls; maps the bean through Gson like the Java screens.
     */
    public static KSerializer<VideoListBean> serializer() {
        return new GsonSerializer<>(VideoListBean.class);
    }
}
