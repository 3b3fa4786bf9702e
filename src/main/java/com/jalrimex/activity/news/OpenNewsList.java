/*
 * Chooses and starts the screen for a news post, or for a search, from the post's type code. Each
 * constructor ends in init, which first fixes the screen kind with getType and then either starts
 * it through openActivity or, for a push while the application reports it is not running, goes
 * through openWlcome. All the work happens inside the constructor, so creating an instance is what
 * opens the screen.
 */
package com.jalrimex.activity.news;

import android.content.Context;
import android.content.Intent;

import com.jalrimex.activity.WelcomeActivity;
import com.jalrimex.activity.main.MainActivity;
import com.jalrimex.activity.news.album.ImagePagerActivity;
import com.jalrimex.activity.news.zhibo.ZhiboActivity;
import com.jalrimex.activity.politics.PoliticsDetailAct;
import com.jalrimex.base.MyApplication;

public class OpenNewsList {

    private final int ALBUM = 2;
    private final int ZHIBO = 3;
    private final int ZHUANTI = 4;
    private final int SEARCH = 9;
    private final int POLITICS = 99;
    public static final int NEWS = 1;

    /**
     * -1 means not decided yet; getType fills it in once, and any later call keeps that first
     * result.
     */
    private int newstype = -1;
    private Context context;
    private boolean ispush = false;
    private PostData data;
    private boolean issearch = false;
    private String filter = "";

    public OpenNewsList(Context mContext, PostData mData) {
        init(mContext, mData);
    }

    public OpenNewsList(Context mContext, PostData mData, boolean ispush) {
        this.ispush = ispush;
        init(mContext, mData);
    }

    public OpenNewsList(Context mContext, String postKey) {
        // The post is looked up in PostDataApplication by key; it is assigned to data here and
        // assigned again inside init.
        init(mContext, data = PostDataApplication.getPostData(postKey));
    }

    //搜索
    public OpenNewsList(Context mContext, String s, boolean b) {
        // A search needs no post: data stays null, and getType returns SEARCH before it would read
        // data.
        this.issearch = b;
        this.filter = s;
        init(mContext, null);
    }

    private void init(Context mContext, PostData mData) {
        this.context = mContext;
        this.data = mData;
        getType();
        // The application context must be a MyApplication for this cast. Only a push that arrives
        // while getAppRun is false takes the longer route.
        if (ispush && !(((MyApplication) context.getApplicationContext())).getAppRun()) {
            openWlcome();
        } else {
            openActivity();
        }
    }

    private void openWlcome() {
        // Starts three screens in this order: the main screen, the target screen, then the welcome
        // screen with is_push_key set. The same Intent object is reused, so the welcome start
        // keeps the new-task flag set for the main screen.
        Intent it = new Intent();
        it.setClass(context, MainActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(it);
        openActivity();
        it.setClass(context, WelcomeActivity.class);
        it.putExtra("is_push_key", true);
        context.startActivity(it);
    }

    private void openActivity() {
        Intent it = new Intent();
        // Stays false when newstype matches no branch, and then nothing is started.
        boolean is_open = false;
        if (newstype == ZHUANTI) {
            it.setClass(context, OtherNewsListActivity.class);
            it.putExtra("news_list_name", "专题");
            is_open = true;
        } else if (newstype == ALBUM) {
            it.setClass(context, ImagePagerActivity.class);
            it.putExtra("album_id", data.ID);
            is_open = true;
        } else if (newstype == NEWS) {
            it.setClass(context, PtNewsActivity.class);
            it.putExtra("post_data_data", PostDataApplication.getPostData(data));
            is_open = true;
        } else if (newstype == ZHIBO) {
            it.setClass(context, ZhiboActivity.class);
            it.putExtra("zhibo_data", PostDataApplication.getPostData(data));
            is_open = true;
        } else if (newstype == SEARCH) {
            it.setClass(context, SearchResultListActivity.class);
            it.putExtra("filter", this.filter);
            it.putExtra("news_list_name", "搜索");
            is_open = true;
        } else if (newstype == POLITICS) {
            it.setClass(context, PoliticsDetailAct.class);
            // The id is sent as a String here, while the album branch puts data.ID in as it is.
            it.putExtra("politics", data.ID + "");
            is_open = true;
        }
        if (is_open) {
            // The new-task flag lets startActivity work from a context that is not an Activity,
            // such as the application context.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        }
    }

    private void getType() {
        if (newstype != -1) {
            return;
        }
        if (issearch) {
            newstype = SEARCH;
            return;
        }
        // Outside search, data and its post_cart must be non-null. Codes 1, 2, 3 and 99 pick
        // ALBUM, ZHUANTI, ZHIBO and POLITICS; any other code, such as 0, falls back to NEWS.
        String post_cart = data.post_cart;
        if (post_cart.equals("1")) {
            newstype = ALBUM;
        } else if (post_cart.equals("2")) {
            newstype = ZHUANTI;
        } else if (post_cart.equals("3")) {
            this.newstype = ZHIBO;
        } else if (post_cart.equals("99")) {
            this.newstype = POLITICS;
        } else {
            newstype = NEWS;
        }
    }
}
