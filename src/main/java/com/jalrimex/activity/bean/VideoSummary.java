/*
 * Plain holder for one video entry: its link, title, lengths, image, comment, time, callback and
 * page settings.
 */
package com.jalrimex.activity.bean;

public class VideoSummary {
    public String video;
    public String title;
    public String length;
    public String img;
    public String comment;
    public String duration;
    public String time;
    public String play_callback;
    public NewsWebViewSettingBean setting;
}
