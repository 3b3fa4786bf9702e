/*
 * Wraps a web view in a pull-to-refresh layout so it can be used as a NewsListView page that shows
 * one URL. The constructor stores the context and URL, inflates and wires the views, and then sets
 * the refresh listener. The page does not load until AutoInit is called. A pull-to-refresh reloads
 * the web view and clears the spinner after a short delay.
 */
package com.jalrimex.activity.news;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.tencent.smtt.sdk.WebView;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.NewsWebViewSettingBean;
import com.jalrimex.activity.webview.BaseWebView;
import com.jalrimex.base.BaseDataConfig;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.layout.RefreshLayout;

public class WebViewListView extends NewsListView {
    private RefreshLayout swipeLayout;
    private WebView webView;
    private BaseWebView baseWebView;
    private RelativeLayout rootlayout;
    BaseWebView.JsApiCallback jsCallback = new BaseWebView.JsApiCallback() {
        @Override
        public void getBaseDataCallback(NewsWebViewSettingBean state) {

        }

        @Override
        public void getTitle(String title) {

        }

        @Override
        public void switchChannel(String id) {

        }

        @Override
        public void openComment(String h5commenturl, String commenttitle) {

        }

        @Override
        public void hideControlGroup(String type) {

        }
    };
    private BaseDataConfig baseDataConfig;

    /**
     * The context must be an Activity, because find_views casts it to one for BaseWebView.
     * find_views has to run before init, since init uses the swipe layout that find_views sets.
     */
    public WebViewListView(Context context ,String baseurl ) {
        super();
        baseDataConfig = BaseDataConfig.getInstance(context);
        this.activity = context;
        this.baseurl = baseurl;
        find_views();
        init(context, baseurl);
    }

    private void find_views(){
        view = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.web_view_activity, null);

        webView = (WebView)view.findViewById(R.id.webView);
        swipeLayout = (RefreshLayout) view.findViewById(R.id.swipe_container);

        swipeLayout.setColorSchemeResources(R.color.orange, R.color.blue, R.color.green);
        swipeLayout.setSize(SwipeRefreshLayout.LARGE);
        // Pull-to-refresh starts only when the web page is at its top (scrollY 0). Otherwise a
        // downward drag scrolls the page instead of refreshing it.
        swipeLayout.setCanChildScrollUpCallback(new RefreshLayout.CanChildScrollUpCallback() {
            @Override
            public boolean canSwipeRefreshChildScrollUp() {
                return webView.getScrollY() > 0 ;
            }
        });
        rootlayout = (RelativeLayout)view.findViewById(R.id.webview_layout);
        baseWebView = new BaseWebView((Activity)activity,rootlayout,jsCallback);

        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

    }


    private void init(Context context, String url) {

        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.reload();
                // The spinner is hidden 5 ms after reload is requested, whether or not the page
                // has finished loading.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(false);
                    }
                }, 5);
            }
        });
    }
    /**
     * Starts the first load of baseurl, adding the extra request headers that CommonUtils builds
     * for that URL.
     */
    @Override
    public void AutoInit(){
        webView.loadUrl(baseurl, CommonUtils.GetExtraHttpRequestHeader(baseurl));
    }

}
