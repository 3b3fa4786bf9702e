/*
 * Runs a live-broadcast room screen: it posts to the URL passed in the intent with an action of
 * reload, autoload or loadmore, parses the JSON reply into ZhiboVideoBean and turns each reply
 * item into a ZhiboView row that SampleListAdapter shows. The firstId and lastId cursors track the
 * ends of the loaded list, so autoload asks for newer rows and loadmore for older ones. ZbHandler
 * chains an autoload every 40 seconds from onCreate until onDestroy removes the pending message.
 * The first settings block of each refresh configures sharing, favourites and the comment count
 * through CommunicationUtils. The video player, the score header and the floating menu are shown
 * or hidden from the live section and from the player's orientation callbacks.
 */
package com.jalrimex.activity.news.zhibo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.umeng.socialize.UMShareAPI;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.NewsWebViewSettingBean;
import com.jalrimex.activity.bean.OpenAcitivtyEntity;
import com.jalrimex.activity.bean.ZhiboVideoBean;
import com.jalrimex.activity.libs.progressbar.IndeterminateProgressBar;
import com.jalrimex.activity.news.album.ImagePagerActivity;
import com.jalrimex.activity.webview.OpenWebView;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.JustifyTextView;
import com.jalrimex.base.MediaPlay;
import com.jalrimex.base.utils.BaseActivityWithToolBar;
import com.jalrimex.base.utils.CommunicationUtils;
import com.jalrimex.base.utils.UIUtils;
import com.jalrimex.layout.RefreshLayout;
import com.jalrimex.layout.SendEtTextView;
import com.jalrimex.layout.VideoPlayerView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Registered as the toolbar's menu listener in initToolBar, so toolbar item taps arrive in
 * onMenuItemClick.
 */
public class ZhiboActivity extends BaseActivityWithToolBar implements Toolbar.OnMenuItemClickListener {

    /**
     * Both extra keys are read here and reused when launching VodPlayActivity, which receives the
     * replay API URL and the live title under the same keys.
     */
    public static final String EXTRA_ZHIBO_URL = "zhibo_url";
    public static final String EXTRA_ZHIBO_DATA = "zhibo_data";
    private static final String TAG = "ZhiboActivity";
    /**
     * Holds the most recently parsed response; each successful parse replaces it, and update_title
     * and the score dialog read its live and setting sections.
     */
    ZhiboVideoBean mZhiboVideoBean;
    /**
     * The load modes are 0, 1 and 2; the failure icon passes a literal 0, which is REFRESH.
     */
    private final int REFRESH = 0;
    private final int AUTOLOAD = 1;
    private final int NEXT = 2;
    private View base_title_layout;
    private View tv_vod;
    private View mBtnEditFraTeam1;
    private View mBtnEditFraTeam2;
    private RefreshLayout pulllist;
    private ListView pulllistview;
    private ImageView pull_loading_failed;
    private TextView pull_loading_tip;
    private ScrollView pull_empty_view;
    private RelativeLayout progressbar_layout;
    private IndeterminateProgressBar progressbar;
    private LinearLayout head_layout;
    private TextView team1_text, team2_text, fra_text;
    private VideoPlayerView mVideoPlayerView;
    private String baseurl = "";
    /**
     * These are reply_id cursors: a refresh returning items whose reply_ids are 50 down to 31 sets
     * firstId 50 and lastId 31, then autoload sends firstid=50 and loadmore sends lastid=31.
     */
    private int firstId = 0, lastId = 0;
    /**
     * Each entry caches its own inflated row view; a REFRESH response swaps in a fresh list before
     * the new rows are added.
     */
    private List<ZhiboView> mList = new ArrayList<ZhiboView>();
    private SampleListAdapter mAdapter;
    private int page = 1;
    private View fragment_detail;
    private MediaPlay mediaPlay = null;
    /**
     * Applied only while null (see initBaseDataSetting) and reset to null on each REFRESH, so
     * every reload reapplies the server settings once.
     */
    private NewsWebViewSettingBean mSettingBean;
    private CommunicationUtils mCommunicationUtils;
    private FloatingActionMenu mFam;
    private FloatingActionButton mFabFavourite;
    private SendEtTextView mQuickReply;
    private TextView mTvCommentCount;
    /**
     * Both are filled in onCreateOptionsMenu and stay null until the options menu has been
     * created.
     */
    private MenuItem mFavoritesMenuItem, mLiveEditMenuItem;
    /**
     * The live section from the latest response; update_title, the replay button and the portrait
     * callback all read it.
     */
    private ZhiboVideoBean.LiveBean liveBean;
    /**
     * Becomes true once the edit menu item and score buttons have been wired, so later loads do
     * not install the listeners again.
     */
    private boolean showEditButton;
    /**
     * Created during field initialisation on the thread that builds the activity, so its messages
     * and the loads they trigger are handled on that thread.
     */
    private ZbHandler zbHandler = new ZbHandler();

    /**
     * zbHandlerWhat is the message code used to schedule and cancel the auto refresh; 1000 * 40 is
     * 40000 ms, one autoload every 40 seconds.
     */
    private int zbHandlerWhat = 1, zbHandlerTime = 1000 * 40;
    /**
     * Remembers that a replay is available, so returning to portrait shows the replay button again
     * only in that case.
     */
    private boolean showTv_vod = false;

    /**
     * Both image option sets use the same waiting drawable while loading and on failure; rows bind
     * avatars with the first and reply pictures with the second.
     */
    ImageOptions headImageOptions;

    ImageOptions loadImageOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_zhibo_activity);
        // 接收传递过来的数据
        String url = getIntent().getStringExtra(EXTRA_ZHIBO_URL);
        // With no URL the screen shows an error toast and finishes before any view lookup or load
        // is started.
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(this, "直播数据错误，错误代码 ：1", Toast.LENGTH_LONG).show();
            this.finish();
        } else {
            baseurl = url;
            findView();
            initToolBar();
            initActionMenu();
            // Order matters: the spinner is shown, the reload post is started, and the swipe
            // indicator is turned on; FinishRefresh clears the indicator when the response is
            // handled.
            load_news_start();
            LoadData(REFRESH);
            pulllist.setRefreshing(true);
            //每隔40秒自动刷新
            AutoZbRefresh();
            // LoadData only starts an asynchronous post, so this helper exists before the response
            // handler calls setSharedInfo on it.
            mCommunicationUtils = new CommunicationUtils(this);
        }

        headImageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.waiting)
                .setFailureDrawableId(R.drawable.waiting)
                .build();

        loadImageOptions = new ImageOptions.Builder()
                .setLoadingDrawableId(R.drawable.waiting)
                .setFailureDrawableId(R.drawable.waiting)
                .build();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The comment badge starts invisible and only appears once updateHotCount receives a
        // non-zero count; its click opens the comments URL from the settings received from the
        // server.
        getMenuInflater().inflate(R.menu.menu_pt_live, menu);
        mFavoritesMenuItem = menu.findItem(R.id.action_favourite);
        mLiveEditMenuItem = menu.findItem(R.id.action_live_edit);

        mTvCommentCount = (TextView) menu.findItem(R.id.action_comment).getActionView().findViewById(R.id.comment_count_tv);
        mTvCommentCount.setVisibility(View.INVISIBLE);
        mTvCommentCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OpenAcitivtyEntity open = new OpenAcitivtyEntity();
                open.type = "normal";
                open.url = mSettingBean.comments_url;
                CommonUtils.openActivity(open, ZhiboActivity.this);
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The title set here is a placeholder; update_title replaces it with the live title after the
     * first load.
     */
    private void initToolBar() {
        // 设置标题.
        this.toolbar.setTitle("直播间");
        // 设置Toolbar相应的点击事件.
        toolbar.setOnMenuItemClickListener(this);
    }

    /**
     * The floating menu stays invisible until settings arrive and createActionItem shows it;
     * toggling swaps the button between the solid and translucent red colours.
     */
    private void initActionMenu() {
        mFam = (FloatingActionMenu) findViewById(R.id.multiple_actions);
        mFam.setVisibility(View.INVISIBLE);

        mFam.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    mFam.setMenuButtonColorNormalResId(R.color.background_red);
                } else {
                    mFam.setMenuButtonColorNormalResId(R.color.background_red_tran);
                }
            }
        });

        FloatingActionButton fabQuickReply = (FloatingActionButton) findViewById(R.id.action_fab_quick_reply);
        fabQuickReply.setImageDrawable(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_reply)
                .color(Color.WHITE).sizeDp(20));
        fabQuickReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFam.close(true);
                openEtComment();
            }
        });

        FloatingActionButton fabShare = (FloatingActionButton) findViewById(R.id.action_fab_share);
        fabShare.setImageDrawable(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_share)
                .color(Color.WHITE).sizeDp(20));
        fabShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFam.close(true);
                mCommunicationUtils.share();
            }
        });

        mFabFavourite = (FloatingActionButton) findViewById(R.id.action_fab_favourite);
        mFabFavourite.setImageDrawable(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_favorite_border)
                .color(Color.WHITE).sizeDp(20));
        mFabFavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFam.close(true);
                mCommunicationUtils.favourite(mFabFavourite, mFavoritesMenuItem);
            }
        });
        // Rejects fewer than 5 words as counted by CommonUtils.getWordCount: a count of 4 shows
        // the toast, while 5 submits, hides the keyboard and the reply bar, and clears the input.
        mQuickReply.setSubmitCallback(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CharSequence content = mQuickReply.getEtContent();
                int count = CommonUtils.getWordCount(content.toString());
                if (count < 5) {
                    Toast.makeText(ZhiboActivity.this, "字数必须大于5", Toast.LENGTH_LONG).show();
                } else {
                    // 发表评论
                    mCommunicationUtils.submitComment(mQuickReply.getPostReplyIb(), mQuickReply.getmEtReply(), content.toString());
                    UIUtils.hideSoftKeyboard(ZhiboActivity.this);
                    hideQuickReply();
                    // 清空输入框
                    mQuickReply.setEtContent("");
                }
            }
        });
    }

    /**
     * Returns false when it actually hid the reply bar, which tells onBackPressed the key was used
     * up, and true when there was nothing to hide.
     */
    private boolean hideQuickReply() {
        if (mQuickReply != null && mQuickReply.getVisibility() == View.VISIBLE) {
            mQuickReply.setVisibility(View.INVISIBLE);
            mFam.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    private void openEtComment() {
        mQuickReply.openEtComment();
    }

    /**
     * Stops any reply audio that is playing before the activity finishes, since the shared
     * MediaPlay instance belongs to this screen.
     */
    @Override
    public void finish() {
        if (mediaPlay != null) {
            mediaPlay.stop();
        }
        super.finish();
    }

    private void findView() {
        mVideoPlayerView = (VideoPlayerView) this.findViewById(R.id.layout_Vedio);
        // The callback reads tv_vod, head_layout and mFam, which are looked up below; that works
        // because the player only calls it later, when the orientation changes.
        mVideoPlayerView.setCallBack(new VideoPlayerView.VideoPlayInterface() {
            @Override
            public void onBeforeLandscapeVedio() {
                toolbar.setVisibility(View.GONE);
                tv_vod.setVisibility(View.GONE);
                head_layout.setVisibility(View.GONE);
                mFam.setVisibility(View.GONE);
                mQuickReply.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onBeforePortraitVedio() {
                // Portrait restores only what was visible before going landscape: the replay
                // button if showTv_vod is set, and the score header only for type 2 lives.
                toolbar.setVisibility(View.VISIBLE);
                if (showTv_vod) {
                    tv_vod.setVisibility(View.VISIBLE);
                }
                mFam.setVisibility(View.VISIBLE);
                if (liveBean != null && liveBean.type == 2) {//非赛事直播不显示比分
                    head_layout.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPlayNext(int completionPlayTime) {

            }
        });
        tv_vod = this.findViewById(R.id.tv_vod);
        base_title_layout = this.findViewById(R.id.appbar);
        mBtnEditFraTeam1 = this.findViewById(R.id.btn_edit_fra_team1);
        mBtnEditFraTeam2 = this.findViewById(R.id.btn_edit_fra_team2);
        pull_loading_tip = (TextView) this.findViewById(R.id.pull_loading_tip);
        pull_loading_failed = (ImageView) this.findViewById(R.id.pull_loading_failed);
        pull_empty_view = (ScrollView) this.findViewById(R.id.pull_empty);
        progressbar_layout = (RelativeLayout) this.findViewById(R.id.progressbar_layout);
        progressbar = (IndeterminateProgressBar) this.findViewById(R.id.progressbar);

        head_layout = (LinearLayout) this.findViewById(R.id.header_layout);
        team1_text = (TextView) this.findViewById(R.id.team1_text);
        team2_text = (TextView) this.findViewById(R.id.team2_text);
        fra_text = (TextView) this.findViewById(R.id.fra_text);

        fragment_detail = this.findViewById(R.id.fragment_detail);

        pulllist = (RefreshLayout) this.findViewById(R.id.pulllist);
        pulllistview = (ListView) this.findViewById(R.id.pulllistview);

        pulllist.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);

        mAdapter = new SampleListAdapter();
        pulllistview.setAdapter(mAdapter);

        // A pull-down swipe reloads from scratch, and reaching the list bottom loads older rows
        // past lastId.
        pulllist.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                LoadData(REFRESH);
            }
        });
        pulllist.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                LoadData(NEXT);
            }
        });

        pull_loading_failed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoadData(0);
            }
        });

        tv_vod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The replay opens only when a record API URL is present and record_count is above
                // 0, and it passes the URL and the live title to VodPlayActivity.
                if (liveBean != null && !TextUtils.isEmpty(liveBean.record_api) && liveBean.record_count > 0) {
                    Intent intent = new Intent(ZhiboActivity.this, VodPlayActivity.class);
                    intent.putExtra(EXTRA_ZHIBO_URL, liveBean.record_api);
                    intent.putExtra(EXTRA_ZHIBO_DATA, liveBean.title);
                    startActivity(intent);
                }
            }
        });

        // Must be looked up here, before initActionMenu runs in onCreate, because that method
        // attaches the submit callback to this view.
        mQuickReply = (SendEtTextView) findViewById(R.id.quickReplyLayout);
    }

    /**
     * Shows the player only for a non-empty video URL, then sets the title and, for type 2, the
     * score text; team1_fra 3 and team2_fra 1 display as "3 : 1". Staff or managers get the edit
     * menu item, and managers also get the two score edit buttons.
     */
    private void update_title() {
        if (mZhiboVideoBean.live == null) {
            return;
        }
        if (!TextUtils.isEmpty(mZhiboVideoBean.live.video)) {
            mVideoPlayerView.setVisibility(View.VISIBLE);
        }
        this.toolbar.setTitle(liveBean.title);
        if (liveBean.type == 2) {//非赛事直播不显示比分
            head_layout.setVisibility(View.VISIBLE);
            team1_text.setText(liveBean.team1_name);
            team2_text.setText(liveBean.team2_name);
            fra_text.setText(liveBean.team1_fra + " : " + liveBean.team2_fra);
        } else {
            head_layout.setVisibility(View.GONE);
        }

        // The showEditButton guard runs this block once per activity even though update_title runs
        // on every refresh and autoload.
        if ((liveBean.user_is_staff == 1 || liveBean.user_is_manage == 1) && !showEditButton) {
            final int news_id = mZhiboVideoBean.setting.news_id;
            mLiveEditMenuItem.setVisible(true);
            mLiveEditMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    return true;
                }
            });
            showEditButton = true;
            //如果是管理员
            if (liveBean.user_is_manage == 1) {
                mBtnEditFraTeam1.setVisibility(View.VISIBLE);
                mBtnEditFraTeam2.setVisibility(View.VISIBLE);
                mBtnEditFraTeam1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showEditFraDialog(liveBean.team1_name, 1);
                    }
                });
                mBtnEditFraTeam2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showEditFraDialog(liveBean.team2_name, 2);
                    }
                });
            }
        }
    }

    /**
     * Uses a numeric-only input and, on confirm, posts team 1 or 2, the typed score and news_id to
     * the live score endpoint; the reply is only logged, so the header shows the new score after a
     * later load returns it.
     */
    private void showEditFraDialog(String team_name, final int team) {
        final EditText edittext = new EditText(this);
        edittext.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("请输入" + team_name + "的比分").setIcon(android.R.drawable.ic_dialog_info)
                .setView(edittext).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.i("xwx_fra", edittext.getText().toString());
                RequestParams params = CommonUtils.initRequestParam(BaseUrl.SUBMIT_LIVE_FRA);
                params.addBodyParameter("team", team + "");
                params.addBodyParameter("fra", edittext.getText().toString());
                params.addBodyParameter("news_id", mZhiboVideoBean.setting.news_id + "");
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("xwx_fra", result);
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
                dialog.dismiss();
            }

        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Shows the loading tip and spinner and hides the retry icon; load_news_failed reverses this
     * and shows the retry icon.
     */
    private void load_news_start() {
        pull_loading_tip.setVisibility(View.VISIBLE);
        pull_loading_failed.setVisibility(View.GONE);
        progressbar_layout.setVisibility(View.VISIBLE);
        progressbar.start();
    }

    private void load_news_failed() {
        progressbar.stop2();
        pull_loading_tip.setVisibility(View.GONE);
        pull_loading_failed.setVisibility(View.VISIBLE);
        progressbar_layout.setVisibility(View.GONE);
    }

    /**
     * Removing pending messages first keeps at most one auto-refresh scheduled, even though both
     * onCreate and each handler tick call this.
     */
    private void AutoZbRefresh() {
        zbHandler.removeMessages(zbHandlerWhat);
        zbHandler.sendEmptyMessageDelayed(zbHandlerWhat, zbHandlerTime);
    }

    /**
     * Called from onDestroy so no autoload fires after the activity is gone.
     */
    private void stopZbRefresh() {
        zbHandler.removeMessages(zbHandlerWhat);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_favourite:
                // The clicked toolbar item is passed, so CommunicationUtils updates the same
                // favourite item the user tapped.
                mCommunicationUtils.favourite(mFabFavourite, menuItem);
                break;
            case R.id.action_share:
                mCommunicationUtils.share();
                break;
        }
        return true;
    }

    /**
     * Only the first non-null settings after a reset are applied; later autoload or loadmore
     * settings are ignored until a REFRESH nulls mSettingBean again.
     */
    private void initBaseDataSetting(NewsWebViewSettingBean settingBean) {
        if (mSettingBean == null) {
            if (settingBean == null) {
                return;
            }
            mSettingBean = settingBean;
            // 没设置基本参数的话
            mCommunicationUtils.setSharedInfo(mSettingBean);
            createActionItem();
        }
    }

    private void updateHotCount(int hot_count) {
        if (mTvCommentCount == null) {
            return;
        }
        // A count of 0 hides the badge; 12 shows "12评".
        if (hot_count == 0) {
            mTvCommentCount.setVisibility(View.INVISIBLE);
        } else {
            mTvCommentCount.setVisibility(View.VISIBLE);
            mTvCommentCount.setText(hot_count + "评");
        }
    }

    private void prepareOptions() {
        // 条数
        updateHotCount(mSettingBean.comment_count);
        // 收藏
        if (mSettingBean.is_collection == 1) {
            mFabFavourite.setImageDrawable(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_favorite)
                    .color(Color.RED).sizeDp(20));
            mFabFavourite.setLabelText(getResources().getString(R.string.action_rmfavourite));
            mFavoritesMenuItem.setTitle(R.string.action_rmfavourite);
        } else {
            mFabFavourite.setImageDrawable(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_favorite_border)
                    .color(Color.WHITE).sizeDp(20));
            mFabFavourite.setLabelText(getResources().getString(R.string.action_favourite));
            mFavoritesMenuItem.setTitle(R.string.action_favourite);
        }
    }

    private void createActionItem() {
        mFam.setVisibility(View.VISIBLE);
        prepareOptions();
    }

    /**
     * Builds the request from baseurl and adds the action, plus firstid for autoload or lastid for
     * loadmore; any other load_type sends an empty action and no cursor.
     */
    public void LoadData(int load_type) {
        RequestParams params = CommonUtils.initRequestParam(baseurl);
        String action = "";
        if (load_type == REFRESH) {
            action = "reload";
        } else if (load_type == AUTOLOAD) {
            params.addBodyParameter("firstid", firstId + "");
            action = "autoload";
        } else if (load_type == NEXT) {
            params.addBodyParameter("lastid", lastId + "");
            action = "loadmore";
        }
        params.addBodyParameter("action", action);
        load_news_start();
        final String finalAction = action;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String res) {
                // A body that fails to parse shows the retry icon and stops the refresh indicator,
                // leaving the list and cursors as they were.
                try {
                    Gson gson = new Gson();
                    mZhiboVideoBean = gson.fromJson(res, ZhiboVideoBean.class);
                } catch (Exception ex) {
                    load_news_failed();
                    new FinishRefresh().execute();
                    return;
                }
                // An error is shown only when status is 0 and info is non-empty; status 0 with
                // empty info is handled as a normal reply.
                if (mZhiboVideoBean.status == 0 && !TextUtils.isEmpty(mZhiboVideoBean.info)) {

                    Toast.makeText(ZhiboActivity.this, "出现问题：" + mZhiboVideoBean.info, Toast.LENGTH_LONG).show();
                    new FinishRefresh().execute();
                    progressbar.stop2();

                } else {
                    // A reload starts a new row list and clears the settings so
                    // initBaseDataSetting applies the new ones.
                    if (load_type == REFRESH) {
                        mList = new ArrayList<ZhiboView>();
                        mSettingBean = null;
                    }

                    if (mZhiboVideoBean.live != null) {
                        liveBean = mZhiboVideoBean.live;
                    }
                    // 显示回看
                    if (liveBean != null && !TextUtils.isEmpty(liveBean.record_api) && liveBean.record_count > 0) {
                        tv_vod.setVisibility(View.VISIBLE);
                        showTv_vod = true;
                    }
                    // For reload and autoload, liveBean is taken from the response even when it is
                    // null, and the title and score are updated; the playlist is set only on
                    // reload, so autoload leaves playback alone.
                    if (load_type != NEXT) {
                        liveBean = mZhiboVideoBean.live;
                        // 显示回看
                        if (liveBean != null && !TextUtils.isEmpty(liveBean.record_api) && liveBean.record_count > 0) {
                            tv_vod.setVisibility(View.VISIBLE);
                            showTv_vod = true;
                        }
                        //更新标题
                        update_title();
                        // 装载视屏
                        if (load_type == REFRESH && liveBean != null && !TextUtils.isEmpty(liveBean.video)) {
                            List<String> playUrlList = new ArrayList<>();
                            playUrlList.add(liveBean.video);
                            mVideoPlayerView.setPlayList(playUrlList);
                        }
                    }


                    Log.i("xwx_zhibo21", firstId + "|" + lastId + "|" + finalAction + "|");
                    // 初始化配置文件.
                    initBaseDataSetting(mZhiboVideoBean.setting);


                    // An empty item list stops the indicators and returns early, so the cursors
                    // and existing rows stay unchanged.
                    int size = mZhiboVideoBean.item.size();
                    Log.i("xwx_zhibo2", firstId + "|" + lastId + "|" + finalAction + "|" + size);
                    if (size == 0) {
                        new FinishRefresh().execute();
                        progressbar.stop2();
                        return;
                    }
                    // Reload sets both cursors, autoload moves only firstId forward, and loadmore
                    // moves only lastId back.
                    if (load_type == REFRESH) {
                        firstId = mZhiboVideoBean.item.get(0).reply_id;
                        lastId = mZhiboVideoBean.item.get(size - 1).reply_id;
                    } else if (load_type == AUTOLOAD) {
                        firstId = mZhiboVideoBean.item.get(0).reply_id;
                    } else if (load_type == NEXT) {
                        lastId = mZhiboVideoBean.item.get(size - 1).reply_id;
                    }

                    // Inserting each item at index 0 from the last item to the first keeps
                    // response order at the top: items a, b, c over list x give c,x then b,c,x
                    // then a,b,c,x.
                    if (load_type == AUTOLOAD) {
                        for (int i = size - 1; i >= 0; i--)
                            mList.add(0, new ZhiboView(ZhiboActivity.this, mZhiboVideoBean.item.get(i)));
                    } else {
                        for (int i = 0; i < size; i++)
                            mList.add(new ZhiboView(ZhiboActivity.this, mZhiboVideoBean.item.get(i)));
                    }
                    Log.i("xwx_zhibo_new", firstId + "|" + lastId + "|" + finalAction + "|" + mList.size());
                    mAdapter.notifyDataSetChanged();
                    new FinishRefresh().execute();
                    progressbar.stop2();

                }

            }

            // A network error shows the retry icon and stops the indicator, keeping the rows
            // already loaded.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                load_news_failed();
                mAdapter.notifyDataSetChanged();
                new FinishRefresh().execute();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to UMShareAPI so share flows started through CommunicationUtils receive
        // their outcome.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player and then removes the pending autoload, which ends the 40-second
        // chain.
        if (mVideoPlayerView != null) {
            mVideoPlayerView.onDestoryPlayer();
        }
        stopZbRefresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops in both onPause and onStop, and onResume resumes it.
        mVideoPlayerView.onPlayerStop();

    }

    @Override
    public void onStop() {
        super.onStop();
        mVideoPlayerView.onPlayerStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        mVideoPlayerView.onPlayerResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // 横屏播放时返回键先切回竖屏
                if (mVideoPlayerView.getCurrentRenderRotation() == 270) {
                    mVideoPlayerView.portraitVedio();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The first back press only closes an open reply bar; the activity closes on a later
        // press.
        if (hideQuickReply()) {
            super.onBackPressed();
        }
    }

    // Activity变更屏幕方向时会执行
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

        }
    }


    class ZhiboData {
        public int Hint;
        public String Rcont;
        public String Raudio;
        public String Rvideo;
        public String Rurl;
        public int Rhostid;
        public String UserName;
        public String Himgurl;
        public String Createtime;
        public int ID;
        public int on_zhibo_edit;
    }

    class HeadData {
        public int ID;
        public String post_title;
        public String team1;
        public int team1fra;
        public String team2;
        public int team2fra;
        public int HostID;
        public int LCID;
        public int is_zhibo_user;
    }

    /**
     * canload is true when data has 20 or more entries: 20 gives true, 19 gives false.
     */
    class ZhiboBean {
        public int error;
        public List<HeadData> head;
        public List<ZhiboData> data;

        public boolean canload() {
            return data.size() >= 20;
        }
    }

    /**
     * Wraps one reply item and inflates its row once; getView returns the cached view afterwards,
     * so each row keeps its own view and any listeners set on it.
     */
    class ZhiboView {
        private Activity activity;
        public ZhiboVideoBean.ZhiboItem data;
        public View view = null;

        public ZhiboView(Activity ctt, ZhiboVideoBean.ZhiboItem data) {
            activity = ctt;
            this.data = data;
        }

        public View getView() {
            if (view != null) {
                return view;
            }
            view = LayoutInflater.from(activity).inflate(R.layout.news_zhibo_item, null);
            ImageView header_img = (ImageView) view.findViewById(R.id.header_img);
            TextView header_text = (TextView) view.findViewById(R.id.header_text);
            TextView user_name = (TextView) view.findViewById(R.id.user_name);
            TextView time_text = (TextView) view.findViewById(R.id.time_text);
            TextView tv_replyEdit = (TextView) view.findViewById(R.id.tv_replyEdit);
            JustifyTextView text = (JustifyTextView) view.findViewById(R.id.text);
            ImageView image = (ImageView) view.findViewById(R.id.image);
            ImageView video = (ImageView) view.findViewById(R.id.video);
            final ImageView voice = (ImageView) view.findViewById(R.id.voice);

            // The avatar binds through xUtils with headImageOptions, so the waiting drawable shows
            // until the image loads or fails.
            x.image().bind(header_img, data.author_img, headImageOptions);

            header_text.setText(data.author_title);
            user_name.setText(data.author_name);

            time_text.setText(data.reply_time);

            text.setText(data.reply_content);

            // Image, link and audio each appear only when their string is longer than 10
            // characters; a shorter value leaves that view untouched.
            if (data.reply_img.length() > 10) {
                image.setVisibility(View.VISIBLE);
                x.image().bind(image, data.reply_img, loadImageOptions);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        // Opens the picture in ImagePagerActivity, passing the reply image URL as
                        // album_url.
                        intent.setClass(ZhiboActivity.this, ImagePagerActivity.class);
                        intent.putExtra("album_url", data.reply_img);
                        startActivity(intent);

                    }
                });
            }

            if (data.reply_link.length() > 10) {
                video.setVisibility(View.VISIBLE);

                video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OpenWebView.open(ZhiboActivity.this, 1, data.reply_link, "查看视频");
                    }
                });
            }
            if (data.reply_audio.length() > 10) {
                voice.setVisibility(View.VISIBLE);
                voice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // One MediaPlay instance is created on the first tap and shared by all
                        // rows; finish stops it.
                        if (mediaPlay == null) {
                            mediaPlay = new MediaPlay(ZhiboActivity.this);
                        }
                        mediaPlay.play(voice, data.reply_audio);
                    }
                });
            }
            // The edit marker appears only for items whose can_edit is 1.
            if (data.can_edit == 1) {
                tv_replyEdit.setVisibility(View.VISIBLE);
                tv_replyEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }

            return view;

        }

    }

    /**
     * Returns each ZhiboView's cached view and ignores convertView; isEnabled false keeps rows
     * from being selectable as list items, while their child views still handle their own clicks.
     */
    private class SampleListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return mList.get(position).getView();
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }

    /**
     * Does no background work; its only effect is that onPostExecute runs on the UI thread after
     * the empty background pass and turns off the swipe refresh indicator.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pulllist.setRefreshing(false);
        }
    }

    /**
     * Each message runs an autoload and schedules the next one, forming a chain every 40 seconds
     * until stopZbRefresh removes the pending message.
     */
    private class ZbHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadData(AUTOLOAD);
            AutoZbRefresh();
        }

    }

}
