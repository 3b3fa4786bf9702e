/*
 * Shows a pull-to-refresh, paged list of videos fetched from the URL passed in the URL intent
 * extra. loadData posts the page number to that URL and parses the reply into a VideoListBean with
 * Gson. loadFinish then either replaces the list and adapter, for the first page or a refresh, or
 * appends to mRoot.data. A scroll listener asks for the next page when scrolling stops on the
 * footer while the last reply's canloadmore is 1, with isLoadingMore blocking overlaps. Playback
 * is released on refresh, on pause, and when the row holding a playing player leaves the window;
 * the player gets the first chance at a back press.
 */
package com.jalrimex.activity.news.video;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.VideoListBean;
import com.jalrimex.base.BaseActivity;
import com.jalrimex.base.CommonUtils;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerManager;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class VideoNewsListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Intent extra key whose value is the list endpoint that loadData posts to.
     */
    public static final String URL = "video_list_url";

    RecyclerView mRecyView;
    View mImgCancel;
    SwipeRefreshLayout mSwipeRefreshLayouy;
    private String url;
    private LinearLayoutManager mLayoutManager;
    private VideoListAdapter mAdapter;
    private VideoListBean mRoot;
    /**
     * Next page to request. loadFinish increments it after each parsed reply, and onRefresh resets
     * it to 1.
     */
    private int pageCount = 1;
    private int lastVisibleItem;
    /**
     * Set when a load-more starts and cleared in that request's onFinished, so further idle scroll
     * events cannot queue a duplicate page load.
     */
    private boolean isLoadingMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_news_list);
        url = getIntent().getStringExtra(URL);
        initView();
    }

    private void initView() {
        mRecyView = (RecyclerView)findViewById(R.id.recyclerview);
        mSwipeRefreshLayouy = findViewById(R.id.id_swiperefreshlayout);
        mImgCancel = findViewById(R.id.iv_cancel);
        mImgCancel.setOnClickListener((View v)->finish());
        mLayoutManager = new LinearLayoutManager(this);
        mRecyView.setLayoutManager(mLayoutManager);
        scrollRecycleView();
        mSwipeRefreshLayouy.setColorSchemeColors(Color.RED, Color.BLUE, Color.YELLOW);
        mSwipeRefreshLayouy.setOnRefreshListener(this);

        //正在播放的视频已不可见时 释放
        mRecyView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {

            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                if (JCVideoPlayerManager.listener() == null)
                    return;
                JCVideoPlayer jcvp = (JCVideoPlayer) JCVideoPlayerManager.listener();
                // Each detached row is cast to ViewGroup so that its direct children can be
                // searched for the player.
                ViewGroup c = (ViewGroup) view;
                // Releases only when the detached row holds the current player and that player is
                // playing.
                if (c.indexOfChild(jcvp) != -1 && jcvp.currentState == JCVideoPlayer.CURRENT_STATE_PLAYING) {
                    JCVideoPlayer.releaseAllVideos();
                }
            }
        });
        // The first page loads only after the scroll, refresh and detach listeners are in place.
        loadData(false);
    }

    private void scrollRecycleView() {
        mRecyView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState){
                super.onScrollStateChanged(recyclerView, newState);
                //滚动停止时 判断是否已到底部需要加载更多
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                    // A count of 1 means only the footer exists, an empty list, so the footer is
                    // switched to the no-more state.
                    if(mLayoutManager.getItemCount() == 1){
                        if (mAdapter != null) {
                            mAdapter.updateLoadStatus(VideoListAdapter.LOAD_NONE);
                        }
                    } else if(!isLoadingMore && mRoot != null && mRoot.canloadmore == 1 && lastVisibleItem +1 == mLayoutManager.getItemCount()){
                        isLoadingMore = true;
                        if (mAdapter != null) {
                            mAdapter.updateLoadStatus(VideoListAdapter.LOAD_PULL_TO);
                            mAdapter.updateLoadStatus(VideoListAdapter.LOAD_MORE);
                        }
                        // The request goes out one second later; meanwhile the footer shows
                        // LOAD_MORE.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadData(true);
                            }
                        }, 1000);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
    }

    private void loadData(final boolean isLoadMore){
        RequestParams requestParams = CommonUtils.initRequestParam(url);
        // The page number goes out as body parameter p.
        requestParams.addBodyParameter("p",""+ pageCount);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                VideoListBean root = new VideoListBean();
                try {
                    Gson gson = new Gson();
                    // A parse failure, or an exception inside loadFinish, is only logged;
                    // onFinished still runs.
                    root = gson.fromJson(result, new TypeToken<VideoListBean>(){}.getType());
                    loadFinish(root,isLoadMore);
                } catch (Exception e){
                    Log.e("xwx",e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the refresh spinner stops and the
                // load-more guard clears even when a request fails.
                mSwipeRefreshLayouy.setRefreshing(false);
                if (isLoadMore) {
                    isLoadingMore = false;
                }
            }
        });
    }

    private void loadFinish(VideoListBean data,boolean isLoadMore) {
        // Incremented on full reloads as well: after a refresh resets it to 1, a successful reply
        // moves it to 2, so the next load-more asks for p=2.
        pageCount++;
        if(isLoadMore){
            // Appends into the list the adapter already holds, so load-more needs mRoot from an
            // earlier full load.
            mRoot.data.addAll(data.data);
            mRoot.canloadmore = data.canloadmore;
        }else {
            mRoot = data;
            // A new adapter on every full reload also resets the footer status to LOAD_PULL_TO.
            mAdapter = new VideoListAdapter(this, mRoot);
            mRecyView.setAdapter(mAdapter);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        //刷新时从第一页重新加载
        pageCount = 1;
        loadData(false);
        // The current video is released while the first page reloads.
        JCVideoPlayer.releaseAllVideos();
    }

    //离开页面时释放视频
    @Override
    public void onPause() {
        super.onPause();
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    public void onBackPressed() {
        // If the player consumes the back press, the activity stays open.
        if (JCVideoPlayerStandard.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}
