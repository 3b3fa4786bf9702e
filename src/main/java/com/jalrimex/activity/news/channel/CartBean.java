/*
 * Holds a channel list plus an error code that starts at 1.
 */
package com.jalrimex.activity.news.channel;

import java.util.List;

public class CartBean {
    public List<NewsCartCls> data;
    public int error = 1;
}
