/*
 * Searches questions by a user-entered keyword and shows the results in a pull-to-refresh list
 * that loads more pages at the bottom. Submitting a query in the toolbar SearchView stores it in
 * mFilter and calls initData(true). Pulling down repeats that first-page request, and reaching the
 * bottom calls initData(false) only while the last response reported canloadmore == 1. Each
 * response either replaces or extends the adapter's rows, and it also advances page, sets whether
 * more can load and decides whether the empty-result tip shows. Tapping a row opens the question's
 * detail screen by its id.
 */
package com.jalrimex.activity.ask;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrimex.activity.R;
import com.jalrimex.activity.ask.adapter.HotProblemAdapter;
import com.jalrimex.activity.ask.bean.DefaultProblemBean;
import com.jalrimex.activity.politics.PoliticsDetailAct;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.utils.BaseActivityWithToolBar;
import com.jalrimex.layout.RefreshLayout;

import java.lang.reflect.Type;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AskSearchAct extends BaseActivityWithToolBar {
    /**
     * Last submitted query. It stays empty until the user submits, so a pull-to-refresh before
     * that sends nothing.
     */
    private String mFilter;
    private HotProblemAdapter hotAdapter;
    TextView pull_loading_tip;
    RefreshLayout pulllist;
    ListView pulllistview;
    private SearchView searchView;
    /**
     * Most recent parsed response; its canloadmore flag gates the load-more listener.
     */
    private DefaultProblemBean mData;
    /**
     * Page to request on the next load-more. A reload sets it to 1, and it is incremented after
     * each successful response.
     */
    int page = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_ask_hot);
        initViews();
    }

    private void initViews() {
        pull_loading_tip = (TextView) findViewById(R.id.pull_loading_tip);
        pulllist = (RefreshLayout) findViewById(R.id.pulllist);
        pulllistview = (ListView) findViewById(R.id.pulllistview);
        hotAdapter = new HotProblemAdapter(this);
        pulllistview.setAdapter(hotAdapter);
        pulllist.setColorSchemeResources(R.color.orange, R.color.blue,
                R.color.green
        );
        pulllist.setSize(SwipeRefreshLayout.DEFAULT);
        // Until the first search, the tip asks the user to enter a search condition.
        pull_loading_tip.setVisibility(View.VISIBLE);
        pull_loading_tip.setText("请输入搜索条件进行搜索...");
        pulllist.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pulllist.setRefreshing(true);
                initData(true);
            }
        });
        pulllist.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // A server value of 1 in canloadmore means more pages exist. A null mData means no
                // search has succeeded yet, so there is nothing to extend.
                if(mData!=null && mData.getData()!=null && mData.getData().canloadmore==1) {
                    initData(false);
                }
            }
        });
        pulllistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(AskSearchAct.this, PoliticsDetailAct.class);
                // The list has no header, so row n maps to adapter item n.
                intent.putExtra("politics", hotAdapter.getItem(position).getId());
                AskSearchAct.this.startActivity(intent);
            }
        });
    }
    private String firsturl() {
        return geturl(1);
    }
    private String nexturl() {
        return geturl(page);
    }
    /**
     * Builds the paged list URL; for page 2 it returns ASK_DEFAULT_PROBLEM + "/?p=2". The keyword
     * is added later as the "search" query parameter.
     */
    private String geturl(int page) {
        String url = BaseUrl.ASK_DEFAULT_PROBLEM;
        String params = "?p=" + page;
        return url + "/" + params;
    }
    /**
     * 初始化数据
     */
    private void initData(final boolean reload) {
        // With no query yet, this stops the spinner the refresh gesture started and returns
        // without a request.
        if(TextUtils.isEmpty(mFilter)) {
            pulllist.setRefreshing(false);
            return;
        }
        String url;
        // A reload always asks for page 1; a load-more asks for the page held in page.
        if(reload) {
            url = firsturl();
            pulllist.setRefreshing(true);
        } else {
            url = nexturl();
        }
        RequestParams params = CommonUtils.initRequestParam(url);
        params.addQueryStringParameter("search", mFilter);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onFinished() {
                // This runs after success, error or cancel alike, so both indicators are always
                // reset. searchView is set in onCreateOptionsMenu, and initData only gets a query
                // through it.
                searchView.clearFocus();
                pulllist.setRefreshing(false);
                pulllist.setLoading(false);
            }

            @Override
            public void onSuccess(String result) {
                DefaultProblemBean problem = new DefaultProblemBean();
                mData = new DefaultProblemBean();
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<DefaultProblemBean>() {
                    }.getType();
                    problem = gson.fromJson(result, type);
                    mData = problem;
                } catch (Exception e) {
                    Log.e("dbg", e.toString());
                }
                // Trace: a new search fetches p=1, page is set to 1 here and becomes 2 at the end.
                // The first load-more then fetches p=2 and leaves page at 3.
                if (reload){
                    hotAdapter.InitData(mData.getData().problem);
                    page = 1;
                } else {
                    hotAdapter.AppendData(mData.getData().problem);
                }
                if(mData.getData().canloadmore == 1){
                    pulllist.setCanLoad(true);
                }else{
                    pulllist.setCanLoad(false);
                }
                // page is still 1 here only during a reload, so the "no questions found" tip
                // appears only when the first page is empty; an empty later page just hides the
                // tip.
                if(mData.getData().problem.size()==0 && page == 1){
                    pull_loading_tip.setVisibility(View.VISIBLE);
                    pull_loading_tip.setText("没有搜索到提问，请重试");
                }else{
                    pull_loading_tip.setVisibility(View.GONE);
                }
                page++;
            }

            // Errors and cancellation leave the list and page unchanged; onFinished still stops
            // the indicators.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }
        });
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = null;  //搜索框
        if(searchMenuItem != null) {//菜单项存在时取出搜索控件
            searchView = (SearchView) searchMenuItem.getActionView();    //可以从SearchView中获取查询的文字，进行查询
        }
        if(searchView != null) {
            // Links the SearchView to this activity's searchable configuration from the
            // SearchManager.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            /**
             * 搜索框的事件处理
             */
            SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
                //当点击搜索按钮时触发该方法
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Log.i("dbgonQueryTextSubmit", query);
                    // Each submit stores the new keyword and restarts from page 1, replacing the
                    // previous results.
                    mFilter = query;
                    initData(true);
                    return true;
                }
                //当搜索内容改变时触发该方法
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Returning false leaves typing to the SearchView's default handling; no
                    // request is sent until submit.
                    return false;
                }
            };
            searchView.setOnQueryTextListener(listener);
            // Expands the search box as soon as the menu is created instead of showing only the
            // icon.
            searchView.setIconified(false);
        }
        return super.onCreateOptionsMenu(menu);
    }
}
