package com.jalrimex.activity.bean;

/**
 * One question (problem) of the politics board; every value is kept as a string.
 */
public class PoliticsEntity {
    private String id;
    private String title;
    private String content;
    private String time;
    /**
     * 分类名称
     */
    private String type;
    private String reply_count;

    /**
     * 图片地址，空串表示无图
     */
    public String img;
    /**
     * 回复部门，空串表示未回复
     */
    public String agencies;
    public String last_time;
    /**
     * 部门回复内容
     */
    public String reply;
    /**
     * 办理状态文字
     */
    public String state;
    /**
     * 办理状态码
     */
    public String status;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public String getState() {
        return state;
    }

    public String getAgencies() {
        return agencies;
    }

    public String getReply_count() {
        return reply_count;
    }
}
