/*
 * Shows news search results for the keyword passed in the starting intent, and lets the user run
 * new searches from the toolbar. The list is built in onCreate but is only placed into the layout
 * on the first pre-draw pass, once the container's size is known. A submitted query goes through
 * Reload, which records an analytics event and then asks the same list view to fetch again with
 * the new keyword.
 */
package com.jalrimex.activity.news;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import com.umeng.analytics.MobclickAgent;
import com.jalrimex.activity.R;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.utils.BaseActivityWithToolBar;

import java.util.HashMap;
import java.util.Map;

public class SearchResultListActivity extends BaseActivityWithToolBar {
    public static final String FILTER   = "filter";
    public static final String EXTRA_TITLE = "news_list_name";
    private OtherListView view;
    /**
     * Search keyword from the intent's FILTER extra; it is passed to the list view when that view
     * is created.
     */
    private String filter = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_news_list);
        final LinearLayout content = (LinearLayout) findViewById(R.id.content);
        filter = getIntent().getStringExtra(FILTER);

        view = new OtherListView(this, BaseUrl.NEWS_LIST_BY_CHANNEL, NewsListView.NEWS_TYPE.SEARCH_NEWS,filter);

        // Add the list view once the container has been measured
        final boolean[] hasMeasured = {false};
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!hasMeasured[0] ) {
                    hasMeasured[0] = true;
                    int height = content.getMeasuredHeight();
                    int width = content.getMeasuredWidth();
                    // Sizes the list to the container's measured pixels, so the list fills exactly
                    // the space the layout gave it.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
                    content.addView(view.view, layoutParams);
                    view.AutoInit();
                }
                // Returning true lets the current frame draw; false would cancel it.
                return true;
            }
        });
    }
    /**
     * Called with each submitted query; it logs the keyword under the FILTER key as an analytics
     * event, then reloads the list from the same channel URL using the new keyword.
     */
    public void  Reload(String key){
        Map<String, Object> values = new HashMap<>();
        values.put(FILTER, key);
        MobclickAgent.onEventObject(this, "zzjj_android_search", values);
        view.Reload(BaseUrl.NEWS_LIST_BY_CHANNEL, key);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_search, menu);
        MenuItem menuItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = null;
        if (menuItem != null) {
            searchView = (SearchView) menuItem.getActionView();
        }
        if (searchView != null) {
            // Links the search widget to this activity's searchable configuration through the
            // system SearchManager.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            final SearchView finalSearchView = searchView;
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    Log.i("xwxonQueryTextSubmit",s);
                    Reload(s);
                    // Taking focus off the search field closes the soft keyboard so the reloaded
                    // results can be seen.
                    finalSearchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Returning false leaves typing to the widget's default handling; only submit
                    // triggers a search.
                    return false;
                }
            });
            // Opens the search box expanded instead of as an icon, so the user can type straight
            // away.
            searchView.setIconified(false);
        }
        return super.onCreateOptionsMenu(menu);
    }
}
