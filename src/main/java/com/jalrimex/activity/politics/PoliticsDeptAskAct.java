/*
 * Shows a paged, pull-to-refresh list of the questions sent to one department, whose id comes from
 * the launching intent. onCreate checks the id and binds the views, then Init wires the refresh,
 * load-more and item-click listeners and starts the first load. LoadData fetches one page over
 * HTTP, parses it with Gson and either replaces or appends the adapter's items. The page field is
 * shared between loads: a successful reload sets it to 1, and each parsed response with a problem
 * list increments it, so the next load-more asks for the following page. Every request ends with
 * FinishRefresh clearing both the refresh and the load-more indicators.
 */
package com.jalrimex.activity.politics;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import org.xutils.x;

public class PoliticsDeptAskAct extends BaseActivityWithToolBar {

    private RefreshLayout pulllist;
    private ListView pulllistview;
    private TextView pull_loading_tip;
    private PoliticsAdapter mAdapter;
    /**
     * Page number used by the next load-more; it starts at 0, becomes 1 on a successful reload,
     * and is incremented after each handled response.
     */
    int page = 0;
    String dept_id,dept_name;
    private List<PoliticsEntity> mList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.politics_fragment);
        getIntent();
        dept_id = getIntent().getStringExtra("dept_id");
        dept_name = getIntent().getStringExtra("dept_name");
        // Without a department id there is nothing to query, so the screen shows an error toast
        // and closes without setting up any views.
        if (dept_id != null) {
            pull_loading_tip = (TextView) findViewById(R.id.pull_loading_tip);
            pulllist = (RefreshLayout) findViewById(R.id.pulllist);
            pulllistview = (ListView) findViewById(R.id.pulllistview);
            // The tip doubles as the list's empty view, so while the adapter is empty it shows
            // either the loading text or the no-questions text.
            pulllistview.setEmptyView(pull_loading_tip);
            Init();
        } else {
            Toast.makeText(this, "参数错误", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    private void Init() {
        mAdapter = new PoliticsAdapter(this);
        pulllistview.setAdapter(mAdapter);
        pulllist.setColorSchemeResources(R.color.orange, R.color.blue, R.color.green);
        pulllist.setSize(0);
        // Enables the load-more callback, which calls LoadData(false).
        pulllist.setCanLoad(true);
        pull_loading_tip.setText("正在加载，请稍候...");
        pulllist.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                pulllist.setRefreshing(true);
                LoadData(true);
            }
        });
        pulllist.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                LoadData(false);
            }
        });
        pulllistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent mIntent = new Intent(PoliticsDeptAskAct.this, PoliticsDetailAct.class);
                // The detail screen reads this extra under the key "politics" as the id of the
                // question to fetch.
                mIntent.putExtra("politics", mAdapter.getItem(i).getId());
                startActivity(mIntent);
            }
        });
        // The first load requests page 1; the indicator is turned on here and turned off by
        // FinishRefresh once the request ends.
        LoadData(true);
        pulllist.setRefreshing(true);
    }

    /**
     * A reload always requests page 1, whatever the page field holds.
     */
    private String firsturl() {
        return geturl(1);
    }

    /**
     * Load-more uses the page field, which the previous successful response has already advanced.
     */
    private String nexturl() {
        return geturl(page);
    }

    /**
     * For dept_id "12" and page 3 this yields the index URL followed by "?aid=12&p=3"; neither
     * value is URL-encoded.
     */
    private String geturl(int page) {
        String p = "&p=" + page;
        String aid = "?aid=" + dept_id;
        String url = BaseUrl.POLITICS_INDEX_URL + aid + p;
        return url;
    }

    public void LoadData(final boolean reload) {
        String url;
        if (reload) {
            url = firsturl();
        } else {
            url = nexturl();
        }
        Log.i("xwx_progress_url", url);
        x.http().get(CommonUtils.initRequestParam(url), new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                PoliticsEntityBean mData = new PoliticsEntityBean();
                try {
                    Gson gson = new Gson();
                    mData = gson.fromJson(s, new TypeToken<PoliticsEntityBean>() {
                    }.getType());
                } catch (Exception E) {
                    Log.e("xwx", E.toString());
                    return;
                }
                // A response that fails to parse or has no problem list leaves the items and the
                // page unchanged, so the next load-more asks for the same page again.
                if (mData == null || mData.problem == null) {
                    return;
                }

                // The reset happens only after a usable response, so a failed refresh keeps the
                // old items and page number.
                if (reload) {
                    mList = new ArrayList<PoliticsEntity>();
                    page = 1;
                }
                load_data(mData, reload);
                // After a reload page is 1 at this point, so an empty first page shows the
                // no-questions message, while an empty later page just hides the tip.
                if (mData.problem.size() == 0 && page == 1) {
                    pull_loading_tip.setVisibility(View.VISIBLE);
                    pull_loading_tip.setText("该部门未收到问题");
                } else {
                    pull_loading_tip.setVisibility(View.GONE);
                }
                // For example, after a reload page goes from 1 to 2, so the next load-more sends
                // p=2.
                page++;
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.e("xwx_politicsaskload", "" + throwable);
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            // Runs after success, error or cancel, so the indicators are cleared even when a
            // request fails.
            @Override
            public void onFinished() {
                new FinishRefresh().execute();
            }
        });

    }

    /**
     * A reload replaces the adapter's items with the new page; load-more appends them.
     */
    private void load_data(PoliticsEntityBean jo, boolean r) {
        if (r) {
            mAdapter.SetData(jo.problem);
        } else {
            mAdapter.AppendData(jo.problem);
        }
    }

    /**
     * The background step does nothing; the task exists so that onPostExecute resets both
     * indicators on the main thread.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPostExecute(Void result) {
            pulllist.setRefreshing(false);
            pulllist.setLoading(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }
    }
}
