package com.jalrimex.activity.bean;

/**
 * Common status, info and url fields shared by the beans that extend this class.
 */
public class NewApiBaseBean {
    public int status;
    public String info;
    public String url;
}
