/*
 * Shows one question, whose id comes from the "politics" intent extra, in a list header, followed
 * by list rows for an optional process log entry, a reply banner and paged replies. The screen
 * also has an input box for posting a new reply. getData fetches one page. On a reload it resets
 * the page to 1 and stores the question and logs, and load_data rebuilds the adapter's rows. On
 * load-more it appends the new replies, adding the banner row only once, which mHasBanner tracks.
 * Posting a reply sends a form POST and then triggers a full reload. Each fetch ends in
 * FinishRefresh, which stops the indicators and reveals the header. Pressing back closes an open
 * reply box before leaving the screen.
 */
package com.jalrimex.activity.politics;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrimex.activity.R;
import com.jalrimex.activity.adapter.PoliticsDetailAdapter;
import com.jalrimex.activity.bean.PoliticsDetail;
import com.jalrimex.activity.bean.PoliticsDetailBean;
import com.jalrimex.activity.bean.PoliticsEntity;
import com.jalrimex.activity.bean.PoliticsLog;
import com.jalrimex.activity.bean.PoliticsReply;
import com.jalrimex.activity.news.album.ImagePagerActivity;
import com.jalrimex.activity.user.UserLoginActivity;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.activity.user.base.UserInfoDataBean;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.PopupTip;
import com.jalrimex.base.push.PushTokenManager;
import com.jalrimex.base.utils.BaseActivityWithToolBar;
import com.jalrimex.base.utils.ImageLoaderUtils;
import com.jalrimex.layout.RefreshLayout;
import com.jalrimex.layout.SendEtTextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PoliticsDetailAct extends BaseActivityWithToolBar implements Toolbar.OnMenuItemClickListener {
    PoliticsDetailAdapter detailAdapter;
    private ListView pulllistview;
    private ImageView mImage;
    TextView mAskTitle;
    TextView mAskTime;
    TextView mAskContent;
    TextView mAskDetailType;
    private SendEtTextView mSendEtView; // 发送的输入框
    //是否已添加回复标题栏
    boolean mHasBanner = false;

    /**
     * Header view inflated by getHead; initview attaches it to the list and hides it until the
     * first fetch finishes.
     */
    private View head;
    private TextView pull_loading_tip;
    private RefreshLayout pulllist;
    private PopupTip mPopupTip;
    private FloatingActionButton mCommonBtn;

    //回复分页页码
    private int page = 1;
    /**
     * Replies from the most recently fetched page only; every successful fetch replaces this list.
     */
    ArrayList<PoliticsReply> list_feedback;
    ArrayList<PoliticsLog> list_log;
    /**
     * Question shown in the header; it is set only by a successful reload.
     */
    PoliticsEntity politics;
    String p_id;

    UserInfo info;
    UserInfoDataBean userInfoDataBean;
    String device_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.politics_detail_layout);
        info = new UserInfo(this);
        userInfoDataBean = info.getInfo();
        // The push token is read once here and sent as push_id with every detail request.
        device_token = PushTokenManager.getInstance().getDeviceToken(this);
        // getHead must run before initview, because initview adds head to the list and starts the
        // first fetch.
        getHead();
        initview();
        initToolBar();
    }

    private void initToolBar() {
        toolbar.setTitle("");
        toolbar.setOnMenuItemClickListener(this);
    }

    private void getData(final boolean reload) {
        // The question id is read again from the intent on every fetch; the reply POST sends it as
        // pid.
        p_id = getIntent().getStringExtra("politics");
        if (reload) {
            page = 1;
        }
        // Appended after the URL built from the question id and page, giving for example
        // "?push_id=T&device_type=1&uid=7"; the values are concatenated without encoding.
        String push_id = "?push_id=" + device_token + "&device_type=1" + "&uid=" + userInfoDataBean.id;
        String url = BaseUrl.getPoliticsProblemUrl(p_id, page) + push_id;
        x.http().get(CommonUtils.initRequestParam(url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                PoliticsDetailBean mData = new PoliticsDetailBean();
                try {
                    Gson mGson = new Gson();
                    mData = mGson.fromJson(s, new TypeToken<PoliticsDetailBean>() {
                    }.getType());
                } catch (Exception E) {
                    // A parse failure is only logged, and mData stays the freshly constructed
                    // bean.
                    Log.e("xwx", E.toString());
                }
                // Only status 1 is handled. The question and logs are replaced only on a reload,
                // so load-more keeps the header data from the first page.
                if (mData.status == 1) {
                    if (reload) {
                        politics = mData.problem;
                        list_log = mData.logs;
                    }
                    list_feedback = mData.reply;
                    load_data(reload);
                    // After a reload page goes from 1 to 2, so the next load-more requests the
                    // second page of replies.
                    page++;
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("xwx_get_politics_detail", "" + throwable);
            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {
                // Runs after any outcome, so the header appears and the tip hides even when the
                // request fails.
                new FinishRefresh().execute();
            }
        });
    }

    private void load_data(boolean reload) {
        // Rows are built in order: an optional LOG row, then a BANNER row, then one REPLY row per
        // reply. The flag on each row tells the adapter which kind it is.
        ArrayList<PoliticsDetail> data = new ArrayList<>();
        if (reload) {
            mAskTitle.setText(politics.getTitle());
            mAskTime.setText(politics.getTime());
            mAskContent.setText(politics.getContent());
            mAskDetailType.setText(politics.getType());
            // An img value of 10 characters or fewer counts as no image, and the image view's
            // visibility is left unchanged.
            if (politics.img.length() > 10) {
                mImage.setVisibility(View.VISIBLE);
                ImageLoaderUtils.display(this, mImage, politics.img);
                // Tapping the image opens the album viewer with the same img string under
                // "album_url".
                mImage.setOnClickListener(v -> {
                    Intent intent = new Intent();
                    intent.setClass(this, ImagePagerActivity.class);
                    intent.putExtra("album_url", politics.img);
                    startActivity(intent);
                });
            }

            //判断是否有流程
            PoliticsLog _log = new PoliticsLog();
            _log.status = politics.status;
            _log.state = politics.state;
            _log.info = politics.reply;
            _log.time = politics.last_time;
            _log.a_area = politics.agencies;

            // A log row is added only for status "3", which PoliticsConstant labels as completed,
            // and only when agencies is non-empty.
            if (politics.status.equals("3") && !TextUtils.isEmpty(politics.agencies)) {
                PoliticsDetail logdata = new PoliticsDetail();
                logdata.log = _log;
                logdata.flag = PoliticsDetail.type.LOG;
                data.add(logdata);
            }
            if (list_feedback.size() > 0) {
                PoliticsDetail plater = new PoliticsDetail();
                plater.flag = PoliticsDetail.type.BANNER;
                data.add(plater);
                //添加显示
                mHasBanner = true;
                for (PoliticsReply mCy : list_feedback) {
                    PoliticsDetail item = new PoliticsDetail();
                    item.reply = mCy;
                    item.flag = PoliticsDetail.type.REPLY;
                    data.add(item);
                }
            }
            // setData is called only when at least one row was built.
            if(data.size() > 0) {
                detailAdapter.setData(data);
            }
        } else {
            if (list_feedback.size() > 0) {
                // If the reload had no replies, the first later page that has replies adds the
                // banner row.
                if(!mHasBanner){
                    PoliticsDetail plater = new PoliticsDetail();
                    plater.flag = PoliticsDetail.type.BANNER;
                    data.add(plater);
                    //设置为显示
                    mHasBanner = true;
                }
                for (PoliticsReply mCy : list_feedback) {
                    PoliticsDetail item = new PoliticsDetail();
                    item.reply = mCy;
                    item.flag = PoliticsDetail.type.REPLY;
                    data.add(item);
                }
            }
            if(data.size() > 0) {
                // New rows are appended after the existing ones, keeping the header, log and
                // earlier replies.
                detailAdapter.appendData(data);
            }
        }
    }

    private void getHead() {
        // Inflated without a parent so that the list can take it as its header view.
        head = getLayoutInflater().inflate(R.layout.politics_detail_head, null);
        mAskTitle = (TextView) head.findViewById(R.id.ask_title);
        mAskTime = head.findViewById(R.id.ask_time);
        mAskContent = head.findViewById(R.id.ask_content);
        mAskDetailType = head.findViewById(R.id.ask_detail_type);
        mImage = head.findViewById(R.id.image);
    }





    //打开软键盘
    private void openEtComment() {
        //显示评论跟发送布局，隐藏评论按钮
        mCommonBtn.setVisibility(View.INVISIBLE);
        // Hides the floating button while the input box is open; hideQuickReply shows the button
        // again.
        mSendEtView.openEtComment();
    }
    //回复框打开时先隐藏回复框
    @Override
    public void onBackPressed() {
        // hideQuickReply returns true only when no reply box was visible, so the first back press
        // just closes the box.
        if (hideQuickReply()) {
            super.onBackPressed();
        }
    }

    private void initview() {
        mPopupTip = new PopupTip(this);
        detailAdapter = new PoliticsDetailAdapter(this);
        pull_loading_tip = (TextView) findViewById(R.id.pull_loading_tip);
        pulllist = (RefreshLayout) findViewById(R.id.pulllist);
        pulllistview = (ListView) findViewById(R.id.pulllistview);
        // The header is added before setAdapter, which older ListView versions require.
        pulllistview.addHeaderView(head);
        pulllistview.setDivider(null);
        head.setVisibility(View.GONE);
        pulllistview.setAdapter(detailAdapter);
        pulllist.setColorSchemeResources(R.color.orange, R.color.blue, R.color.green);
        pulllist.setSize(0);
        pulllist.setCanLoad(true);
        pull_loading_tip.setVisibility(View.VISIBLE);
        pull_loading_tip.setText("正在加载，请稍候...");
        pulllist.setOnRefreshListener(() -> {
            pulllist.setRefreshing(true);
            getData(true);
        });

        mSendEtView = findViewById(R.id.quickReplyLayout);
        // 提交回复
        mSendEtView.setSubmitCallback(view1 -> {
            final String comment = mSendEtView.getEtContent();

            // Comments with a word count below 5, as counted by CommonUtils.getWordCount, are
            // rejected; a count of exactly 5 passes.
            if (CommonUtils.getWordCount(comment) < 5) {
                Toast.makeText(this, "字数必须大于5", Toast.LENGTH_LONG).show();
                return;
            }

            // A user who is not logged in posts with an empty token and uid "0".
            String utoken = "";
            String uid = "0";
            if (info.isLogin()) {
                HashMap<String, String> mUserInfo = new HashMap<>();
                // The token comes from the map that id_and_token returns; the user id is read from
                // mUserInfo after the call.
                utoken = info.id_and_token(mUserInfo).get("token");
                uid = mUserInfo.get("user_id");
            }

            RequestParams mRequest = CommonUtils.initRequestParam(BaseUrl.POLITICS_REPLY_URL);
            mRequest.addBodyParameter("pid", p_id);
            mRequest.addBodyParameter("content", comment);
            mRequest.addBodyParameter("utoken", utoken);
            mRequest.addBodyParameter("uid", uid);
            // The progress popup is dismissed in both onSuccess and onError.
            mPopupTip.showProgress("正在提交，请稍候...");
            x.http().post(mRequest, new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String s) {
                    mPopupTip.dismiss();
                    PoliticsMsgBean mData = new PoliticsMsgBean();
                    try {
                        Gson gson = new Gson();
                        mData = gson.fromJson(s, new TypeToken<PoliticsMsgBean>() {
                        }.getType());
                    } catch (Exception E) {

                    }

                    // If parsing failed, this shows the info field of the empty bean.
                    Toast.makeText(PoliticsDetailAct.this, mData.info, Toast.LENGTH_LONG).show();
                    pulllist.setRefreshing(true);
                    // A full reload resets the page to 1 and rebuilds the rows, so the new reply
                    // appears.
                    getData(true);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    Log.e("xwx_error", "" + throwable);
                    mPopupTip.dismiss();
                    Toast.makeText(PoliticsDetailAct.this, "网络错误", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(CancelledException e) {
                }

                @Override
                public void onFinished() {
                    // The input is cleared whatever the outcome of the POST.
                    mSendEtView.setEtContent("");
                }
            });
            // The box closes as soon as the request is sent, before any response arrives.
            hideQuickReply();
        });

        // Load-more fetches the next page of replies and appends them.
        pulllist.setOnLoadListener(() -> getData(false));
        mCommonBtn = findViewById(R.id.comment_btn);
        mCommonBtn.setOnClickListener(view -> openReply());

        pulllist.setRefreshing(true);
        // The first fetch is a reload, which fills the header and the first page of replies.
        getData(true);
    }

    /**
     * 评论
     */
    private void openReply() {
        // 判断是否登陆，未登陆直接跳转到登陆界面
        if (!info.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(PoliticsDetailAct.this, UserLoginActivity.class);
            startActivity(intent);
            return;
        }
        openEtComment();
    }


    /***
     * 隐藏回复框
     *
     * @return true, 其他动作
     * false，不需要其他动作
     */
    private boolean hideQuickReply() {
        // Only a VISIBLE box counts as open; an INVISIBLE or GONE box makes the method return
        // true.
        if (mSendEtView != null && mSendEtView.getVisibility() == View.VISIBLE) {
            mSendEtView.setVisibility(View.INVISIBLE);
            mCommonBtn.setVisibility(View.VISIBLE);
            return false;
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Every toolbar menu item opens the reply flow, so a user who is not logged in is sent to
        // the login screen.
        openReply();
        return true;
    }

    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            pulllist.setRefreshing(false);
            pulllist.setLoading(false);
            // The header is revealed only here, after the first fetch ends, so it never appears
            // before its fields are filled or the request has failed.
            head.setVisibility(View.VISIBLE);
            pull_loading_tip.setVisibility(View.GONE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }


}
