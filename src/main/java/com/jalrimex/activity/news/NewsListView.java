/*
 * Base NewsPage for list-style channel pages: init_view inflates the scroll layout, wires the
 * swipe-refresh control and a vertical RecyclerView with a divider, and opens the xUtils database.
 * Subclasses set viewtype before calling load_news_success, which picks the empty-state text from
 * it, or load_news_failed, which hides the tip. AutoInit and onVisibilityChanged are empty hooks
 * for subclasses.
 */
package com.jalrimex.activity.news;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrimex.activity.R;
import com.jalrimex.base.DBDaoConfig;
import com.jalrimex.base.widget.RecycleViewDivider;

import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.x;

public class NewsListView implements NewsPage {
    public View view;
    public Context activity;
    public String id;//频道id
    protected DbManager db;
    protected String baseurl;
    protected LinearLayoutManager mLayoutManager;

    protected SwipeRefreshLayout pulllist;//下拉刷新控件
    protected TextView pull_loading_tip;//加载状态文本显示
    protected RecyclerView pulllistview;//列表控件

    public boolean is_init = false;
    protected String searchFilter = "";
    protected NEWS_TYPE viewtype = NEWS_TYPE.PT_NEWS;

    /**
     * Does no background work; it exists so the refresh indicator is stopped from onPostExecute on
     * the main thread after execute is called.
     */
    protected class FinishRefresh extends AsyncTask<Void, Void, Void>{

        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pulllist.setRefreshing(false);
        }
    }

    // 初始化界面
    protected void init_view(Context mActivity, String url){
        this.activity = mActivity;
        this.baseurl = url;
        try {
            db = x.getDb(DBDaoConfig.GetDaoConfig(mActivity));
        } catch (DbException e) {
            e.printStackTrace();
        }
        view = LayoutInflater.from(mActivity).inflate(R.layout.scroll, null);
        pull_loading_tip = (TextView)view.findViewById(R.id.pull_loading_tip);

        pulllist = (SwipeRefreshLayout)view.findViewById(R.id.pulllist);
        pulllist.setColorSchemeResources(android.R.color.holo_blue_light,
                android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        pulllistview = (RecyclerView)view.findViewById(R.id.pulllistview);
        mLayoutManager = new LinearLayoutManager(mActivity);
        pulllistview.setLayoutManager(mLayoutManager);


        pulllistview.addItemDecoration(new RecycleViewDivider(mActivity, 0,2, mActivity.getResources().getColor(R.color.list_view_divider)));
    }
    //新闻数据载入失败
    protected void load_news_failed(){
        pull_loading_tip.setVisibility(View.GONE);
    }
    //新闻数据载入成功
    protected void load_news_success(){
        pull_loading_tip.setVisibility(View.VISIBLE);
        if(viewtype == NEWS_TYPE.PT_NEWS){
            pull_loading_tip.setText("该栏目暂无新闻");
        }else if(viewtype == NEWS_TYPE.COLL_NEWS){
            pull_loading_tip.setText("还没有收藏任何新闻");
        }else if(viewtype == NEWS_TYPE.SEARCH_NEWS){
            pull_loading_tip.setText("请输入搜索条件进行搜索..");
        }
    }

    /**
     * Called by NewsFragmentPage each time this page becomes the selected one.
     */
    public void AutoInit(){}
    public View getView(){ return view; }
    public void onVisibilityChanged(boolean isVisible){}
    public enum NEWS_TYPE{
        PT_NEWS,COLL_NEWS,SEARCH_NEWS
    }
}
