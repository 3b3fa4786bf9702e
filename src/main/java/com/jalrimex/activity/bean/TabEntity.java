/*
 * Describes one bottom tab from server data and turns its type string into the tab's page and
 * default icon. Both methods switch on the same five type values, so a new tab type has to be
 * added to each. The url is used only by the list and web pages.
 */
package com.jalrimex.activity.bean;

import androidx.fragment.app.Fragment;

import com.jalrimex.activity.R;
import com.jalrimex.activity.ask.AskFragmentPage;
import com.jalrimex.activity.news.ListFragmentPage;
import com.jalrimex.activity.news.NewsFragmentPage;
import com.jalrimex.activity.news.WebFragmentPage;
import com.jalrimex.activity.politics.PoliticsFragmentPage;

public class TabEntity {
    public String title;
    public String icon_normal;
    public String icon_light;
    public String type;
    public String url;

    /**
     * Maps type to a new page each call; for example "web" gives a web page for url. An unknown
     * type returns null, and a null type throws NullPointerException at the switch.
     */
    public Fragment getFragment() {
        switch (type) {
            case "problem":
                return new AskFragmentPage();
            case "news_list":
                return ListFragmentPage.newInstance(url);
            case "web":
                return WebFragmentPage.newInstance(url);
            case "politics":
                return new PoliticsFragmentPage();
            case "news":
                return new NewsFragmentPage();
        }
        return null;
    }

    /**
     * Picks the built-in icon for the same type values; an unknown type returns 0, and a null type
     * throws NullPointerException.
     */
    public int getDefaulDrawable() {
        switch (type) {
            case "problem":
                return R.drawable.main_buttom_tab_apply;
            case "news_list":
                return R.drawable.main_buttom_tab_news_list;
            case "web":
                return R.drawable.main_buttom_tab_web;
            case "politics":
                return R.drawable.main_buttom_tab_politics;
            case "news":
                return R.drawable.main_buttom_tab_news;
        }
        return 0;
    }
}
