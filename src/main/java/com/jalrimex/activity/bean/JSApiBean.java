/*
 * Base status fields plus one news item's id, URL, title and image, and flags for favorite,
 * comment and share.
 */
package com.jalrimex.activity.bean;

public class JSApiBean extends NewApiBaseBean {
    public int newsID;
    public boolean showFavorite;
    public boolean showComment;
    public boolean showShared;
    public String newsURL;
    public String newsTitle;
    public String newsImg;
}
