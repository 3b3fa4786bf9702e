/*
 * Pairs one channel with its pager page and its tab button.
 */
package com.jalrimex.activity.news;

import android.widget.TextView;

import com.jalrimex.activity.news.channel.NewsCartCls;

public class NewsViewData {
    public NewsCartCls cart;
    public NewsPage view;
    public TextView btn;
}
