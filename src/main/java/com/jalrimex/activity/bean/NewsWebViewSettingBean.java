package com.jalrimex.activity.bean;

public class NewsWebViewSettingBean extends NewApiBaseBean {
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
        public String share_callback;
    }
}
