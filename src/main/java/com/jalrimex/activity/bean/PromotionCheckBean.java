/*
 * Base status fields plus an extension flag and the matching extension id.
 */
package com.jalrimex.activity.bean;

public class PromotionCheckBean extends NewApiBaseBean {
    public int is_extension;
    public int extension_id;
}
