/*
 * Shows one ask topic as a list header (author, time, text, images, follow button) above a paged
 * list of replies, and lets the user post replies, follow the author and share. initHead must
 * build the header before initViews attaches it to the list; initViews then wires the listeners
 * and starts the first load through initData. initData fetches one page and either rebuilds the
 * header and list (reload) or appends replies, sharing page, mData and mProblem with the click
 * handlers. mReplyID, set when the logged-in problem author taps a reply, redirects the next
 * submission from the topic to that reply.
 */
package com.jalrimex.activity.ask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrimex.activity.R;
import com.jalrimex.activity.ask.adapter.ExpertProblemAdapter;
import com.jalrimex.activity.ask.bean.AskProblemDetailBean;
import com.jalrimex.activity.ask.bean.Problem;
import com.jalrimex.activity.bean.LoginBean;
import com.jalrimex.activity.bean.NewApiBaseBean;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.UmShare;
import com.jalrimex.base.adapter.BaseAutoGridViewAdapter;
import com.jalrimex.base.utils.BaseActivityWithToolBar;
import com.jalrimex.base.utils.ImageLoaderUtils;
import com.jalrimex.layout.AutoGridView;
import com.jalrimex.layout.RefreshLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AskExpertAct extends BaseActivityWithToolBar implements View.OnClickListener, Toolbar.OnMenuItemClickListener {

    /**
     * Topic id from the "ask_topic_id" extra; sent as topic_id on every page request, added to the
     * share link and used as the default reply target.
     */
    private String mTopicID;
    /**
     * Header view built by initHead; stays hidden until the first reload succeeds.
     */
    private View head;
    private TextView tvAuthorName;
    private TextView tvCreateTime;
    private TextView tvAskContent;
    private AutoGridView gvImage;
    private Button btnFollow;
    private ExpertProblemAdapter hotAdapter;
    TextView pull_loading_tip;
    LinearLayout mircy;
    RefreshLayout pulllist;
    ListView pulllistview;
    LinearLayout mControlGroup;
    private UserInfo info;
    /**
     * Latest parsed response; replaced by a fresh bean at the start of each initData call and
     * again before parsing.
     */
    private AskProblemDetailBean mData;
    /**
     * Problem from the latest successful reload; null until then, which doShare and the avatar
     * click check before using it.
     */
    private Problem mProblem;
    /**
     * Next page to request through nexturl: set to 1 on reload and then increased after every
     * successful page, so it is 2 right after a reload.
     */
    int page = 0;// 当前第几页
    EditText mEtComment;
    Button mBtnSubmit;
    ImageView mBtnShared;
    private TextView mTvReplyBanner;
    /**
     * Id of the reply chosen for an answer; empty means submissions go to mTopicID. Cleared on
     * focus loss, back press and after every submit response.
     */
    private String mReplyID;
    private ImageView ivAuthorHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_ask_hot);
        mTopicID = getIntent().getStringExtra("ask_topic_id");
        // Without a topic id nothing can be loaded; finish() only schedules closing, and the
        // method still goes on to build the views.
        if (TextUtils.isEmpty(mTopicID)) {
            Toast.makeText(this, "错误的TOPIC ID", Toast.LENGTH_LONG).show();
            finish();
        }
        info = new UserInfo(this);
        // initHead must run before initViews, which adds head as a list header.
        initHead();
        initViews();
        getSupportActionBar().setTitle("参与讨论");
        toolbar.setOnMenuItemClickListener(this);
    }

    private void initViews() {
        pull_loading_tip = (TextView) findViewById(R.id.pull_loading_tip);
        pulllist = (RefreshLayout) findViewById(R.id.pulllist);
        pulllistview = (ListView) findViewById(R.id.pulllistview);
        mControlGroup = (LinearLayout) findViewById(R.id.control_group);
        mEtComment = (EditText) findViewById(R.id.et_comment);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mircy = (LinearLayout) findViewById(R.id.i_rcy);
        mBtnShared = (ImageView) findViewById(R.id.btn_shared);

        mEtComment.setHint("我也要参与互动");

        mControlGroup.setVisibility(View.VISIBLE);
        mircy.setPadding(0, 0, 0, CommonUtils.convertDpToPixel(50, this));

        hotAdapter = new ExpertProblemAdapter(AskExpertAct.this, 2);
        // The header takes list position 0, so click positions are one ahead of adapter positions.
        pulllistview.addHeaderView(head);
        pulllistview.setHeaderDividersEnabled(true);
        pulllistview.setAdapter(hotAdapter);
        pulllistview.setDividerHeight(CommonUtils.convertDpToPixel(8, this));

        pulllist.setColorSchemeResources(R.color.orange, R.color.blue, R.color.green);
        pulllist.setSize(1);
        pull_loading_tip.setVisibility(View.VISIBLE);
        pull_loading_tip.setText("正在加载，请稍候...");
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
                // Load more only when the last response reported canloadmore as 1.
                if (mData != null && mData.getData() != null && mData.getData().canloadmore == 1) {
                    initData(false);
                }
            }
        });
        pulllistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a logged-in user whose id, compared as a string, equals the problem's
                // author_id may pick a reply to answer.
                if (info.isLogin() && mData != null && mData.getData() != null && mData.getData().problem != null
                        && (info.getInfo().id + "").equals(mData.getData().problem.getAuthor_id())) {
                    // Subtracting one skips the header: tapping the first reply gives i = 1 and
                    // adapter item 0.
                    Problem problem = hotAdapter.getItem(i-1);

                    // A reply with no reply author name becomes the answer target; tapping one
                    // that already has a reply author clears the target.
                    if(problem != null && TextUtils.isEmpty(problem.getReply_author_name())){
                        mReplyID = problem.getId();

                        mEtComment.requestFocus();
                        mEtComment.setHint("输入内容回复该问题");
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }else {
                        mReplyID = "";
                    }
                }
            }
        });
        mBtnSubmit.setOnClickListener(this);
        mBtnShared.setOnClickListener(this);
        mEtComment.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mEtComment.setGravity(Gravity.TOP);
        mEtComment.setSingleLine(false);
        mEtComment.setHorizontallyScrolling(false);
        // The submit button is shown only while the field has focus; losing focus also drops any
        // chosen reply target.
        mEtComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    mBtnSubmit.setVisibility(View.VISIBLE);
                } else {
                    mBtnSubmit.setVisibility(View.GONE);
                    mReplyID = "";
                }
            }
        });
        initData(true);
        pulllist.setRefreshing(true);
    }

    /**
     * Page 1 URL, used for reloads and as the base of the share link.
     */
    private String firsturl() {
        return geturl(1);
    }

    private String nexturl() {
        return geturl(page);
    }

    /**
     * For example index 3 gives ASK_PROBLEM_INFO + "/?p=3"; topic_id is added later as a separate
     * query parameter.
     */
    private String geturl(int index) {
        String param = "?p=" + index;
        return BaseUrl.ASK_PROBLEM_INFO + "/" + param;
    }

    /**
     * Loads one page of the topic. With reload true it requests page 1, fills the header and
     * replaces the replies; otherwise it requests page and appends. Trace: reload sets page to 1,
     * the final increment makes it 2, so the next load-more asks for p=2, then p=3.
     */
    private void initData(final boolean reload) {
        mData = new AskProblemDetailBean();
        RequestParams params = CommonUtils.initRequestParam(reload ? firsturl() : nexturl());
        params.addQueryStringParameter("topic_id", mTopicID);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the pull and load-more indicators always
                // stop.
                pulllist.setRefreshing(false);
                pulllist.setLoading(false);
                pull_loading_tip.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {
                Log.d("xwx_ask_expert", arg0.getMessage());
            }

            @Override
            public void onSuccess(String arg0) {
                // A parse failure is logged and leaves either this empty bean or null, so the
                // check below returns without touching the views.
                mData = new AskProblemDetailBean();
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<AskProblemDetailBean>() {
                    }.getType();

                    mData = gson.fromJson(arg0, type);
                } catch (Exception e) {
                    Log.e("xwx", e.toString());
                }
                if (mData == null || mData.getData() == null) {
                    return;
                }

                if (reload) {
                    mProblem = mData.getData().problem;

                    // The author viewing their own problem gets no follow button; others see its
                    // label from the subscription flag (1 means followed).
                    if (info.isLogin() && (info.getInfo().id + "").equals(mProblem.getAuthor_id())) {
                        btnFollow.setVisibility(View.GONE);
                    } else {
                        btnFollow.setVisibility(View.VISIBLE);
                        if (mProblem.getIs_subscribe_author() == 1) {
                            btnFollow.setText("已关注");
                        } else {
                            btnFollow.setText("关注");
                        }
                    }
                    hotAdapter.InitData(mData.getData().reply);
                    // The reply banner appears only when at least one reply came back.
                    if(mData.getData().reply.size() > 0){
                        mTvReplyBanner.setVisibility(View.VISIBLE);
                    }else {
                        mTvReplyBanner.setVisibility(View.GONE);
                    }
                    hotAdapter.setAuthorID(mProblem.getAuthor_id());
                    ImageLoaderUtils.displayRound(AskExpertAct.this, ivAuthorHead, mProblem.getAuthor_head_img());
                    tvAuthorName.setText(mProblem.getAuthor_name());
                    tvCreateTime.setText(mProblem.getCreate_time());
                    tvAskContent.setText(mProblem.getContent());
                    head.setVisibility(View.VISIBLE);
                    // One image gets a single column, several get three; with no images the grid
                    // adapter is not replaced.
                    if (mProblem.getImages().size() > 0) {
                        if (mProblem.getImages().size() == 1) {
                            gvImage.setNumColumns(1);
                        } else {
                            gvImage.setNumColumns(3);
                        }
                        ArrayList<String> dataList = new ArrayList<>(mProblem.getImages());
                        BaseAutoGridViewAdapter adapter = new BaseAutoGridViewAdapter(dataList, AskExpertAct.this);
                        gvImage.setAdapter(adapter);
                    }
                    // Reset so the increment below leaves page at 2 for the next load-more.
                    page = 1;
                } else {
                    hotAdapter.AppendData(mData.getData().reply);
                }

                // The server's canloadmore flag decides whether the list's load footer stays
                // active.
                if (mData.getData().canloadmore == 1) {
                    pulllist.setCanLoad(true);
                } else {
                    pulllist.setCanLoad(false);
                }
                page++;
            }
        });
    }

    /**
     * Inflated with no parent because the view becomes a list header; its follow button and avatar
     * share the activity's click handler.
     */
    private void initHead() {
        head = LayoutInflater.from(this).inflate(
                R.layout.item_view_problem_head, null);
        head.setVisibility(View.GONE);
        ivAuthorHead = (ImageView) head.findViewById(R.id.iv_author_head_img);
        tvAuthorName = (TextView) head.findViewById(R.id.tv_author_name);
        tvCreateTime = (TextView) head.findViewById(R.id.tv_create_time);
        tvAskContent = (TextView) head.findViewById(R.id.tv_ask_content);
        mTvReplyBanner = (TextView) head.findViewById(R.id.tv_reply_banner);
        gvImage = (AutoGridView) head.findViewById(R.id.gv_image);
        btnFollow = (Button) head.findViewById(R.id.btn_follow);

        btnFollow.setOnClickListener(this);
        ivAuthorHead.setOnClickListener(this);
    }

    /**
     * Handles the follow button, author avatar, submit and share buttons; follow and submit first
     * send users who are not logged in to the login screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_follow:
                if (!info.isLogin()) {
                    CommonUtils.OpenUserLoginActivityForResult(this);
                } else {
                    // The button stays unclickable until onFinished so repeated taps do not send
                    // overlapping requests.
                    btnFollow.setClickable(false);
                    String url = BaseUrl.ASK_PROBLEM_SUBSCRIBE;
                    // The endpoint comes from the local flag: currently followed (1) means an
                    // unsubscribe request.
                    if (mProblem.getIs_subscribe_author() == 1) {
                        url = BaseUrl.ASK_PROBLEM_UNSUBSCRIBE;
                    }
                    RequestParams params = CommonUtils.initRequestParam(url);
                    params.addBodyParameter("author_id", mProblem.getAuthor_id() + "");
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onCancelled(Callback.CancelledException arg0) {
                        }

                        @Override
                        public void onError(Throwable arg0, boolean arg1) {
                            Toast.makeText(AskExpertAct.this, "系统繁忙，请稍后再试。", Toast.LENGTH_SHORT).show();
                            Log.e("xwx", arg0 + "");
                        }

                        @Override
                        public void onFinished() {
                            btnFollow.setClickable(true);
                        }

                        @Override
                        public void onSuccess(String arg0) {
                            try {
                                Gson gson = new Gson();
                                Type type = new TypeToken<NewApiBaseBean>() {
                                }.getType();

                                NewApiBaseBean rb = gson.fromJson(arg0, type);
                                // The local flag and label flip only when status is 1; the
                                // server's info message is shown either way.
                                if (rb.status == 1) {
                                    if (mProblem.getIs_subscribe_author() == 1) {
                                        btnFollow.setText("关注");
                                        mProblem.setIs_subscribe_author(0);
                                    } else {
                                        btnFollow.setText("已关注");
                                        mProblem.setIs_subscribe_author(1);
                                    }
                                }
                                Toast.makeText(AskExpertAct.this, rb.info, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("xwx", e.toString());
                            }
                        }
                    });
                }
                break;
            case R.id.btn_submit:
                if (!info.isLogin()) {
                    CommonUtils.OpenUserLoginActivityForResult(this);
                    return;
                }
                String replyContent = mEtComment.getText().toString();
                if (TextUtils.isEmpty(replyContent)) {
                    Toast.makeText(this, "请填写评论内容。", Toast.LENGTH_LONG).show();
                    return;
                }
                RequestParams params = CommonUtils.initRequestParam(BaseUrl.ASK_PROBLEM_SUBMIT);
                params.addBodyParameter("content", replyContent);
                // Reply target is the chosen reply id when set, otherwise the topic id.
                String replyTargetTopicID = mTopicID;
                if(!TextUtils.isEmpty(mReplyID)){
                    replyTargetTopicID = mReplyID;
                }
                if (TextUtils.isEmpty(replyTargetTopicID)) {
                    Toast.makeText(this, "错误的文章ID。", Toast.LENGTH_LONG).show();
                    return;
                }
                params.addBodyParameter("topic_id", replyTargetTopicID);
                // Kept unclickable until the request finishes.
                mBtnSubmit.setClickable(false);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onError(Throwable arg0, boolean arg1) {
                        Toast.makeText(AskExpertAct.this, "系统繁忙，请稍后再试。错误编码9001", Toast.LENGTH_LONG).show();
                        Log.e("xwx_ask_reply_failure", arg0 + "");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException arg0) {

                    }

                    @Override
                    public void onFinished() {
                        mBtnSubmit.setClickable(true);
                    }

                    @Override
                    public void onSuccess(String arg0) {
                        Log.i("xwx_share", arg0);
                        try {
                            Gson gson = new Gson();
                            LoginBean rb = gson.fromJson(arg0, LoginBean.class);
                            // On status 1 the input is cleared, the keyboard hidden and the target
                            // dropped; the reload below runs whatever the status, so the list
                            // shows the server's current replies.
                            if (rb.status == 1) {
                                mEtComment.clearFocus();
                                mEtComment.setText("");
                                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mEtComment.getWindowToken(), 0);
                                mReplyID = "";
                            }
                            initData(true);
                            Toast.makeText(AskExpertAct.this, rb.info + "", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            Log.e("xwx_share", e.getMessage());
                        }finally {
                            // Runs even when parsing throws, so a failed response never leaves a
                            // stale reply target or a disabled button.
                            mReplyID = "";
                            mBtnSubmit.setClickable(true);
                        }
                    }
                });
                break;
            case R.id.btn_shared:
                doShare();
                break;
            case R.id.iv_author_head_img:
                // Opens the author page only after the problem is loaded, for a logged-in user who
                // is not its author.
                if (mProblem != null && info.isLogin() && !(info.getInfo().id + "").equals(mProblem.getAuthor_id())) {
                    Intent intent = new Intent(this, AskAuthorAct.class);
                    intent.putExtra("ask_author_id", mProblem.getAuthor_id());
                    startActivity(intent);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Shares the problem text with a link made of the page 1 URL plus topic_id, using the first
     * problem image when there is one and the app icon otherwise; needs a completed reload for
     * mProblem.
     */
    public void doShare() {
        String mUrl = firsturl() + "&topic_id=" + mTopicID;
        if(mProblem == null){
            Toast.makeText(this, "分享失败,信息没有加载完全，请刷新后重试", Toast.LENGTH_LONG).show();
            return;
        }

        UmShare share = null;// 初始化分享类
        if (mProblem.getImages().size() > 0) {
            share = new UmShare(this, mProblem.getContent(), mUrl, mProblem.getImages().get(0));
        } else {
            share = new UmShare(AskExpertAct.this, mProblem.getContent(), mUrl, R.drawable.ic_launcher);
        }
        share.Share(new UmShare.UmShareShareInterface() {

            @Override
            public void shareCallback() {
                Toast.makeText(AskExpertAct.this, "分享成功!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onShareFailed(String clicktype) {
                Toast.makeText(AskExpertAct.this, "分享失败.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A back press while the comment field has focus only resets the field; the next one
        // leaves the screen.
        if(hideQuickReply()){
            super.onBackPressed();
        }
    }

    /**
     * Returns false when it consumed the back press by resetting the field, true when nothing was
     * being edited.
     */
    private boolean hideQuickReply() {
        if (mEtComment.hasFocus()) {
            mEtComment.clearFocus();
            mEtComment.setText("");
            mReplyID = "";
            // Restores the default hint that an item click may have replaced.
            mEtComment.setHint("我也要参与互动");
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pt_news, menu);
        // The favourite action is hidden; only refresh and share are handled in onMenuItemClick.
        MenuItem item = menu.findItem(R.id.action_favourite);
        item.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {
            case R.id.action_refresh:
                initData(true);
                break;
            case R.id.action_share:
                doShare();
                break;
        }
        return true;
    }
}
