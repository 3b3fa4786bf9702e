/*
 * Response bean for a page of the user's own awards, each with its points used, time and status
 * text.
 */
package com.jalrimex.activity.bean;

import java.util.ArrayList;

public class MyAwardListBean extends NewApiBaseBean {
    public int canloadmore;
    public ArrayList<MyAwardEntity> list;

    public class MyAwardEntity {
        public int id;
        public String name;
        public String status_info;
        public int use_integral;
        public String time;
        public String img;
        public String info;
        public int status;
    }
}
