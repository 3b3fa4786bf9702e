package com.jalrimex.activity.bean;

import kotlinx.serialization.KSerializer;

/**
 * Carries NewApiBaseBean's status, info and url without extending it, since each has its own
 * static serializer().
 */
public class NewsWebViewSettingBean {
    public int status;
    public String info;
    public String url;
    public int comment_count;
    public String comments_url;
    public int allow_comment;
    public String comment_api;
    public String show_message;
    public int is_collection;
    public int news_id;
    /**
     * Starts non-null, so share fields can be read without a null check unless share is replaced.
     */
    public ShareInfo share = new ShareInfo();

    public class ShareInfo {
        public String img;
        public String url;
        public String title;
        public String desc;
        public String share_callback;
    }

    /**
     * For the Kotlin screens' Json calls; maps the bean through Gson like the Java screens.
     */
    public static KSerializer<NewsWebViewSettingBean> serializer() {
        return NewsWebViewSettingBeanSerializer.INSTANCE;
    }
}
