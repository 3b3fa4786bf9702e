/*
 * Shows the paged award list from BaseUrl.AWARD_LIST_URL in a RecyclerView, with pull-to-refresh
 * and load-more on scroll. loadData(true) fetches page 1 and replaces the adapter data, while
 * loadData(false) fetches the page held in the page field and appends it; both parse the JSON into
 * AwardListBean with Gson. The scroll listener starts the next load only when the bottom item is
 * reached, the last response allows more, and no load-more is pending. The loadingMore flag is
 * cleared again in onFinished, and the toolbar menu opens MyAwardAct.
 */
package com.jalrimex.activity.user;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jalrimex.activity.R;
import com.jalrimex.activity.adapter.AwardRecyclerViewAdapter;
import com.jalrimex.activity.bean.AwardListBean;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.utils.BaseActivityWithToolBar;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AwardInfoAct extends BaseActivityWithToolBar implements Toolbar.OnMenuItemClickListener {
    @ViewInject(R.id.award_recycler_view)
    private RecyclerView mRecyclerView;

    private LinearLayoutManager linearLayoutManager;
    /**
     * Updated on every scroll to the last visible adapter position, and read when scrolling stops.
     */
    private int lastVisibleItem;

    AwardRecyclerViewAdapter awardRecyclerViewAdapter;
    private ArrayList<AwardListBean.AwardEntity> mAwardList;
    @ViewInject(R.id.pulllist)
    private SwipeRefreshLayout mPullList;

    /**
     * Latest parsed response; its canloadmore decides whether scrolling to the bottom requests
     * another page.
     */
    private AwardListBean mBean;
    private boolean loadingMore;

    @ViewInject(R.id.pull_loading_tip)
    private TextView pull_loading_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before x.view().inject below, which fills the @ViewInject fields
        // from it. initView uses those fields, so it has to follow the injection.
        setContentView(R.layout.activity_award_info);

        //注解框架
        x.view().inject(this);

        //设置菜单监听
        toolbar.setOnMenuItemClickListener(this);

        //初始化控件
        initView();
        //加载数据
        loadData(true);
        mPullList.setRefreshing(true);
    }


    private void initView() {
        //设置为垂直线性布局
        linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        //添加分隔线
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // mAwardList is still null here; rows arrive later through SetData or AppendData.
        awardRecyclerViewAdapter = new AwardRecyclerViewAdapter(mAwardList, this);
        mRecyclerView.setAdapter(awardRecyclerViewAdapter);

        mPullList.setColorSchemeResources(R.color.orange, R.color.blue, R.color.green);
        //固定SwipeRefreshLayout的大小
        mPullList.setSize(0);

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
                //合理位置的调用http请求
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == awardRecyclerViewAdapter.getItemCount()
                        && !loadingMore) {
                    // Reached only when scrolling has stopped with the last adapter item visible
                    // and no load-more pending, for example lastVisibleItem 9 with an item count
                    // of 10. Status 1 is set before the request, while 2 means no more pages, and
                    // then no request is made.
                    if (mBean.canloadmore == 1) {
                        awardRecyclerViewAdapter.changeMoreStatus(1);
                    } else {
                        awardRecyclerViewAdapter.changeMoreStatus(2);
                        return;
                    }
                    // The next page is requested after 500 ms only while canloadmore allows it.
                    loadingMore = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadData(false);
                        }
                    }, 500);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
            }
        });

    }

    /**
     * Next page to request with loadData(false); it is set to 1 after a first-page load and raised
     * by one after each successful response.
     */
    int page = 0;

    /**
     * 获取初始加载数据请求路径
     */
    private String firstUrl() {
        return getUrl(1);
    }

    /**
     * 获取其他加载数据请求路径
     */
    private String nextUrl() {
        return getUrl(page);
    }

    /**
     * 获取请求目标路径的的方法，供外层封装好参数
     */
    private String getUrl(int page) {
        return BaseUrl.AWARD_LIST_URL + "/" + "p" + "/" + page;
    }

    /**
     * 根据参数判断执行不同的数据加载（非常挫的分页处理）
     */
    private void loadData(final boolean i) {
        // Worked trace: the first load asks for /p/1, and success sets page to 1 and then raises
        // it to 2. The next load then asks for /p/2 and leaves page at 3. A failed request does
        // not touch page, so the next attempt asks for the same page again.
        String url = i ? firstUrl() : nextUrl();
        RequestParams req = CommonUtils.initRequestParam(url);
        x.http().get(req, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Gson gson = new Gson();
                mBean = gson.fromJson(s, AwardListBean.class);
                mAwardList = mBean.list;
                if (i) {
                    page = 1;
                    awardRecyclerViewAdapter.SetData(mAwardList);
                } else {
                    awardRecyclerViewAdapter.AppendData(mAwardList);
                    // Resets the status from 1, which was set when this load began, to 0.
                    awardRecyclerViewAdapter.changeMoreStatus(0);
                }

                // page is only 1 here after a first-page load, so an empty later page hides the
                // tip, and only a null list shows it.
                if (mAwardList == null || (mAwardList.size() == 0 && page == 1)) {
                    pull_loading_tip.setVisibility(View.VISIBLE);
                    pull_loading_tip.setText("没有搜索到礼品，请重试");
                } else {
                    pull_loading_tip.setVisibility(View.GONE);
                }
                page++;
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // On failure the tip is hidden and the shown data is kept; onFinished still runs
                // afterwards.
                pull_loading_tip.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Only load-more requests clear loadingMore, since refreshes never set it.
                if (!i) {
                    loadingMore = false;
                }
                new FinishRefresh().execute();
            }
        });
    }

    /**
     * Does no background work; its onPostExecute runs on the main thread to stop the refresh
     * spinner after both first and later loads finish.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            mPullList.setRefreshing(false);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_promote_webview, menu);
        MenuItem promote = menu.findItem(R.id.action_promote);
        MenuItem exchange = menu.findItem(R.id.action_exchange);
        MenuItem mygift = menu.findItem(R.id.action_mygift);
        // Only the my-gift item stays visible; the other two items of the shared menu are hidden.
        promote.setVisible(false);
        exchange.setVisible(false);
        mygift.setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_mygift) {
            startActivity(new Intent(this, MyAwardAct.class));
        }
        // Every menu click is reported as handled, including items other than my gift.
        return true;
    }

}
