/*
 * Live-page response: base status fields, the live header, page settings, a load-more flag and the
 * page of posted items.
 */
package com.jalrimex.activity.bean;

import java.util.ArrayList;

public class ZhiboVideoBean extends NewApiBaseBean {
    public LiveBean live;
    public NewsWebViewSettingBean setting;
    public int canloadmore;
    public ArrayList<ZhiboItem> item;

    /**
     * Header for the live event: type, video, two team names and values, record count and API, and
     * the user's role flags.
     */
    public class LiveBean {
        public int type;
        public String video;
        public String team1_name;
        public String team1_fra;
        public String team2_name;
        public String team2_fra;
        public String title;
        public int record_count;
        public String record_api;
        public int user_is_manage;
        public int user_is_staff;
    }

    /**
     * One posted item with its content, image, link, audio, author and edit flag; as a non-static
     * inner class, each instance needs an outer bean.
     */
    public class ZhiboItem {
        public int reply_id;
        public String reply_time;
        public String reply_content;
        public String reply_img;
        public String reply_link;
        public String reply_audio;
        public int reply_is_show;
        public String author_name;
        public String author_title;
        public String author_img;
        public int can_edit;
    }
}
