package com.jalrimex.activity.bean;

import java.util.List;

/**
 * Paged video list where canloadmore is an int.
 */
public class VideoListBean {
    public int canloadmore;
    public List<VideoSummary> data;
}
