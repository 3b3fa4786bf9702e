/*
 * Shows a grid of app entries read from the local xUtils database, ordered by the orders column,
 * and falls back to two built-in entries when the query fails or finds nothing. Each grid item is
 * an applybean that inflates and caches its own view once, so the adapter hands back that view and
 * ignores convertView. A tap branches on the entry's app_type: 0 opens a web view, 1 starts
 * QrcodeMainActivity and 2 starts BaoliaoActivity. The root view is built once and kept, while the
 * data is reloaded on every onCreateView.
 */
package com.jalrimex.activity.apply;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.jalrimex.activity.R;
import com.jalrimex.activity.apply.bean.applyData;
import com.jalrimex.activity.apply.qrcode.QrcodeMainActivity;
import com.jalrimex.activity.webview.OpenWebView;
import com.jalrimex.base.BaseFragment;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.DBDaoConfig;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ApplyFragmentPage extends BaseFragment {
	private List<applybean> mData = new ArrayList<applybean>();
	private GridView gridView;
	private MyAdapter adapter;
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Inflation, adapter, click listener and image options are set up only on the first call;
		// later calls reuse the kept view and skip to reloading data.
		if (view == null) {
			view = inflater.inflate( R.layout.apply_fragment, container, false);
			adapter = new MyAdapter();
			gridView = (GridView) view.findViewById(R.id.apply_gridview);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The position indexes mData directly, which is the same list the adapter
					// draws from.
					applyData d = mData.get(position).data;
					// An app_type other than 0, 1 or 2 matches no branch, so the tap does nothing.
					if (d.app_type == 0) {
						OpenWebView.open(mActivity, d.web_type, d.reurl, d.name);
					} else if (d.app_type == 1) {
						Intent intent = new Intent();
						intent.setClass(mActivity, QrcodeMainActivity.class);
						mActivity.startActivity(intent);
					} else if (d.app_type == 2) {
						Intent intent = new Intent();
						intent.setClass(mActivity, BaoliaoActivity.class);
						mActivity.startActivity(intent);
					}
				}
			});
			// Loading and failure both show the touming drawable. The options are built before any
			// cell is drawn, and applybean.getView reads them.
			imageOptions = new ImageOptions.Builder()
					.setLoadingDrawableId(R.drawable.touming)
					.setFailureDrawableId(R.drawable.touming)
					.build();
		}
		new ServerApply(mActivity);
		setStatusBarDarkMode(true, mActivity);
		// The data is reloaded first and then the adapter is notified, so the grid redraws from
		// the new mData.
		init_data();
		adapter.notifyDataSetChanged();
		return view;
	}
	private void init_data(){
		List<applyData> datas = new ArrayList<applyData>();
		try {
			// If a DbException is caught, datas stays the empty list made above, which leads to
			// the defaults below.
			datas = x.getDb(DBDaoConfig.GetDaoConfig(mActivity)).selector(applyData.class).orderBy("orders").findAll();
		} catch (DbException e) {
			e.printStackTrace();
		}
		if(null == datas) datas = new ArrayList<applyData>();
		// An empty table gives the two built-in entries rather than an empty grid.
		if(datas.size() == 0){
			datas = load_default_apply();
		}
		// New applybean objects are created on every reload, so each cached cell view is dropped
		// and inflated again.
		mData.clear();
		for(applyData ad : datas){
			applybean ab = new applybean();
			ab.data = ad;
			mData.add(ab);
		}
	}
	/**
	 * Builds two entries with ids "1" and "2", sort values "1" and "2", and icons under
	 * BaseUrl.HOST; init() is called on each before it is added.
	 */
	private List<applyData> load_default_apply(){
		List<applyData> list = new ArrayList<applyData>();
		applyData d1 = new applyData();
		d1.id = "1";
		d1.type = "1";
		d1.name = "二维码";
		d1.icon = BaseUrl.HOST+"upload/php/2015-06-23/5588db5e47c26.png";
		d1.waptype = "0";
		d1.waptype = "1";
		d1.reurl = "";
		d1.sort = "1";
		d1.init();
		list.add(d1);

		applyData d2 = new applyData();
		d2.id = "2";
		d2.type = "2";
		d2.name = "爆料";
		d2.icon = BaseUrl.HOST+"upload/php/2015-06-23/5588db585c353.png";
		d2.waptype = "0";
		d2.waptype = "2";
		d2.reurl = "";
		d2.sort = "2";
		d2.init();
		list.add(d2);
		return list;
	}

	/**
	 * 用来测试
	 */
	private void test() {
		applyData ad = new applyData();
		ad.id = "1";
		ad.type = "1";
		ad.name = "二维码";
		ad.icon = "http://app.media-host.example/upload/php/2015-06-23/5588db5e47c26.png";
		ad.waptype = "0";
		ad.waptype = "1";
		ad.reurl = "http://vs.redirect-host.example/repurl/update.html";
		// All 30 beans share the same applyData instance.
		for(int i=0;i<30;i++) {
			applybean ab = new applybean();
			ab.data = ad;
			mData.add(ab);
		}
	}

	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			applybean co = mData.get(position);
			// Each bean returns the view it cached, so a cell keeps the same view however the grid
			// scrolls.
			return co.getView();
		}
	}
	ImageOptions imageOptions;
	@Override
	public void onResume() {
		super.onResume();
		// Marks the start of this page for analytics; onPause marks its end under the same name.
		MobclickAgent.onPageStart("ApplyFragment"); //统计页面
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ApplyFragment");
	}
	class applybean{
		public applyData data;
		public View view = null;
		public View getView(){
			// The view is inflated and bound only once per bean; later calls return it unchanged.
			if(null != view) return view;
			view = LayoutInflater.from(mActivity).inflate(R.layout.apply_items, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			TextView label = (TextView) this.view.findViewById(R.id.label);
			label.setText(data.name);
			// Loads the icon URL into the image view using the fragment's imageOptions.
			x.image().bind(imageView, data.icon, imageOptions);
			return view;
		}
	}
}
