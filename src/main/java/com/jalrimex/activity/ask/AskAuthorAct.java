/*
 * Shows an author's home page: a header with a blurred avatar, a round avatar, the author's name
 * and a follow button, above a paged list of that author's questions. The author ID comes from the
 * intent, and the list is fetched from ASK_AUTHOR_PROBLEM. initHead must run before initViews,
 * because initViews adds the header to the list. A pull-to-refresh calls initData(true) for page
 * 1, and a load-more calls initData(false) for the page held in page. On a reload, onSuccess
 * replaces the list, sets the title and fills the header; on a load-more it appends. The follow
 * button posts to the subscribe or unsubscribe URL according to the author's current state, and
 * flips that state when the server returns status 1.
 */
package com.jalrimex.activity.ask;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrimex.activity.R;
import com.jalrimex.activity.ask.adapter.HotProblemAdapter;
import com.jalrimex.activity.ask.bean.Author;
import com.jalrimex.activity.ask.bean.AuthorProblemBean;
import com.jalrimex.activity.bean.NewApiBaseBean;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.utils.BaseActivityWithToolBar;
import com.jalrimex.base.utils.ImageLoaderUtils;
import com.jalrimex.layout.RefreshLayout;

import java.lang.reflect.Type;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Description: 作者个人主页
 */
public class AskAuthorAct extends BaseActivityWithToolBar {

    TextView pull_loading_tip;
    RefreshLayout pulllist;
    ListView pulllistview;
    private HotProblemAdapter hotAdapter;
    private String mAuthorID;
    private View head;
    private UserInfo info;
    private ImageView ivAuthorPhoto, ivAuthorHeadPhoto;
    private TextView tvAuthorName;
    private Button btnSubscribe;
    /**
     * Number of the next page to request. A reload asks for p=1, sets page to 1 and then
     * increments it to 2, so the first load-more asks for p=2 and leaves page at 3.
     */
    int page = 0;
    /**
     * Holds the last parsed response; onLoad reads canloadmore from it, and loadHeadData reads the
     * author from it.
     */
    private AuthorProblemBean mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_ask_hot);
        mAuthorID = getIntent().getStringExtra("ask_author_id");
        if (TextUtils.isEmpty(mAuthorID)) {
            Toast.makeText(this, "错误的作者ID", Toast.LENGTH_LONG).show();
            // finish does not end onCreate, so the rest of the setup below still runs after the
            // toast.
            finish();
        }
        info = new UserInfo(this);
        // The header must exist before initViews, which adds it to the list.
        initHead();
        initViews();
    }

    private void initViews() {
        pull_loading_tip = (TextView) findViewById(R.id.pull_loading_tip);
        pulllist = (RefreshLayout) findViewById(R.id.pulllist);
        pulllistview = (ListView) findViewById(R.id.pulllistview);
        hotAdapter = new HotProblemAdapter(AskAuthorAct.this, 3);
        // The header is added before setAdapter, which older ListView versions require.
        pulllistview.addHeaderView(head);
        pulllistview.setAdapter(hotAdapter);
        pulllist.setColorSchemeResources(R.color.orange, R.color.blue, R.color.green);
        pulllist.setSize(SwipeRefreshLayout.DEFAULT);
        pull_loading_tip.setVisibility(View.VISIBLE);
        pull_loading_tip.setText("正在加载，请稍候...");
        pulllist.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() { // 刷新时
                pulllist.setRefreshing(true);
                initData(true);
            }
        });

        pulllist.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Asks for the next page only when the last response reported canloadmore as 1.
                if (mData != null && mData.getData() != null && mData.getData().canloadmore == 1) {
                    initData(false);
                }
            }
        });
        // Starts the first load and shows the refresh spinner until onFinished clears it.
        initData(true);
        pulllist.setRefreshing(true);
    }

    private String firsturl() {
        return geturl(1);
    }

    private String nexturl() {
        return geturl(page);
    }

    private String geturl(int page) {
        String args = "?p=" + page;
        // For example, page 2 gives ASK_AUTHOR_PROBLEM + "/?p=2".
        return BaseUrl.ASK_AUTHOR_PROBLEM + "/" + args;
    }

    private void initData(final boolean reload) {
        mData = new AuthorProblemBean();
        String askProblemUrl;
        if (reload) {
            askProblemUrl = firsturl();
        } else {
            askProblemUrl = nexturl();
        }
        RequestParams params = CommonUtils.initRequestParam(askProblemUrl);
        // The author ID is sent as a query parameter alongside the page number.
        params.addQueryStringParameter("user_id", mAuthorID);

        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mData = new AuthorProblemBean();
                try {
                    Gson gson = new Gson();
                    Type objectType = new TypeToken<AuthorProblemBean>() {
                    }.getType();
                    // A parse failure is only logged, and the code below then works on the empty
                    // bean created just above.
                    mData = gson.fromJson(result, objectType);
                } catch (Exception e) {
                    Log.e("xwx", e.toString());
                }

                if (reload) { // 重新加载
                    // A reload sets the title, replaces the list, fills the header and resets page
                    // to 1 before the increment at the end.
                    getSupportActionBar().setTitle(mData.getData().author.getName() + "的主页");
                    hotAdapter.InitData(mData.getData().problem);
                    loadHeadData();
                    page = 1;
                } else {
                    hotAdapter.AppendData(mData.getData().problem);
                }
                // canloadmore decides whether RefreshLayout offers load-more at all.
                if (mData.getData().canloadmore == 1) {
                    pulllist.setCanLoad(true);
                } else {
                    pulllist.setCanLoad(false);
                }
                // The empty message shows only for an empty first page; an empty later page (page
                // 2 or more) hides the tip instead.
                if (mData.getData().problem.size() == 0 && page == 1) {
                    pull_loading_tip.setVisibility(View.VISIBLE);
                    pull_loading_tip.setText("没有搜索到提问，请重试");
                } else {
                    pull_loading_tip.setVisibility(View.GONE);
                }
                page++;
            }

            @Override
            public void onFinished() {
                pulllist.setRefreshing(false);
                pulllist.setLoading(false);
                // onFinished runs after both success and error; it hides the loading tip unless
                // the tip holds the empty-result message, which must stay visible.
                if (!"没有搜索到提问，请重试".contentEquals(pull_loading_tip.getText())) {
                    pull_loading_tip.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
    }

    /**
     * Reads the author from mData, so it is called only after a successful reload.
     */
    public void loadHeadData() {
        // Declared final so the click listener works on this same author object, whose subscribe
        // state it flips.
        final Author author = mData.getData().author;
        ImageLoaderUtils.displayBlur(this, ivAuthorPhoto, author.getHead_img());
        ImageLoaderUtils.displayRound(this, ivAuthorHeadPhoto, author.getHead_img());
        tvAuthorName.setText(mData.getData().author.getName());
        if (author.getIs_subscribe() == 1) {
            btnSubscribe.setText("已关注");
        } else {
            btnSubscribe.setText("关注");
        }
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user who is not logged in is sent to the login screen, and nothing is posted.
                if (!info.isLogin()) {
                    CommonUtils.OpenUserLoginActivityForResult(AskAuthorAct.this);
                } else {
                    String url_subscribe = BaseUrl.ASK_PROBLEM_SUBSCRIBE;
                    // An author the user already follows is posted to the unsubscribe URL instead.
                    if (author.getIs_subscribe() == 1) {
                        url_subscribe = BaseUrl.ASK_PROBLEM_UNSUBSCRIBE;
                    }
                    RequestParams params = CommonUtils.initRequestParam(url_subscribe);
                    params.addBodyParameter("author_id", "" + author.getAuthor_id());
                    x.http().post(params,
                            new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    try {
                                        Gson gson = new Gson();
                                        NewApiBaseBean mData;
                                        Type objectType = new TypeToken<NewApiBaseBean>() {
                                        }.getType();
                                        mData = gson.fromJson(result, objectType);
                                        // Only status 1 flips the label and the stored state; the
                                        // server's info message is shown as a toast either way.
                                        if (mData.status == 1) {
                                            if (author.getIs_subscribe() == 1) {
                                                btnSubscribe.setText("关注");
                                                author.setIs_subscribe(0);
                                            } else {
                                                btnSubscribe.setText("已关注");
                                                author.setIs_subscribe(1);
                                            }
                                        }
                                        Toast.makeText(AskAuthorAct.this, mData.info, Toast.LENGTH_SHORT).show();
                                    } catch (Exception e) {
                                        Log.e("xwx", e.toString());
                                    }
                                }

                                @Override
                                public void onFinished() {

                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    Toast.makeText(AskAuthorAct.this, "系统繁忙，请稍后再试。", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void onCancelled(Callback.CancelledException cex) {
                                }
                            });
                }
            }
        });
        // The header stays hidden until the first successful load has filled it.
        head.setVisibility(View.VISIBLE);
    }

    private void initHead() {
        head = LayoutInflater.from(this).inflate(R.layout.ask_mine_head_view, null);
        head.setVisibility(View.GONE);
        ivAuthorPhoto = (ImageView) head.findViewById(R.id.iv_author_photo);
        ivAuthorHeadPhoto = (ImageView) head.findViewById(R.id.iv_author_head_img);
        tvAuthorName = (TextView) head.findViewById(R.id.tv_author_name);
        btnSubscribe = (Button) head.findViewById(R.id.tv_is_follow);
        // The follow button is hidden on the logged-in user's own page, found by comparing that
        // user's id as a string with mAuthorID.
        if (info.isLogin() && ("" + info.getInfo().id).equals(mAuthorID)) {
            btnSubscribe.setVisibility(View.GONE);
        }
    }
}
