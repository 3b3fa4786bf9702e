/*
 * Maps one news channel to the xUtils NewsCartCls table, keyed by a caller-supplied id; childList
 * has no column and is not stored.
 */
package com.jalrimex.activity.news.channel;

import java.util.ArrayList;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "NewsCartCls")
public class NewsCartCls {
    @Column(name = "id",isId = true,autoGen = false)
    public String id;
    @Column(name = "name")
    public String name;
    @Column(name = "link")
    public String link;
    @Column(name = "tag")
    public String tag;
    @Column(name = "pid")
    public String pid;
    @Column(name = "fixed")
    public int fixed;
    @Column(name = "isshow")
    public boolean isshow = true;
    @Column(name = "sort")
    public int sort = -1;

    public ArrayList<NewsCartCls> childList = new ArrayList<>();

    @Column(name = "isparent")
    public boolean isparent = false;// 是否有子栏目

    /**
     * Two channels are equal when their ids are equal; the id of this object must not be null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (this == obj)
            return true;
        if (!(obj instanceof NewsCartCls))
            return false;
        return id.equals(((NewsCartCls) obj).id);
    }

    @Override
    public int hashCode() {
        // The id must parse as a decimal int, otherwise NumberFormatException is thrown.
        return Integer.parseInt(id);
    }

}
