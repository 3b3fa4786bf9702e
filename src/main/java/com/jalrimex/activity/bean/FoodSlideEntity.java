/*
 * Plain holder for one slide or link entry: id, title, picture, type, link, name and icon.
 */
package com.jalrimex.activity.bean;

public class FoodSlideEntity {
    public String id;
    public String title;
    public String pic;
    public String type;
    public String url;
    public String name;
    public String icon;
}
