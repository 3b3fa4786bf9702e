/*
 * Shows one question with its replies in a pull-to-refresh list, and lets the user post a reply,
 * follow or unfollow the author, open the author's page and share the question. onCreate reads the
 * topic and parent IDs from the Intent, inflates the header with initHead, then initViews wires
 * the list and starts the first load through initData(true). initData fetches a JSON page with
 * xUtils: a reload fills the header and replaces the replies, while a load-more appends them, and
 * both advance the shared page counter. Follow, share and the author-page tap depend on mProblem,
 * which is set only by a successful reload.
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
import com.jalrimex.activity.ask.adapter.HotProblemAdapter;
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

public class AskDetailAct extends BaseActivityWithToolBar implements View.OnClickListener,
        Toolbar.OnMenuItemClickListener {


    TextView pull_loading_tip;
    RefreshLayout pulllist;
    ListView pulllistview;
    LinearLayout mControlGroup;
    EditText mEtComment;
    Button mBtnSubmit;
    LinearLayout mircy;
    ImageView mBtnShared;

    private View head;
    /**
     * Next page number to request on load-more. A reload requests p=1, sets this to 1 and then
     * increments it to 2, so the next load-more asks for p=2 and leaves it at 3.
     */
    int page = 0;
    private HotProblemAdapter hotAdapter;
    /**
     * Replaced by a new bean at the start of every initData call, and again when the response
     * arrives.
     */
    private AskProblemDetailBean mData;

    private ImageView ivAuthorHead;
    private TextView tvAuthorName;
    private TextView tvCreateTime;
    private TextView tvAskContent;
    private AutoGridView gvImage;
    private TextView mTvReplyBanner;
    private Button btnFollow;

    /**
     * Null until the first successful reload; the author-image tap and doShare check it before
     * use.
     */
    private Problem mProblem;
    /**
     * Topic and parent IDs come from the "ask_topic_id" and "ask_parent_id" extras; a reply opened
     * from this list passes its own ID and this problem's parent ID.
     */
    private String mTopicID;
    private String mParentID;
    private UserInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_ask_hot);
        mTopicID = getIntent().getStringExtra("ask_topic_id");
        mParentID = getIntent().getStringExtra("ask_parent_id");
        // An empty topic ID shows a toast and finishes the activity.
        if (TextUtils.isEmpty(mTopicID)) {
            Toast.makeText(this, "错误的TOPIC ID", Toast.LENGTH_LONG).show();
            finish();
        }
        info = new UserInfo(this);
        // initHead must run before initViews, because initViews adds the inflated head view to the
        // list as its header.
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

        hotAdapter = new HotProblemAdapter(this, 2);
        // The header is added before setAdapter and takes list position 0, so every reply sits one
        // position after its adapter index.
        pulllistview.addHeaderView(head);
        pulllistview.setHeaderDividersEnabled(true);
        pulllistview.setAdapter(hotAdapter);
        pulllistview.setDividerHeight(CommonUtils.convertDpToPixel(8, this));
        pulllist.setColorSchemeResources(R.color.orange, R.color.blue, R.color.green);
        pulllist.setSize(SwipeRefreshLayout.DEFAULT);
        pull_loading_tip.setVisibility(View.VISIBLE);
        pull_loading_tip.setText("正在加载，请稍候...");

        // Pull-down refresh reloads from page 1 and replaces the header and reply data.
        pulllist.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pulllist.setRefreshing(true);
                initData(true);
            }
        });
        // Reaching the end loads the page held in page and appends its replies.
        pulllist.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                initData(false);
            }
        });
        pulllistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens this same activity for the tapped reply. Position 0 is the header and is
                // ignored; tapping the first reply gives position 1, which maps to adapter item 0.
                Intent helloIntent = new Intent(AskDetailAct.this, AskDetailAct.class);
                if (position==0)return;
                helloIntent.putExtra("ask_topic_id", hotAdapter.getItem(position-1).getId());
                helloIntent.putExtra("ask_parent_id", mProblem.getParent_id());
                AskDetailAct.this.startActivity(helloIntent);
            }
        });
        mBtnSubmit.setOnClickListener(this);
        mBtnShared.setOnClickListener(this);
        mEtComment.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mEtComment.setGravity(Gravity.TOP);
        mEtComment.setSingleLine(false);
        mEtComment.setHorizontallyScrolling(false);
        mEtComment.setHint("我也要参与互动");
        // The submit button is shown only while the comment field has focus.
        mEtComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mBtnSubmit.setVisibility(View.VISIBLE);
                } else {
                    mBtnSubmit.setVisibility(View.GONE);
                }
            }
        });
        // Initial load with the spinner shown; onFinished hides it again.
        initData(true);
        pulllist.setRefreshing(true);
    }

    /**
     * Always page 1, whatever the page counter holds.
     */
    private String firsturl() {
        return geturl(1);
    }

    private String nexturl() {
        return geturl(page);
    }

    /**
     * For i = 2 this gives ASK_PROBLEM_INFO + "/?p=2"; the topic_id is added by the caller as a
     * separate query parameter.
     */
    private String geturl(int i) {
        String query = "?p=" + i;
        return BaseUrl.ASK_PROBLEM_INFO + "/" + query;
    }

    /**
     * Fetches one page of the question and its replies. reload = true uses page 1, and reload =
     * false uses the current value of page.
     */
    private void initData(final boolean reload) {
        mData = new AskProblemDetailBean();
        RequestParams params = CommonUtils.initRequestParam(reload ? firsturl() : nexturl());
        params.addQueryStringParameter("topic_id", mTopicID);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mData = new AskProblemDetailBean();

                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<AskProblemDetailBean>() {
                    }.getType();
                    // If parsing throws, the error is logged, mData stays the empty bean
                    // created above and the response is not applied.
                    mData = gson.fromJson(result, type);
                } catch (Exception e) {
                    Log.e("xwx", e.toString());
                    return;
                }
                // Only a reload touches mProblem, the header, the comment bar and the follow
                // button; a load-more only appends replies.
                if (reload) {
                    mProblem = mData.getData().problem;
                    // The logged-in user's numeric id is turned into a string and compared with
                    // the author id; a match hides the follow button, otherwise its label shows
                    // the current subscription state.
                    if (info.isLogin() && ("" + info.getInfo().id).equals(mProblem.getAuthor_id())) {
                        btnFollow.setVisibility(View.GONE);
                    } else {
                        if (mProblem.getIs_subscribe_author() == 1) {
                            btnFollow.setText("已关注");
                        } else {
                            btnFollow.setText("关注");
                        }
                    }
                    Log.i("xwx_problem_detail", mParentID + "|" + mProblem.getId() + "|" +
                            mProblem.getParent_id() + "|" + mProblem.getProblem_id());
                    //父ID相同，那么说明这个项目是这个parent ID的问题
                    if (mParentID.equals("0")
                            || mProblem.getParent_id() == null
                            || mProblem.getParent_id().equals("0")
                            || mProblem.getParent_id().equals(mParentID)
                            )
                    {
                        // The comment bar is shown when this screen's parent ID is "0" or the
                        // problem has no parent, a "0" parent or the same parent, and the i_rcy
                        // container then gets 50dp of bottom padding.
                        mControlGroup.setVisibility(View.VISIBLE);
                        mircy.setPadding(0,0,0, CommonUtils.convertDpToPixel(50,AskDetailAct.this));
                    } else {
                        mControlGroup.setVisibility(View.GONE);
                    }

                    // Replaces the adapter's replies; the "replies" banner in the header is shown
                    // only when at least one reply came back.
                    hotAdapter.InitData(mData.getData().reply);
                    if (mData.getData().reply.size() > 0) {
                        mTvReplyBanner.setVisibility(View.VISIBLE);
                    } else {
                        mTvReplyBanner.setVisibility(View.GONE);
                    }
                    //填充所有的头控件
                    ImageLoaderUtils.displayRound(AskDetailAct.this, ivAuthorHead, mProblem.getAuthor_head_img());
                    tvAuthorName.setText(mProblem.getAuthor_name());
                    tvCreateTime.setText(mProblem.getCreate_time());
                    tvAskContent.setText(mProblem.getContent());
                    head.setVisibility(View.VISIBLE);

                    // One image gives a single-column grid and two or more give three columns;
                    // with no images the grid adapter is left as it was.
                    if (mProblem.getImages().size() > 0)
                    {
                        if (mProblem.getImages().size() == 1)
                        {
                            gvImage.setNumColumns(1);
                        }
                        else
                        gvImage.setNumColumns(3);
                        ArrayList<String> images = new ArrayList<String>(mProblem.getImages());
                        BaseAutoGridViewAdapter pictureAdapter = new BaseAutoGridViewAdapter
                                (images, AskDetailAct.this);
                        gvImage.setAdapter(pictureAdapter);
                    }

                    // Reset to 1 so that the increment below leaves 2 for the first load-more.
                    page = 1;
                } else {
                    hotAdapter.AppendData(mData.getData().reply);
                }
                // The server's canloadmore flag decides whether the list may request another page;
                // 1 enables it and any other value disables it.
                if (mData.getData().canloadmore == 1) {
                    pulllist.setCanLoad(true);
                } else {
                    pulllist.setCanLoad(false);
                }
                page++;
            }

            // A failed request leaves the list unchanged; onFinished still clears the loading
            // indicators.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                pulllist.setRefreshing(false);//完成了
                pulllist.setLoading(false);
                pull_loading_tip.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Inflated with no parent and kept hidden until a reload fills in the problem's fields.
     */
    private void initHead() {
        head = LayoutInflater.from(this).inflate(R.layout.item_view_problem_head, null);
        head.setVisibility(View.GONE);
        ivAuthorHead = (ImageView) head.findViewById(R.id.iv_author_head_img);
        tvAuthorName = (TextView) head.findViewById(R.id.tv_author_name);
        tvCreateTime = (TextView) head.findViewById(R.id.tv_create_time);
        tvAskContent = (TextView) head.findViewById(R.id.tv_ask_content);
        mTvReplyBanner = (TextView) head.findViewById(R.id.tv_reply_banner);
        btnFollow = (Button) head.findViewById(R.id.btn_follow);
        btnFollow.setOnClickListener(this);
        ivAuthorHead.setOnClickListener(this);
        gvImage = (AutoGridView) head.findViewById(R.id.gv_image);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_follow:
                // Follow needs a login; without one the login screen opens and no request is sent.
                if (!info.isLogin()) {
                    CommonUtils.OpenUserLoginActivityForResult(this);
                    break;
                }
                // The button stays unclickable until onFinished, so a second tap cannot start
                // another request while one is pending.
                btnFollow.setClickable(false);
                String SubscribeUrl = BaseUrl.ASK_PROBLEM_SUBSCRIBE;
                // The endpoint follows the current local flag: 1 sends the unsubscribe request and
                // anything else sends the subscribe request.
                if (mProblem.getIs_subscribe_author() == 1) {
                    SubscribeUrl = BaseUrl.ASK_PROBLEM_UNSUBSCRIBE;
                }
                RequestParams params = CommonUtils.initRequestParam(SubscribeUrl);
                params.addBodyParameter("author_id", "" + mProblem.getAuthor_id());
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<NewApiBaseBean>() {
                            }.getType();
                            NewApiBaseBean res = gson.fromJson(result, type);
                            // On status 1 the label and local flag are toggled, so the next tap
                            // uses the opposite endpoint; the server's info message is shown
                            // whatever the status.
                            if (res.status == 1) {
                                if (mProblem.getIs_subscribe_author() == 1) {
                                    btnFollow.setText("关注");
                                    mProblem.setIs_subscribe_author(0);
                                } else {
                                    btnFollow.setText("已关注");
                                    mProblem.setIs_subscribe_author(1);
                                }

                            }
                            Toast.makeText(AskDetailAct.this, res.info, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Log.e("xwx", e.toString());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(AskDetailAct.this, "系统繁忙，请稍后再试。", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        btnFollow.setClickable(true);
                    }
                });
                break;

            case R.id.btn_shared:
                doShare();
                break;
            // Posting a reply needs a login, non-empty text and a non-empty topic ID, checked in
            // that order, and each failed check stops with a message.
            case R.id.btn_submit:
                //判断是否登录
                if (!info.isLogin()) {
                    CommonUtils.OpenUserLoginActivityForResult(this);
                    break;
                }
                final String content = mEtComment.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(this, "请填写评论内容。", Toast.LENGTH_LONG).show();
                    break;
                }
                RequestParams params1 = CommonUtils.initRequestParam(BaseUrl.ASK_PROBLEM_SUBMIT);
                params1.addBodyParameter("content", content);
                if (!TextUtils.isEmpty(mTopicID)) {
                    params1.addBodyParameter("topic_id", mTopicID);
                } else {
                    Toast.makeText(this, "错误的文章ID。", Toast.LENGTH_LONG).show();
                    break;
                }
                // Made clickable again both in onSuccess's finally block and in onFinished.
                mBtnSubmit.setClickable(false);
                x.http().post(params1, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("xwx_share", result);
                        try {
                            Gson gson = new Gson();
                            Type type = new TypeToken<LoginBean>() {
                            }.getType();
                            LoginBean loginBean = gson.fromJson(result, type);
                            // On status 1 the field is cleared and unfocused and the keyboard
                            // hidden; any other status keeps the typed text.
                            if (loginBean.status == 1) {
                                mEtComment.clearFocus();
                                mEtComment.setText("");
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(mEtComment.getWindowToken(), 0);
                            }
                            Toast.makeText(AskDetailAct.this, "" + loginBean.info, Toast.LENGTH_LONG).show();
                            // Reloads from page 1 after any parsed response, so a new reply
                            // appears and the page counter resets.
                            initData(true);
                        } catch (Exception e) {
                            Log.e("xwx_share", e.getMessage());
                        } finally {
                            mBtnSubmit.setClickable(true);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Toast.makeText(AskDetailAct.this, "系统繁忙，请稍后再试。错误编码9001", Toast.LENGTH_LONG).show();
                        Log.e("xwx_ask_reply_failure", "" + ex);
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {
                        mBtnSubmit.setClickable(true);
                    }
                });
                break;
            case R.id.iv_author_head_img:
                // Opens the author page only once the problem has loaded, the user is logged in
                // and the author is someone else.
                if (mProblem!=null&&info.isLogin()&&!(""+info.getInfo().id).equals(mProblem.getAuthor_id())){
                    Intent helloIntent = new Intent(this, AskAuthorAct.class);
                    helloIntent.putExtra("ask_author_id", mProblem.getAuthor_id());
                    startActivity(helloIntent);
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pt_news, menu);
        // Shares the news screen's menu but hides its favourite item.
        menu.findItem(R.id.action_favourite).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Shares the page-1 URL with the topic appended, for example ASK_PROBLEM_INFO +
     * "/?p=1&topic_id=" + mTopicID. It needs a loaded problem and uses its first image, or the
     * launcher icon when there are none.
     */
    public void doShare(){
        //第一页
        String shareUrl = firsturl() + "&topic_id=" + mTopicID;
        if (mProblem==null){
            Toast.makeText(this,"分享失败,信息没有加载完全，请刷新后重试",Toast.LENGTH_LONG).show();
            return;
        }
        UmShare share;
        if (mProblem.getImages().size()>0){
            share = new UmShare(this, mProblem.getContent(), shareUrl, mProblem
                    .getImages().get(0));
        }else
        {
            share  = new UmShare(this, mProblem.getContent(), shareUrl, R
                    .drawable.ic_launcher);
        }

        share.Share(new UmShare.UmShareShareInterface() {
            @Override
            public void shareCallback() {
                Toast.makeText(AskDetailAct.this, "分享成功!", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onShareFailed(String error) {
                Toast.makeText(AskDetailAct.this, "分享失败.", Toast.LENGTH_LONG).show();
            }
        });
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();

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
