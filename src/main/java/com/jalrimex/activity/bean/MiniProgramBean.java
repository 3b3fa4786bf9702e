package com.jalrimex.activity.bean;

/**
 * Holds only the two string values it carries; it does no checking of them.
 */
public class MiniProgramBean {
    public String username;
    public String path;
}
