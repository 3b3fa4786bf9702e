/*
 * Shows the hot questions list, loaded page by page as JSON over HTTP, parsed with Gson and
 * rendered by a HotProblemAdapter. Each onCreateView looks up the views again and calls initViews,
 * which creates a new adapter, sets the refresh, load-more and row-click listeners, and starts a
 * first-page load. initData(true) requests page 1 and replaces the rows; initData(false) requests
 * the stored page and appends. The last parsed response in mData decides whether load-more may
 * run, and tapping a row opens PoliticsDetailAct with that question's id.
 */
package com.jalrimex.activity.ask;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.jalrimex.activity.R;
import com.jalrimex.activity.ask.adapter.HotProblemAdapter;
import com.jalrimex.activity.ask.bean.DefaultProblemBean;
import com.jalrimex.activity.politics.PoliticsDetailAct;
import com.jalrimex.base.BaseFragment;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.layout.RefreshLayout;

import java.lang.reflect.Type;

import org.xutils.common.Callback;
import org.xutils.x;

public class AskHotFragment extends BaseFragment {

    TextView pull_loading_tip;
    RefreshLayout pulllist;
    ListView pulllistview;


    private View view;
    /**
     * Latest parsed response. It is null after an unusable one, which makes onLoad ignore
     * load-more requests until a later load succeeds.
     */
    private DefaultProblemBean mData;
    private HotProblemAdapter hotAdapter;

    public static AskHotFragment newInstance() {
        AskHotFragment fragment = new AskHotFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Only inflation is guarded; the view lookups and initViews below run on every call, so
        // each recreation replaces the adapter and reloads page 1.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_ask_hot, container, false);
            setStatusBarDarkMode(true, this.mActivity);
        }

        pull_loading_tip = (TextView)view.findViewById(R.id.pull_loading_tip);
        pulllist = (RefreshLayout) view.findViewById(R.id.pulllist);
        pulllistview = (ListView) view.findViewById(R.id.pulllistview);

        initViews();

        return view;
    }

    private String firsturl(){
        return geturl(1);

    }

    private String nexturl() {
        return geturl(page);
    }

    private String geturl(int page) {
        String s = "?p=" + page;;
        return BaseUrl.ASK_DEFAULT_PROBLEM + "/" + s;
    }



    private void initData(boolean order) {
        // Reset before the request is sent, so while it is in flight onLoad checks this fresh bean
        // rather than the previous response.
        mData = new DefaultProblemBean();
        String url = order ? firsturl() : nexturl();

        x.http().get(CommonUtils.initRequestParam(url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mData = new DefaultProblemBean();
                // A parse failure is only logged; mData then keeps the bean created just above and
                // goes through the same null checks as a successful parse.
                try {
                    Gson gson = new Gson();
                    Type type = new TypeToken<DefaultProblemBean>(){}.getType();
                    mData = gson.fromJson(result, type);
                }catch(Exception e){
                    Log.e("xwx", e.toString());
                }
                // Any missing level clears mData and hides the tip, leaving the current rows, page
                // and load-more flag untouched.
                if (mData == null || mData.getData() == null || mData.getData().problem == null) {
                    mData = null;
                    pull_loading_tip.setVisibility(View.GONE);
                    return;
                }

                // A first-page load replaces the rows and sets page to 1; the increment at the end
                // makes the next load request p=2.
                if (order) {
                    hotAdapter.InitData(mData.getData().problem);
                    page=1;
                } else {
                    hotAdapter.AppendData(mData.getData().problem);
                }

                if(mData.getData().canloadmore == 1){
                    pulllist.setCanLoad(true);
                }else{
                    pulllist.setCanLoad(false);
                }

                // The empty message shows only for an empty first page; an empty appended page
                // keeps the existing rows and hides the tip.
                if(mData.getData().problem.size() == 0 && page == 1) {
                    pull_loading_tip.setVisibility(View.VISIBLE);
                    pull_loading_tip.setText("没有搜索到提问，请重试");
                }else{
                    pull_loading_tip.setVisibility(View.GONE);
                }

                page++;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (pull_loading_tip != null)
                    pull_loading_tip.setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                pull_loading_tip.setVisibility(View.GONE);
            }

            @Override
            public void onFinished() {
                // Stops both indicators whatever the outcome of the request.
                pulllist.setRefreshing(false);
                pulllist.setLoading(false);
            }
        });
    }


    private void initViews() {
        hotAdapter = new HotProblemAdapter(getContext());
        pulllistview.setAdapter(hotAdapter);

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
                // Besides the setCanLoad gate, this requires the stored response to allow more, so
                // no append is sent after mData was cleared.
                if (mData != null && mData.getData() != null && mData.getData().canloadmore == 1) {
                   initData(false);
                }
            }
        });

        pulllistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped question's id under the "politics" extra for the detail
                // screen.
                Intent intent = new Intent(AskHotFragment.this.mActivity, PoliticsDetailAct.class);
                // The list has no header, so row n maps to adapter item n.
                intent.putExtra("politics", hotAdapter.getItem(position).getId());
                AskHotFragment.this.startActivity(intent);
            }
        });

        initData(true);
        pulllist.setRefreshing(true);
    }

    /**
     * Next page to request: 0 until the first page arrives, 2 right after it, then one higher
     * after each append.
     */
    int page=0;


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AskHotFragment");//统计页面
    }


    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page started under the same name in onResume.
        MobclickAgent.onPageEnd("AskHotFragment");
    }
}
