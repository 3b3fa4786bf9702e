package com.jalrimex.activity.ask.bean;

import java.util.List;

/**
 * 问题 / 回复 实体类 (filled by Gson; the same type serves questions and replies)
 */
public class Problem {
    private String id;
    private String problem_id;
    private String parent_id;
    /**
     * "1" = 专家问答
     */
    private String type;
    /**
     * "1" = 所有人可见, "0" = 仅自己可见 (the list's toggle offers the other one)
     */
    private String status;
    private String content;
    private List<String> images;
    private String create_time;
    private String is_top;
    private int reply_count;
    private String reply_content;
    private String reply_time;
    private String reply_author_name;
    private String author_id;
    private String author_name;
    private String author_head_img;
    private int is_subscribe_author;

    public String getId() {
        return id;
    }

    public String getProblem_id() {
        return problem_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public List<String> getImages() {
        return images;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getIs_top() {
        return is_top;
    }

    public int getReply_count() {
        return reply_count;
    }

    public String getReply_content() {
        return reply_content;
    }

    public String getReply_time() {
        return reply_time;
    }

    public String getReply_author_name() {
        return reply_author_name;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public String getAuthor_head_img() {
        return author_head_img;
    }

    public int getIs_subscribe_author() {
        return is_subscribe_author;
    }

    public void setIs_subscribe_author(int is_subscribe_author) {
        this.is_subscribe_author = is_subscribe_author;
    }
}
