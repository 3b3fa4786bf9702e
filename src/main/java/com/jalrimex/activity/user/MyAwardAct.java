/*
 * Shows the user's award list in a RecyclerView, with pull-to-refresh and paged loading. onCreate
 * injects the views, sets up the list and its listeners in initView, then requests page one.
 * Pulling down repeats that first-page request. Scrolling to the last row and stopping asks for
 * the next page after a 500 ms delay. Both paths go through loadData, which fetches a page, parses
 * it into mBean, and either replaces or appends the adapter's rows. The scroll listener and the
 * request callback share the page counter, the loadingMore flag and mBean's canloadmore value.
 */
package com.jalrimex.activity.user;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jalrimex.activity.R;
import com.jalrimex.activity.adapter.MyAwardAdapter;
import com.jalrimex.activity.bean.MyAwardListBean;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.utils.BaseActivityWithToolBar;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyAwardAct extends BaseActivityWithToolBar {

    @ViewInject(R.id.award_recycler_view)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.pulllist)
    private SwipeRefreshLayout mPullList;
    /**
     * Holds only the rows of the most recent response, because loadData reassigns it on each
     * success; it is not the full list the adapter shows.
     */
    private ArrayList<MyAwardListBean.MyAwardEntity> mAwardList;

    private LinearLayoutManager linearLayoutManager;
    MyAwardAdapter awardRecyclerViewAdapter;
    private MyAwardListBean mBean;
    @ViewInject(R.id.pull_loading_tip)
    private TextView pull_loading_tip;
    /**
     * Updated on every scroll from the layout manager, so the idle check can tell whether the last
     * adapter row is on screen.
     */
    private int lastVisibleItem;
    /**
     * Set before a next-page request is scheduled and cleared in that request's onFinished, so
     * repeated idle scroll events at the bottom do not queue duplicate page loads.
     */
    private boolean loadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_info);
        x.view().inject(this);
        initView();
        loadData(true);
        // Shows the spinner for the first load; FinishRefresh turns it off when the request
        // finishes.
        mPullList.setRefreshing(true);
    }

    private void initView() {
        linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addItemDecoration(
                new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        awardRecyclerViewAdapter = new MyAwardAdapter(mAwardList,this);
        mRecyclerView.setAdapter(awardRecyclerViewAdapter);

        mPullList.setColorSchemeResources(R.color.orange, R.color.blue, R.color.green);
        mPullList.setSize(SwipeRefreshLayout.LARGE);
        pull_loading_tip.setVisibility(View.VISIBLE);
        mPullList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mPullList.setRefreshing(true);
                loadData(true);
            }
        });
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Acts only when scrolling has stopped, the last adapter row is visible and no
                // next-page load is in flight.
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == awardRecyclerViewAdapter.getItemCount()
                        && !loadingMore) {
                    // 1: loading more, 2: nothing more to load
                    if (mBean.canloadmore==1){
                        awardRecyclerViewAdapter.changeMoreStatus(1);
                    }else {
                        awardRecyclerViewAdapter.changeMoreStatus(2);
                        return;
                    }
                    // The next page is requested 500 ms after the footer status is set, only when
                    // canloadmore is 1.
                    loadingMore = true;
                    Handler handler  = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadData(false);
                        }
                    },500);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });
    }
    private String firstUrl(){
        return getUrl(1);
    }
    private String nextUrl(){
        return getUrl(page);
    }
    private String getUrl(int page){
        return BaseUrl.AWARD_USERINFO+"/p/"+page;
    }
    /**
     * Next page to request. It starts at 0. A first-page success sets it to 1 and then increments
     * it, so after page one it is 2 and the next request fetches /p/2. That success makes it 3. An
     * error leaves it unchanged, so the same page is requested again.
     */
    int page=0;
    private void loadData(final boolean isFirst) {
        String url;
        if(isFirst){
            url = firstUrl();
        }else {
            url = nextUrl();
        }
        RequestParams requestParams = CommonUtils.initRequestParam(url);
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                mBean = gson.fromJson(result, MyAwardListBean.class);
                mAwardList = mBean.list;
                // A first-page response replaces the rows and resets the counter; a later page is
                // appended and the footer status goes back to 0.
                if (isFirst){
                    page =1;
                    awardRecyclerViewAdapter.SetData(mAwardList);
                }else {
                    awardRecyclerViewAdapter.AppendData(mAwardList);
                    awardRecyclerViewAdapter.changeMoreStatus(0);
                }
                // && binds tighter than ||, so the tip shows when the list is null or is empty on
                // the first page. An empty later page hides the tip.
                if (mAwardList == null || mAwardList.size() == 0 && page == 1) {
                    pull_loading_tip.setVisibility(View.VISIBLE);
                    pull_loading_tip.setText("没有搜索到礼品，请重试");
                } else {
                    pull_loading_tip.setVisibility(View.GONE);
                }
                page++;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pull_loading_tip.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Only next-page requests reset the flag, which lets the scroll listener trigger
                // another page.
                if (!isFirst) {
                    loadingMore = false;
                }
                new FinishRefresh().execute();
            }
        });
    }

    /**
     * Does no background work; its onPostExecute runs on the main thread and turns the refresh
     * spinner off.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... arg0) {

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mPullList.setRefreshing(false);
        }
    }

}
