/*
 * Lists the current user's submitted questions with the same layout and adapter as the list
 * fragment, but without a header. Each request sends the push token, device_type=1, the user id
 * and the page number as query parameters. LoadData replaces or appends rows and advances page,
 * and FinishRefresh then stops the indicators. The tip doubles as the ListView's empty view, so it
 * shows whenever no rows are listed.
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

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrimex.activity.R;
import com.jalrimex.activity.adapter.PoliticsAdapter;
import com.jalrimex.activity.bean.PoliticsEntityBean;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.activity.user.base.UserInfoDataBean;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.push.PushTokenManager;
import com.jalrimex.base.utils.BaseActivityWithToolBar;
import com.jalrimex.layout.RefreshLayout;

import java.lang.reflect.Type;

import org.xutils.common.Callback;
import org.xutils.x;

public class PoliticsProgressAct extends BaseActivityWithToolBar {
    private RefreshLayout pulllist;
    private ListView pulllistview;
    /**
     * Push token sent as push_id in every list request; it is read once in onCreate.
     */
    String device_token;
    private TextView pull_loading_tip;

    private PoliticsAdapter mAdapter;

    /**
     * Starts at 0 but is first used after a reload. A successful reload sets it to 1 and then
     * increments it to 2, so the first load-more asks for p=2.
     */
    int page = 0;

    UserInfoDataBean userInfoDataBean ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.politics_fragment);
        pull_loading_tip = (TextView)findViewById(R.id.pull_loading_tip);
        pulllist = (RefreshLayout)findViewById(R.id.pulllist);
        pulllistview = (ListView)findViewById(R.id.pulllistview);
        // As the empty view, the tip is shown by the ListView whenever the adapter has no rows;
        // LoadData only changes its text and visibility.
        pulllistview.setEmptyView(pull_loading_tip);
        // getInfo must return a user, since its id is read right below and inside every URL.
        userInfoDataBean =  new UserInfo(this).getInfo();
        device_token = PushTokenManager.getInstance().getDeviceToken(this);
        Log.i("xwx_progress", String.valueOf(userInfoDataBean.id));
        Init();
    }

    private void Init() {
        mAdapter = new PoliticsAdapter(this);
        pulllistview.setAdapter(mAdapter);

        pulllist.setColorSchemeResources(R.color.orange, R.color.blue, R.color.green);
        pulllist.setSize(0);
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
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(PoliticsProgressAct.this,PoliticsDetailAct.class);

                // No header is added on this screen, so the list position equals the adapter
                // index.
                intent.putExtra("politics", mAdapter.getItem(position).getId());
                startActivity(intent);
            }
        });

        LoadData(true);
        pulllist.setRefreshing(true);
    }

    private String firsturl() {
        return geturl(1);
    }

    private String nexturl() {
        return geturl(page);
    }

    /**
     * For example, page 2 gives the base URL + ?push_id=<token>&device_type=1&uid=<id>&p=2.
     */
    private String geturl(int i) {
        String url = BaseUrl.POLITICS_INDEX_URL ;
        url = url + "?push_id=" + device_token + "&device_type=1&uid=" + userInfoDataBean.id;
        url = url + "&p=" + i;

        return url;
    }

    public void LoadData(final boolean reload){
        String url;
        if (reload)
            url = firsturl();
        else
            url = nexturl();

        Log.i("xwx_progress_url" , url);

        x.http().get(CommonUtils.initRequestParam(url), new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                PoliticsEntityBean bean = new PoliticsEntityBean();

                try
                {
                    Gson gson = new Gson();
                    Type jsontype = new TypeToken<PoliticsEntityBean>() {
                    }.getType();

                    bean = gson.fromJson(result, jsontype);
                }
                catch (Exception e)
                {
                    Log.e("xwx", e.toString());
                }

                // A null parse result is dropped here without touching the tip, so the loading
                // text remains while the list is empty.
                if (bean == null || bean.problem == null)
                    return;

                if (reload)
                    page = 1;

                load_data(bean, reload);
                // page is 1 only right after a reload, so the nothing-submitted message appears
                // only for an empty first page.
                if (bean.problem.size() == 0 && page == 1) {
                    pull_loading_tip.setVisibility(View.VISIBLE);
                    pull_loading_tip.setText("您尚未提交问题");
                } else
                    pull_loading_tip.setVisibility(View.GONE);

                page++;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // An error changes the tip only when nothing is listed. Rows already shown stay,
                // and page is not advanced.
                if (mAdapter.getCount() == 0) {
                    pull_loading_tip.setVisibility(View.VISIBLE);
                    pull_loading_tip.setText("加载失败，请下拉刷新重试");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                new FinishRefresh().execute();
            }
        });
    }

    private void load_data(PoliticsEntityBean bean, final boolean refresh) {
        if (refresh)
            mAdapter.SetData(bean.problem);
        else
            mAdapter.AppendData(bean.problem);
    }

    /**
     * Only stops both indicators; the tip is handled by LoadData and the ListView's empty view.
     */
    private class FinishRefresh extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            pulllist.setRefreshing(false);
            pulllist.setLoading(false);
        }
    }
}
