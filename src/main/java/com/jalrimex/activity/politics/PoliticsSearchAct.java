/*
 * Searches politics questions by keyword and shows the results in a paged, pull-to-refresh list
 * with a search bar as its header. Submitting a query stores it in filter and reloads from page 1.
 * Pulling down reloads and reaching the bottom loads the next page, but both do so only while
 * filter is non-empty. LoadData builds the URL from filter and page, and its success handler
 * replaces or appends the adapter items and advances page. Every request ends by clearing both the
 * refresh and loading indicators through FinishRefresh.
 */
package com.jalrimex.activity.politics;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrimex.activity.R;
import com.jalrimex.activity.adapter.PoliticsAdapter;
import com.jalrimex.activity.bean.PoliticsEntity;
import com.jalrimex.activity.bean.PoliticsEntityBean;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.utils.BaseActivityWithToolBar;
import com.jalrimex.layout.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PoliticsSearchAct extends BaseActivityWithToolBar
{
    private PoliticsAdapter mAdapter;
    private ListView pulllistview;
    private RefreshLayout pulllist;
    private TextView pull_loading_tip;
    private List<PoliticsEntity> mList;
    private View head;

    /**
     * The current search term. While it is empty, pull-to-refresh and load-more do nothing.
     */
    String filter = "";

    /**
     * The next page to request. A successful reload sets it to 1 and then increments it, so the
     * following load-more asks for page 2.
     */
    int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.politics_fragment);
        pull_loading_tip =  findViewById(R.id.pull_loading_tip);
        pulllist  = findViewById(R.id.pulllist);
        pulllistview  = findViewById(R.id.pulllistview);

        // The prompt stays visible until a search returns results.
        pull_loading_tip.setText("请输入待搜索问题");
        pull_loading_tip.setVisibility(View.VISIBLE);



        // The header must exist before Init adds it to the list.
        getHead();

        Init();
    }



    private void getHead() {
        head = getLayoutInflater().inflate(R.layout.news_list_search_bar, null);
        final SearchView mSearchView = (SearchView) head.findViewById(R.id.search_text);

        final TextView searchinfo = head.findViewById(R.id.search_info);

        SearchView.SearchAutoComplete mSearchAutoComplete =  mSearchView.findViewById(R.id.search_src_text);

        searchinfo.setText("搜索提问");
        // Expands the search field at once, and focuses it, so the user can type without tapping
        // first.
        mSearchView.setIconified(false);
        searchinfo.setVisibility(View.GONE);

        mSearchView.requestFocus();

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(final String text)
            {
                // Submitting sets the filter and reloads from page 1, showing the spinner until
                // FinishRefresh clears it.
                filter = text;
                LoadData(true);
                pulllist.setRefreshing(true);
                Log.i("xwx_search",text);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone never searches; only a submitted query does.
                return false;
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the field shows the hint label again. Tapping the header hides the label
                // and reopens the field.
                searchinfo.setVisibility(View.VISIBLE);
                return false;
            }
        });

        head.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchinfo.setVisibility(View.GONE);
                mSearchView.setIconified(false);
            }
        });
    }
    
    /**
     * 初始化
     */
    private void Init()
    {
        // The header takes list position 0, which the item click handler skips.
        pulllistview.addHeaderView(head);
        mAdapter = new PoliticsAdapter(this);
        pulllistview.setAdapter(mAdapter);

        pulllist.setColorSchemeResources(R.color.orange, R.color.blue,R.color.green);
        pulllist.setSize(SwipeRefreshLayout.LARGE);
        pulllist.setCanLoad(true);
        pulllist.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // 刷新
                if (!filter.equals("")) {
                    // Without a search term the spinner is turned off at once, because there is
                    // nothing to reload.
                    pulllist.setRefreshing(true);
                    LoadData(true);
                }else
                   pulllist.setRefreshing(false);
            }
        });
        pulllist.setOnLoadListener(new RefreshLayout.OnLoadListener()
        {
            @Override
            public void onLoad()
            {
                // 加载
                if (filter.equals(""))
                    return;
                LoadData(false);
            }
        });
        
        pulllistview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id)
            {
                Intent intent = new Intent(PoliticsSearchAct.this, PoliticsDetailAct.class);
                // len is the header count: position 0 is the search bar and is ignored, and
                // position 3 maps to adapter item 2.
                int len = 1;
                if (position == len - 1)
                    return;
                intent.putExtra("politics",mAdapter.getItem(position - len).getId());
                startActivity(intent);
            }
        });
    }

    private String firsturl() {
        // Pages are numbered from 1.
        return geturl(1);
    }
    private String nexturl(){
        return geturl(page);
    }

    private String geturl(int p)
    {
        String PageStr = "?p="+p;
        // The encoded filter becomes a path segment and the page a query parameter. For example,
        // filter a b and page 2 give POLITICS_SEARCH_URL plus /a%20b?p=2.
        String url = BaseUrl.POLITICS_SEARCH_URL + "/" + Uri.encode(filter) + PageStr;
        return url;
    }

    public void LoadData(final boolean reload)
    {
        String urlStr;
        if (reload)
            urlStr = firsturl();
        else
            urlStr = nexturl();
        Log.i("xwx_progress_url",urlStr);

        RequestParams params = CommonUtils.initRequestParam(urlStr);
        x.http().get(params, new Callback.CommonCallback<String>() {

            @Override
            public void onCancelled(Callback.CancelledException arg0) {
            }

            @Override
            public void onError(Throwable ex, boolean arg1) {
            }

            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the indicators are always reset. The
                // AsyncTask's onPostExecute runs on the main thread.
                new FinishRefresh().execute();
            }

            @Override
            public void onSuccess(String Json) {

                PoliticsEntityBean list = new PoliticsEntityBean();

                try{
                    list = new Gson().fromJson(Json,new TypeToken<PoliticsEntityBean>(){}.getType());
                }catch(Exception e)
                {Log.e("xwx",e.toString());}

                // A null bean or a missing problem list ends the handler without touching the
                // list, the tip or page.
                if (list == null || list.problem == null)
                    return;

                if (reload) {
                    mList = new ArrayList<PoliticsEntity>();
                    // A reload resets page to 1, so the increment below leaves it at 2 for the
                    // next load.
                    page = 1;
                }

                load_data(list,reload);

                // The "no results" tip appears only when the first page comes back empty. An empty
                // later page just hides the tip.
                if (list.problem.size() == 0&&page == 1) {
                    pull_loading_tip.setVisibility(View.VISIBLE);
                    pull_loading_tip.setText("没有搜索到问题");
                } else
                    pull_loading_tip.setVisibility(View.GONE);

                page++;
            }
        });
    }

    private void load_data(PoliticsEntityBean list,boolean reload)
    {
        if (reload) {
            // A reload replaces the adapter's items, and a load-more appends to them.
            mAdapter.SetData(list.problem);
        } else {
            mAdapter.AppendData(list.problem);
        }
    }

    /**
     * Its background step does nothing. It exists only so that onPostExecute can stop both the
     * refresh spinner and the load-more indicator.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPostExecute(Void result)
        {
            pulllist.setRefreshing(false);
            pulllist.setLoading(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }
}
