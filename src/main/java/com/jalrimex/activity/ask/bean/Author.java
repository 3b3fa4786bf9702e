package com.jalrimex.activity.ask.bean;

/**
 * 问答作者 实体类 (filled by Gson)
 */
public class Author {
    private String author_id;
    private String name;
    private String head_img;
    /**
     * 1 = 已关注
     */
    private int is_subscribe;

    public String getAuthor_id() {
        return author_id;
    }

    public String getName() {
        return name;
    }

    public String getHead_img() {
        return head_img;
    }

    public int getIs_subscribe() {
        return is_subscribe;
    }

    public void setIs_subscribe(int is_subscribe) {
        this.is_subscribe = is_subscribe;
    }
}
