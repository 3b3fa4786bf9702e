/*
 * Response bean for one page of awards: the base bean's status fields, a load-more flag, and the
 * award entries.
 */
package com.jalrimex.activity.bean;

import java.util.ArrayList;

public class AwardListBean extends NewApiBaseBean {
    public int canloadmore;
    public ArrayList<AwardEntity> list;

    public class AwardEntity {
        public int id;
        public String name;
        public int need_integral;
        public int stock;
        public String img;
        public String info;
        public int status;
    }
}
