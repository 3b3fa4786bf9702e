/*
 * Plain holder for one list item's strings: id, titles, tag, picture, type, links and capita.
 */
package com.jalrimex.activity.bean;

public class FoodEntity {
    public String id;
    public String title;
    public String shorttitle;
    public String classtag;
    public String pic;
    public String type;
    public String url;
    public String capita;

    public String linkurl;
}
