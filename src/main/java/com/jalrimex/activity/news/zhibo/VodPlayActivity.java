/*
 * Fetches recorded videos from the URL in the intent, lists their titles and plays a playlist that
 * starts at the chosen entry. onCreate sets the player's orientation callbacks so landscape hides
 * the toolbar and list, then starts the xUtils request. The reply is parsed with Gson, entries
 * without a video URL are dropped, and the first entry plays. Lifecycle calls are forwarded to the
 * player, and Back in landscape returns to portrait first.
 */
package com.jalrimex.activity.news.zhibo;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.NewApiBaseBean;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.utils.BaseActivityWithToolBar;
import com.jalrimex.layout.VideoPlayerView;

import org.xutils.common.Callback;
import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * Replays of a live event: loads the recordings from the record API given in
 * ZhiboActivity.EXTRA_ZHIBO_URL, lists them, and plays them in order from the one tapped
 * (the first one on load).
 */
public class VodPlayActivity extends BaseActivityWithToolBar {

    /**
     * Record API reply: status/info plus the recordings in play order.
     */
    static class VodListBean extends NewApiBaseBean {
        public List<VodItem> data;
    }

    static class VodItem {
        public String title;
        public String video;
    }

    private VideoPlayerView mVideoPlayerView;
    private ListView mListView;
    /**
     * Holds only the entries that have a video URL, in the same order as the list rows, so a row
     * position indexes straight into it.
     */
    private final List<VodItem> mItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vod_play_activity);
        String url = getIntent().getStringExtra(ZhiboActivity.EXTRA_ZHIBO_URL);
        String title = getIntent().getStringExtra(ZhiboActivity.EXTRA_ZHIBO_DATA);
        // Without a title extra, the toolbar shows a fixed fallback title.
        toolbar.setTitle(TextUtils.isEmpty(title) ? "回看" : title);

        mVideoPlayerView = (VideoPlayerView) findViewById(R.id.layout_Vedio);
        mListView = (ListView) findViewById(R.id.pulllistview);
        mVideoPlayerView.setCallBack(new VideoPlayerView.VideoPlayInterface() {
            @Override
            public void onBeforeLandscapeVedio() {
                toolbar.setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
            }

            @Override
            public void onBeforePortraitVedio() {
                toolbar.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPlayNext(int completionPlayTime) {
            }
        });
        // Before the data loads, the list has no adapter, so this listener cannot fire with an
        // empty mItems.
        mListView.setOnItemClickListener((parent, view, position, id) -> play(position));

        // With no URL, the activity shows an error, finishes, and returns before loadRecords is
        // called.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "回看数据错误", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        loadRecords(url);
    }

    private void loadRecords(String url) {
        x.http().get(CommonUtils.initRequestParam(url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                VodListBean bean = null;
                try {
                    // Malformed JSON is caught and leaves bean null, so the empty-result branch
                    // below handles it.
                    bean = new Gson().fromJson(result, VodListBean.class);
                } catch (Exception e) {
                    Log.e("xwx_vod", e.toString());
                }
                if (bean == null || bean.data == null || bean.data.isEmpty()) {
                    // Shows the server's info message when there is one, otherwise a default "no
                    // replays" text.
                    Toast.makeText(VodPlayActivity.this,
                            bean != null && !TextUtils.isEmpty(bean.info) ? bean.info : "暂无回看", Toast.LENGTH_LONG).show();
                    return;
                }
                // The earlier items are cleared so indexes match the new adapter.
                mItems.clear();
                List<String> titles = new ArrayList<>();
                for (VodItem item : bean.data) {
                    if (!TextUtils.isEmpty(item.video)) {
                        mItems.add(item);
                        // Untitled entries are numbered by their place among the kept items.
                        // Example: A (has video), B (no video), C (has video, no title) gives
                        // mItems [A, C] and titles [A.title, fallback + "2"].
                        titles.add(TextUtils.isEmpty(item.title) ? "回看" + mItems.size() : item.title);
                    }
                }
                mListView.setAdapter(new ArrayAdapter<>(VodPlayActivity.this,
                        android.R.layout.simple_list_item_1, titles));
                // If no entry has a video URL, the list is empty and nothing plays.
                if (!mItems.isEmpty()) {
                    play(0);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // On failure only a toast is shown; the request is not retried.
                Toast.makeText(VodPlayActivity.this, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Plays the recording at position and the ones after it.
     */
    private void play(int position) {
        List<String> urls = new ArrayList<>();
        // Example: with 4 items, tapping row 1 queues rows 1, 2 and 3, and tapping the last row
        // queues just that one.
        for (int i = position; i < mItems.size(); i++) {
            urls.add(mItems.get(i).video);
        }
        mVideoPlayerView.setPlayList(urls);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops when the activity leaves the foreground and resumes in onResume.
        mVideoPlayerView.onPlayerStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoPlayerView.onPlayerResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVideoPlayerView.onDestoryPlayer();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 横屏播放时返回键先切回竖屏
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && mVideoPlayerView.getCurrentRenderRotation() == 270) {
            mVideoPlayerView.portraitVedio();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
