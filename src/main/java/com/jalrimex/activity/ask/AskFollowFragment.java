/*
 * Shows a paged list of followed questions, with an optional horizontal strip of top authors as a
 * list header, fetched as JSON over HTTP and parsed with Gson. onCreateView inflates the layout
 * once and keeps it, then wires the adapter and the refresh and load listeners, which all call
 * initData. initData(true) requests page 1 and replaces the list; initData(false) requests the
 * page held in page and appends. The page counter, the header flag and the loading tip are shared
 * between these requests and their callbacks, and a login event with value "success" also reloads
 * the first page.
 */
package com.jalrimex.activity.ask;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.umeng.analytics.MobclickAgent;
import com.jalrimex.activity.R;
import com.jalrimex.activity.ask.adapter.AuthorListAdapter;
import com.jalrimex.activity.ask.adapter.HotProblemAdapter;
import com.jalrimex.activity.ask.bean.FollowProblemBean;
import com.jalrimex.base.BaseFragment;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.utils.DisplayUtil;
import com.jalrimex.layout.RefreshLayout;

import java.lang.reflect.Type;

import org.xutils.common.Callback;
import org.xutils.x;

public class AskFollowFragment extends BaseFragment {

    TextView pull_loading_tip;
    RefreshLayout pulllist;
    ListView pulllistview;

    private View view;
    private HotProblemAdapter followAdapter;

    private View head; // item_view_ask_top_author;
    private RecyclerView rvAuthors;
    private AuthorListAdapter authorAdapter;

    /**
     * Guards addHeaderView so the author strip is added to the ListView at most once; later loads
     * only toggle its visibility.
     */
    private boolean mHasHead = false;

    /**
     * Next page number for a load-more request. A first-page load sets it to 1 and then increments
     * it, so after a refresh it is 2 and the next load asks for p=2, then 3.
     */
    int page = 0;

    public static AskFollowFragment newInstance() {
        AskFollowFragment fragment = new AskFollowFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // The inflated layout is kept in view and reused when the fragment's view is recreated, so
        // inflation and view lookups happen once. initViews below still runs every time, creating
        // a fresh adapter and starting a first-page load.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_ask_follow, container, false);
            setStatusBarDarkMode(true, this.mActivity);

            pull_loading_tip = (TextView)view.findViewById(R.id.pull_loading_tip);
            pulllist = (RefreshLayout) view.findViewById(R.id.pulllist);
            pulllistview = (ListView) view.findViewById(R.id.pulllistview);
        }

        initViews();

        // The header is built only once, so it stays the same instance that mHasHead records as
        // attached to the ListView.
        if (head == null) {
            initHead(inflater);
        }

        // Tied to this fragment's view lifecycle. Only the exact value "success" reloads the first
        // page; empty or other values are ignored.
        LiveEventBus.get("key_login", String.class).observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                if (!TextUtils.isEmpty(s)){
                    if(s.equals("success")){
                        Log.i("xwx_askfollow",s);
                        initData(true);
                    }
                }
            }
        });

        return view;
    }

    private void initHead(LayoutInflater inflater){
        head = inflater.inflate(R.layout.item_view_ask_top_author, null);
        head.setVisibility(View.GONE);

        rvAuthors = head.findViewById(R.id.rv_authors);
        rvAuthors.setOverScrollMode(View.OVER_SCROLL_NEVER);
        int paddingPx = DisplayUtil.dip2px(10);
        // Puts 10dp, converted to pixels, between author cards; see SpaceItemDecoration.
        rvAuthors.addItemDecoration(new SpaceItemDecoration(paddingPx));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setAutoMeasureEnabled(true);
        rvAuthors.setLayoutManager(linearLayoutManager);
        authorAdapter = new AuthorListAdapter(getContext(),R.layout.item_view_ask_top_author_grid);
        rvAuthors.setAdapter(authorAdapter);
    }

    private String firsturl(){
        return geturl(1);

    }

    private String nexturl() {
        return geturl(page);
    }

    /**
     * Appends "/?p=" and the page number to the base URL, e.g. page 2 gives ASK_FOLLOW_PROBLEM +
     * "/?p=2".
     */
    private String geturl(int page) {
        String s = "?p=" + page;;
        return BaseUrl.ASK_FOLLOW_PROBLEM + "/" + s;
    }


    private void initData(boolean order) {
        // true always asks for page 1; false uses the current page counter.
        String url = order ? firsturl() : nexturl();

        x.http().get(CommonUtils.initRequestParam(url), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // If parsing throws, the response is treated like a failed request.
                FollowProblemBean followProblemBean = new FollowProblemBean();
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<FollowProblemBean>() {
                    }.getType();
                    followProblemBean = gson.fromJson(result, type);
                } catch (Exception e) {
                    Log.e("xwx", e.toString());
                    pull_loading_tip.setVisibility(View.GONE);
                    return;
                }

                // A null body or missing data clears the list and shows the empty-content tip;
                // page and the load-more flag stay as they were.
                if (followProblemBean == null || followProblemBean.getData() == null) {
                    followAdapter.clearData();
                    pull_loading_tip.setVisibility(View.VISIBLE);
                    pull_loading_tip.setText("该板块还没有内容。。");
                    return;
                }


                // A first-page load replaces problems and authors, shows the header only when at
                // least one top author came back, and resets page to 1 so the increment at the end
                // leaves it at 2.
                if (order) {
                    followAdapter.SetData(followProblemBean.getData().problem);

                    authorAdapter.replaceAll(followProblemBean.getData().top_author);

                    if(followProblemBean.getData().top_author.size()>0){
                        if(!mHasHead){
                            pulllistview.addHeaderView(head);
                            mHasHead=true;
                        }
                        head.setVisibility(View.VISIBLE);
                    }else{
                        head.setVisibility(View.GONE);
                    }

                    page = 1;
                } else {
                    followAdapter.AppendData(followProblemBean.getData().problem);
                }

                // A canloadmore of 1 lets the RefreshLayout fire onLoad at the bottom; any other
                // value stops further appends.
                if(followProblemBean.getData().canloadmore == 1){
                    pulllist.setCanLoad(true);
                }else{
                    pulllist.setCanLoad(false);
                }

                // && binds tighter than ||, so the tip is hidden when problems are non-empty or
                // this was not a first-page load; only an empty first page clears the list and
                // shows the empty-content message.
                if (followProblemBean.getData() != null && followProblemBean.getData().problem.size() != 0 || page != 1) {
                    pull_loading_tip.setVisibility(View.GONE);
                } else {
                    followAdapter.clearData();
                    pull_loading_tip.setVisibility(View.VISIBLE);
                    pull_loading_tip.setText("该板块还没有内容。。");
                }

                // Advances past the page just handled, even when that page was empty.
                page++;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                pull_loading_tip.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                pull_loading_tip.setVisibility(View.GONE);
            }

            // Runs after success, error or cancel alike, so both the pull-to-refresh and the
            // load-more indicators stop.
            @Override
            public void onFinished() {
                pulllist.setRefreshing(false);
                pulllist.setLoading(false);
            }
        });
    }


    private void initViews() {
        followAdapter = new HotProblemAdapter(getContext());
        pulllistview.setAdapter(followAdapter);

        pulllist.setColorSchemeResources(R.color.orange, R.color.blue, R.color.green);
        pulllist.setSize(SwipeRefreshLayout.DEFAULT);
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
                initData(false);
            }
        });

        // The spinner is switched on after the request is queued; onFinished turns it off.
        initData(true);
        pulllist.setRefreshing(true);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Adds a left gap before every author card except the one at adapter position 0, so space sits
     * between cards and not before the first. With the 10dp from initHead, cards 1 onward get that
     * many pixels of left offset.
     */
    private class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        private int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int i = parent.getChildAdapterPosition(view);
            if (i != 0){
                outRect.left = this.space;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AskFollowFragment");//统计页面
    }


    /**
     * The analytics page start and end calls are paired by name, so onPause ends exactly what
     * onResume started.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AskFollowFragment");
    }
}
