/*
 * Shows the logged-in user's own questions as a paged list, under a header with the author's name
 * and photos, loaded from the author-problem endpoint with the user id as a query parameter.
 * initData handles every load. A reload fetches page 1 and replaces both the list and the header,
 * while a load-more fetches the stored page and appends to the list. Pull-to-refresh, the
 * load-more listener, a "key_login" event and the first view creation all call it, and the page
 * counter and mData carry state between calls.
 */
package com.jalrimex.activity.ask;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.umeng.analytics.MobclickAgent;
import com.jalrimex.activity.R;
import com.jalrimex.activity.ask.adapter.HotProblemAdapter;
import com.jalrimex.activity.ask.bean.AuthorProblemBean;
import com.jalrimex.activity.user.UserLoginActivity;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.base.BaseFragment;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.utils.ImageLoaderUtils;
import com.jalrimex.layout.RefreshLayout;

import java.lang.reflect.Type;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AskMineFragment extends BaseFragment {

    private HotProblemAdapter hotAdapter;
    RefreshLayout pulllist;
    ListView pulllistview;
    TextView pull_loading_tip;
    /**
     * Next page to request when appending. It stays 0 until the first successful reload sets it to
     * 1 and then 2, and each successful append adds one more.
     */
    int page = 0;

    private View view;
    private View head;
    private ImageView ivAuthorHeadPhoto,ivAuthorPhoto;
    private TextView tvAuthorName;

    /**
     * Last parsed response. The load-more listener reads its canloadmore flag and the tip click
     * handler checks its data, and it is replaced at the start of each request.
     */
    private AuthorProblemBean mData;

    private UserInfo info;

    public static AskMineFragment newInstance() {
        return new AskMineFragment();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inflated view is kept in a field and returned again on later calls, so inflation,
        // header setup, the first load and the login observer happen once per fragment instance.
        if(view == null){

            view = inflater.inflate(R.layout.fragment_ask_hot, container, false);
            setStatusBarDarkMode(true, mActivity);
            pull_loading_tip = (TextView) view.findViewById(R.id.pull_loading_tip);
            pulllist = (RefreshLayout) view.findViewById(R.id.pulllist);
            pulllistview = (ListView) view.findViewById(R.id.pulllistview);
            info = new UserInfo(getContext());

            initHead(inflater);
            initViews();

            // A "success" value under "key_login" reloads page 1, so the list fills after the user
            // logs in from the tip. The observer follows this fragment's lifecycle.
            LiveEventBus.get("key_login", String.class).observe(this, new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    if(!TextUtils.isEmpty(s)){
                        if(s.equals("success")){
                            Log.i("xwx_askmine",s);
                            initData(true);
                        }
                    }

                }
            });

        }

        return view;
    }

    private String firsturl(){
        return geturl(1);
    }

    private String nexturl(){
        return geturl(page);
    }

    /**
     * The page goes into a query string after a slash, so p=2 gives the endpoint followed by
     * "/?p=2".
     */
    private String geturl(int p) {

        String suffix = "?p="+p;
        return BaseUrl.ASK_AUTHOR_PROBLEM + "/" + suffix;
    }

    private void initHead(LayoutInflater inflater){
        // Inflated without a parent because it is added as a list header later. It stays hidden
        // until a reload returns data.
        head = inflater.inflate(R.layout.ask_mine_head_view,null);
        head.setVisibility(View.GONE);
        ivAuthorPhoto = (ImageView)head.findViewById(R.id.iv_author_photo);
        ivAuthorHeadPhoto = (ImageView)head.findViewById(R.id.iv_author_head_img);
        tvAuthorName = (TextView)head.findViewById(R.id.tv_author_name);
        head.findViewById(R.id.tv_is_follow).setVisibility(View.GONE);
    }

    private void initData(final boolean reload) {

        mData = new AuthorProblemBean();

        // A reload always asks for page 1. An append asks for the stored page, which a successful
        // reload leaves at 2.
        RequestParams params = CommonUtils.initRequestParam(reload ? firsturl() : nexturl());
        params.addQueryStringParameter("user_id",info.getInfo().id + "");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                mData = new AuthorProblemBean();

                try {
                    Gson g = new Gson();
                    Type type = new TypeToken<AuthorProblemBean>() {}.getType();
                    mData = g.fromJson(result, type);
                }catch (Exception e){Log.e("xwx",e.toString());}
                // A parse exception is only logged, and a null result becomes an empty bean, so
                // the branches below always have a non-null mData.
                if(mData == null) mData = new AuthorProblemBean();


                // When there is no data and the user is logged out, the list is emptied, the
                // header is hidden and the tip becomes the login prompt that the click handler in
                // initViews acts on. When there is no data but the user is logged in, only the tip
                // is hidden and the current list is kept.
                if(mData.getData() == null && info.isLogin() == false){

                    hotAdapter.clearData();
                    pull_loading_tip.setVisibility(View.VISIBLE);
                    pull_loading_tip.setText("尚未登录，请点击登录后重试。");
                    head.setVisibility(View.GONE);

                } else if (mData.getData() == null) {
                    pull_loading_tip.setVisibility(View.GONE);
                } else {

                    if (reload) {
                        hotAdapter.InitData(mData.getData().problem);
                        ImageLoaderUtils.displayBlur(getContext(), ivAuthorPhoto, mData.getData().author.getHead_img());
                        ImageLoaderUtils.displayRound(getContext(), ivAuthorHeadPhoto, mData.getData().author.getHead_img());
                        tvAuthorName.setText(mData.getData().author.getName());
                        head.setVisibility(View.VISIBLE);
                        // Trace: a reload sets page to 1 and the increment below makes it 2. The
                        // next append requests p=2 and leaves page at 3.
                        page = 1;
                    } else {
                        hotAdapter.AppendData(mData.getData().problem);
                    }
                    pull_loading_tip.setVisibility(View.GONE);
                    page += 1;

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pull_loading_tip.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                pull_loading_tip.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancellation, so both the refresh and the load-more
                // indicators stop here.
                pulllist.setRefreshing(false);
                pulllist.setLoading(false);
            }
        });
    }


    private void initViews(){
        hotAdapter = new HotProblemAdapter(getContext(),3);
        pulllistview.addHeaderView(head);
        pulllistview.setAdapter(hotAdapter);
        pulllist.setColorSchemeResources(R.color.orange, R.color.blue, R.color.green);
        pulllist.setSize(1);
        pull_loading_tip.setVisibility(View.VISIBLE);
        pull_loading_tip.setText("正在加载，请稍候...");

        // Acts only in the logged-out, no-data state set by initData. While loading, or once data
        // has arrived, a tap does nothing.
        pull_loading_tip.setOnClickListener((v)->{
            if(mData.getData() == null && info.isLogin() == false){
                Context context = getContext();
                Intent intent = new Intent();
                intent.setClass(context, UserLoginActivity.class);

                context.startActivity(intent);
            }
        });

        pulllist.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pulllist.setRefreshing(true);
                initData(true);
            }
        });

        pulllist.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            public void onLoad() {
                // Appends only when the last response carried data and a canloadmore flag of 1.
                // Otherwise reaching the end of the list does nothing.
                if(mData != null && mData.getData() != null && mData.getData().canloadmore==1) initData(false);
            }
        });

        // The first load starts here, and the spinner shown next is stopped by onFinished.
        initData(true);
        pulllist.setRefreshing(true);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This page start and the matching page end in onPause bracket the time the fragment is
        // visible, for the analytics library.
        MobclickAgent.onPageStart("AskMineFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AskMineFragment");
    }
}
