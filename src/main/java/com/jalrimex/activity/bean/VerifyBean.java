package com.jalrimex.activity.bean;

/**
 * Carries the same status, info and url fields as NewApiBaseBean without extending it.
 */
public class VerifyBean {
    public String url;
    public int status;
    public String info;
}
