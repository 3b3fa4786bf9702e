/*
 * Shows a parent channel together with its child sub-channels. A spinner lists the children,
 * ordered by their sort field; picking one shows either the inherited native news list, when the
 * child has no link, or a web view loading the child's link. The constructor only inflates and
 * wires the views, so AutoInit has to run afterwards: it fills mChildList, which the adapter and
 * the selection listener read. The chosen child's name is saved under pID + "_multiaaa" and
 * restored on the next AutoInit. A banner naming the current child reappears on each load or
 * refresh and fades out 8 seconds later.
 */
package com.jalrimex.activity.news;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.NewsWebViewSettingBean;
import com.jalrimex.activity.news.channel.NewsCartCls;
import com.jalrimex.activity.webview.BaseWebView;
import com.jalrimex.base.BaseDataConfig;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.DBDaoConfig;
import com.jalrimex.base.widget.RecycleViewDivider;
import com.jalrimex.layout.ObservableWebView;
import com.jalrimex.layout.RefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.xutils.ex.DbException;
import org.xutils.x;

class MultiListView extends OtherListView {

    private LinearLayout mNewsContainer;
    private RefreshLayout mWebContainer;
    private LinearLayout mSpinnerLayout;
    private Spinner spinner_multi;
    private TextView mSpinnerText;

    private NewsCartCls mCurrentChild;
    private ArrayList<NewsCartCls> mChildList;
    private String pID;
    /**
     * Children grouped by parent ID; initChilds looks up pID here, so the map must hold an entry
     * for it.
     */
    private final HashMap<String, NewsCartCls> mChildMap;
    private ObservableWebView webView;
    /**
     * Fades the banner out. flashSpinner cancels and re-posts it, so only the most recent
     * countdown runs.
     */
    private final Runnable flashRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i("xwx_flash2", new Date().toString());
            mSpinnerLayout.animate().alpha(0);
        }
    };
    private final Handler flashHandler = new Handler();

    /**
     * baseurl and baseDataConfig are set before the views are wired; pID and mChildMap are only
     * read later, by AutoInit and the spinner listener.
     */
    MultiListView(Context activity, HashMap<String, NewsCartCls> mChildMap, String pID) {
        this.baseurl = BaseUrl.NEWS_LIST_BY_CHANNEL;
        baseDataConfig = BaseDataConfig.getInstance(activity);
        this.find_views(activity);
        this.pID = pID;
        this.mChildMap = mChildMap;
    }

    /**
     * 初始化widget
     */
    private void find_views(Context activity) {

        this.activity = activity;
        try {
            // If opening the database throws, the error is only printed and db keeps whatever
            // value it had.
            db = x.getDb(DBDaoConfig.GetDaoConfig(this.activity));
        } catch (DbException e) {
            e.printStackTrace();
        }
        view = LayoutInflater.from(this.activity).inflate(R.layout.multi_view, null);
        mNewsContainer = view.findViewById(R.id.news_container);
        mWebContainer = view.findViewById(R.id.web_container);
        mSpinnerLayout = view.findViewById(R.id.spinner_layout);
        mSpinnerText = view.findViewById(R.id.tv_spinner);
        // Tapping the banner text opens the spinner's dropdown.
        mSpinnerText.setOnClickListener(v -> spinner_multi.performClick());
        init_spinner();
        find_views_ctx();
        find_views_web();
    }

    private void init_spinner() {
        spinner_multi = (Spinner) view.findViewById(R.id.spinner_multi);
        spinner_multi.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Switches to the picked child, loads its content and persists its name, so the
                // next AutoInit selects it again.
                mCurrentChild = mChildList.get(position);
                loadData();
                editor.putString(pID + "_multiaaa", mCurrentChild.name);
                editor.apply();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void loadData() {
        mSpinnerText.setText("您现在处于“" + mCurrentChild.name + "”子频道，点击切换。隐藏后刷新重现！");
        flashSpinner();
        // An empty link picks the native list. The child's numeric id becomes the channel ID as a
        // string (id 12 gives "12") before the inherited loader runs.
        if (TextUtils.isEmpty(mCurrentChild.link)) {
            mNewsContainer.setVisibility(View.VISIBLE);
            mWebContainer.setVisibility(View.GONE);
            mChannelID = mCurrentChild.id + "";
            if (pulllist != null) pulllist.setRefreshing(true);
            loadData(true);
        } else {
            mWebContainer.setVisibility(View.VISIBLE);
            mNewsContainer.setVisibility(View.GONE);
            // The cookie is set before loadUrl so the page request already carries it.
            CommonUtils.flushCookie(mCurrentChild.link, "zzjj-header", CommonUtils.GetExtraHttpRequestHeaderStr(""), activity);
            webView.loadUrl(mCurrentChild.link, CommonUtils.GetExtraHttpRequestHeader(mCurrentChild.link));
            // The list is hidden in this branch, so its refresh indicator is switched off.
            pulllist.setRefreshing(false);
        }

    }

    private void flashSpinner() {
        Log.i("xwx_flash1", new Date().toString());
        // Removing the pending fade first restarts the countdown. Calls at 0 s and 5 s give a
        // single fade at 13 s, not one at 8 s.
        flashHandler.removeCallbacks(flashRunnable);
        mSpinnerLayout.setAlpha(1);
        flashHandler.postDelayed(flashRunnable, 8000);
    }

    /**
     * 初始化列表widget
     */
    private void find_views_ctx() {

        pull_loading_tip = (TextView) view.findViewById(R.id.pull_loading_tip);

        pulllist = (SwipeRefreshLayout) view.findViewById(R.id.pulllist);
        pulllistview = (RecyclerView) view.findViewById(R.id.pulllistview);
        pulllist.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light, android.R.color.holo_orange_light,
                android.R.color.holo_green_light);
        pulllistview = (RecyclerView) view.findViewById(R.id.pulllistview);

        mLayoutManager = new LinearLayoutManager(activity);

        pulllistview.setLayoutManager(mLayoutManager);
        pulllistview.addItemDecoration(new RecycleViewDivider(activity,
                LinearLayoutManager.HORIZONTAL, 2, activity.getResources()
                .getColor(R.color.list_view_divider)));

        init_ctx();
    }

    @Override
    protected void init_ctx() {
        super.init_ctx();
        // A pull on the list clears viewMap, shows the banner again and reloads through the
        // inherited loadData(true).
        pulllist.setOnRefreshListener(() -> {
            viewMap.clear();
            flashSpinner();
            loadData(true);
        });
    }

    private void find_views_web() {
        webView = (ObservableWebView) view
                .findViewById(R.id.webView);
        mWebContainer.setColorSchemeResources(R.color.orange, R.color.blue, R.color.green);
        mWebContainer.setSize(SwipeRefreshLayout.LARGE);
        // Reports that the child can scroll up while the web page is scrolled down, so a pull
        // starts a refresh only at the top of the page.
        mWebContainer.setCanChildScrollUpCallback(new RefreshLayout.CanChildScrollUpCallback() {
            @Override
            public boolean canSwipeRefreshChildScrollUp() {
                return webView.getScrollY() > 0;
            }
        });
        mWebContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                flashSpinner();
                webView.reload();
                // 稍后取消刷新状态
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mWebContainer.setRefreshing(false);
                    }
                }, 5);
            }
        });
        RelativeLayout rl = (RelativeLayout) view
                .findViewById(R.id.webview_layout);
        // The cast means the Context given to the constructor must be an Activity.
        new BaseWebView((Activity) activity, rl, jsCallback);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    /**
     * Every callback has an empty body, so these page script calls have no effect in this view.
     */
    BaseWebView.JsApiCallback jsCallback = new BaseWebView.JsApiCallback() {

        @Override
        public void hideControlGroup(String hide) {

        }

        @Override
        public void getTitle(String title) {
        }

        @Override
        public void getBaseDataCallback(NewsWebViewSettingBean strC) {
        }

        @Override
        public void openComment(String id, String commentCount) {

        }

        @Override
        public void switchChannel(String channelid) {

        }
    };

    /**
     * Caches the row's title view, so recycled rows skip findViewById.
     */
    static class ViewHolder {
        TextView ask_title;
    }

    protected void initChilds() {
        mChildList = mChildMap.get(pID).childList;
        // Ascending by sort: values 3, 1, 2 become 1, 2, 3. The subtraction comparator relies on
        // sort values being close enough not to overflow, and children with equal sort values keep
        // their order because Collections.sort is stable.
        if (mChildList.size() > 0) Collections.sort(mChildList, (lhs, rhs) -> lhs.sort - rhs.sort);
    }

    @Override
    public void AutoInit() {
        initChilds();
        MultiSpinnerAdapter multiSpinnerAdapter = new MultiSpinnerAdapter();
        spinner_multi.setAdapter(multiSpinnerAdapter);
        if (pulllist != null) pulllist.setRefreshing(true);
        // If no name was saved, or none matches, getIndex gives 0, so the first child is the
        // default; an empty child list makes the get below throw.
        String aaa = sp.getString(pID + "_multiaaa", "");
        int position = getIndex(spinner_multi, aaa);
        spinner_multi.setSelection(position);
        Log.i("xwx,_multi", aaa + "|" + position);
        mCurrentChild = mChildList.get(position);
        loadData();
    }

    /**
     * Compares names case-insensitively and returns the first match, so duplicate names resolve to
     * the earliest child.
     */
    private int getIndex(Spinner myspinner, String myString) {
        for (int i = 0; i < myspinner.getCount(); i++) {
            NewsCartCls category = (NewsCartCls) myspinner
                    .getItemAtPosition(i);
            if (category.name.equalsIgnoreCase(myString)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Reads mChildList on every call, so it reflects the list set by initChilds.
     */
    private class MultiSpinnerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mChildList.size();
        }

        @Override
        public NewsCartCls getItem(int position) {
            return mChildList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when no recycled view is supplied; otherwise it reuses the
            // holder stored in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.list_item_sort, null);
                holder.ask_title = (TextView) convertView
                        .findViewById(R.id.ask_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            NewsCartCls item = getItem(position);
            holder.ask_title.setText(item.name);
            return convertView;
        }
    }
}
