/*
 * Shows a paged list of questions from POLITICS_INDEX_URL, with a header that holds three tabs
 * opening other activities and a banner image. onCreateView inflates the layout once and caches
 * it, then calls Init and GetSeed. Init wires pull-to-refresh and load-more to LoadData, which
 * fetches page 1 or the current page, parses it with Gson, and replaces or appends the adapter
 * rows. The success and error paths record in showTip whether the tip should stay. FinishRefresh
 * then stops the indicators and applies that choice. GetSeed runs on its own and only stores the
 * seed lists.
 */
package com.jalrimex.activity.politics;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.jalrimex.activity.R;
import com.jalrimex.activity.adapter.PoliticsAdapter;
import com.jalrimex.activity.bean.PoliticsEntityBean;
import com.jalrimex.activity.bean.PoliticsSeedBean;
import com.jalrimex.base.BaseFragment;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.layout.RefreshLayout;

import java.lang.reflect.Type;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PoliticsFragmentPage extends BaseFragment {
	/**
	 * Inflated root kept across onCreateView calls, so the list, adapter and requests are set up
	 * only once per fragment instance.
	 */
	private View view;
	private RefreshLayout pulllist;
	private ListView pulllistview;
	private TextView pull_loading_tip;

	private PoliticsAdapter mAdapter;
	private View head;

	/**
	 * Next page number for load-more. A successful reload sets it back to 1, and each successful
	 * response raises it by one. From the start, the first load fetches /p/1 and leaves 2;
	 * load-more then fetches /p/2 and leaves 3.
	 */
	int page = 1;
	/**
	 * Set by the success and error paths and read by FinishRefresh, so the tip keeps its intended
	 * visibility after the indicators are reset.
	 */
	boolean showTip;

	RelativeLayout tabAsk;
	RelativeLayout tabProgress;
	RelativeLayout tabSearch;
	ImageView top_img;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Returning the cached view skips Init and GetSeed, so the header is not added a second
		// time and nothing is refetched.
		if (view != null)
			return view;
		view = inflater.inflate(R.layout.politics_fragment, container, false);
		pull_loading_tip = (TextView) view.findViewById(R.id.pull_loading_tip);
		pulllist = (RefreshLayout) view.findViewById(R.id.pulllist);
		pulllistview = (ListView) view.findViewById(R.id.pulllistview);
		getHead(inflater);

		Init();
		GetSeed();
		return view;
	}

	private void getHead(LayoutInflater inflater) {
		head = inflater.inflate(R.layout.politics_head, null);

		tabAsk = (RelativeLayout) head.findViewById(R.id.ask_tab_asking);
		tabProgress = (RelativeLayout) head.findViewById(R.id.ask_tab_progress);
		tabSearch = (RelativeLayout) head.findViewById(R.id.ask_tab_search);
		top_img = (ImageView) head.findViewById(R.id.top_img);

		tabAsk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, PoliticsQuestionAct.class));
			}
		});

		tabProgress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, PoliticsProgressAct.class));
			}
		});

		tabSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mActivity, PoliticsSearchAct.class));
			}
		});

		top_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	private void Init() {

		mAdapter = new PoliticsAdapter(mActivity);

		// The header is added before setAdapter, as older platform versions require. It stays
		// hidden until the first FinishRefresh, so the tabs do not appear over an empty, loading
		// list.
		pulllistview.addHeaderView(head);
		head.setVisibility(View.GONE);

		pulllistview.setAdapter(mAdapter);

		pulllist.setColorSchemeResources(R.color.orange, R.color.blue, R.color.green);
		pulllist.setSize(0);
		pull_loading_tip.setVisibility(View.VISIBLE);
		pull_loading_tip.setText("正在加载，请稍候...");
		pulllist.setCanLoad(true);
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

				Intent intent = new Intent(mActivity, PoliticsDetailAct.class);

				// position 0 is the header view
				if (position == 0)
					return;

				// List positions count the header, so position 3 maps to adapter item 2. That
				// item's id goes to PoliticsDetailAct under the key politics.
				intent.putExtra("politics", mAdapter.getItem(position - 1).getId());
				startActivity(intent);
			}
		});

		// The first load is a reload, so it fetches page 1 and replaces the adapter contents. The
		// spinner is switched on here because starting it in code does not fire the refresh
		// listener.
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
	 * Builds the page URL as a path segment; for example, page 3 gives POLITICS_INDEX_URL + /p/3.
	 */
	private String geturl(int i) {
		String url = BaseUrl.POLITICS_INDEX_URL + "/p/" + i;
		return url;
	}

	/**
	 * Fetches the seed and stores its areas, agencies and types through PoliticsSeedUtil. Failures
	 * are only logged and do not affect the list.
	 */
	private void GetSeed() {
		x.http().get(CommonUtils.initRequestParam(BaseUrl.POLITICS_SEED_URL), new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("xwx_politics_seed_error", "" + ex);
			}

			@Override
			public void onFinished() {

			}

			@Override
			public void onSuccess(String result) {
				try
				{
					Gson gson = new Gson();
					Type jsontype = new TypeToken<PoliticsSeedBean>() {
					}.getType();
					PoliticsSeedBean bean = new PoliticsSeedBean();

					bean = gson.fromJson(result, jsontype);
					// Each seed list is stored through its own PoliticsSeedUtil instance. If
					// fromJson returns null for an empty body, reading bean.area throws and the
					// catch below logs it.
					new PoliticsSeedUtil(mActivity).SetSeed(PoliticsSeedUtil.SEED_TYPE.area, bean.area);
					new PoliticsSeedUtil(mActivity).SetSeed(PoliticsSeedUtil.SEED_TYPE.agencies, bean.agencies);
					new PoliticsSeedUtil(mActivity).SetSeed(PoliticsSeedUtil.SEED_TYPE.type, bean.type);

				}
				catch (Exception e)
				{
					Log.e("xwx_GetSeed", e.toString());
				}
			}
		});
	}

	/**
	 * A reload requests page 1 and replaces the adapter contents; otherwise the current page is
	 * requested and its rows are appended. page changes only after a usable response, so a failed
	 * request asks for the same page next time.
	 */
	public void LoadData(final boolean reload){
		String url;
		if (reload)
			url = firsturl();
		else
			url = nexturl();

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
				// Covers an empty body, where fromJson returns null, and a response with no
				// problem list. In both cases the adapter and page are left untouched.
				if (bean == null || bean.problem == null) {
					showLoadError();
					return;
				}

				if (reload)
					page = 1;

				load_data(bean, reload);
				// Only an empty first page shows the no-results tip. An empty later page just
				// hides the tip, and page still advances.
				if (bean.problem.size() == 0 && page == 1) {
					pull_loading_tip.setVisibility(View.VISIBLE);
					pull_loading_tip.setText("没有搜索到提问，请重试");
					showTip = true;
				} else {
					pull_loading_tip.setVisibility(View.GONE);
					showTip = false;
				}

				page++;
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Log.e("xwx", "" + ex);
				showLoadError();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {
				// Runs after either success or error, so the indicators stop and the header
				// appears whatever the outcome.
				new FinishRefresh().execute();
			}
		});
	}

	private void showLoadError() {
		// Rows already shown stay; the tip covers the list only while it is empty.
		if (mAdapter.getCount() > 0)
			return;
		pull_loading_tip.setVisibility(View.VISIBLE);
		pull_loading_tip.setText("加载失败，请重试");
		showTip = true;
	}

	/**
	 * Its background step does nothing; onPostExecute then applies the reset on the main thread.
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
			head.setVisibility(View.VISIBLE);
			pull_loading_tip.setVisibility(showTip ? View.VISIBLE : View.GONE);
		}
	}

	private void load_data(PoliticsEntityBean bean, final boolean refresh) {
		if (refresh)
			mAdapter.SetData(bean.problem);
		else
			mAdapter.AppendData(bean.problem);

		// Load-more responses also rebind the banner. A missing or empty banner keeps whatever
		// image top_img already shows.
		if (bean.banner != null && !bean.banner.equals("")) {
			ImageOptions imageOptions = new ImageOptions.Builder().setLoadingDrawableId(R.drawable.default_loading_big_pic)
					.setFailureDrawableId(R.drawable.default_loading_big_pic).build();
			x.image().bind(top_img, bean.banner, imageOptions);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Start and end use the same page name so the analytics library can pair them and time the
		// visit.
		MobclickAgent.onPageStart("PoliticsFragment");
	}


	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PoliticsFragment");
	}

}
