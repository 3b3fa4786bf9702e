/*
 * Lists the agencies stored for one area, chosen by the area extra, and acts on a tap according to
 * select_forum_mode. In mode 0, the default when the extra is absent, the tapped agency's name and
 * id go back to the caller with RESULT_OK and the screen closes. In any other mode
 * PoliticsDeptAskAct is opened for that agency, and this screen stays open.
 */
package com.jalrimex.activity.politics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.jalrimex.activity.R;
import com.jalrimex.activity.adapter.PoliticsAgenciesAdapter;
import com.jalrimex.activity.bean.PoliticsAgencies;
import com.jalrimex.base.BaseActivity;
import com.jalrimex.base.DBDaoConfig;
import com.jalrimex.base.PoliticsTitle;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

public class SelectForumAgenciesActivity extends BaseActivity implements
		OnItemClickListener {
	private ListView mListView;
	private String area_id;
	private String area_name;
	private int forumMode;
	private PoliticsAgenciesAdapter adapter;
	private List<PoliticsAgencies> agencies_list = new ArrayList<PoliticsAgencies>();
	PoliticsTitle p_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sort_layout);

		Intent intent = getIntent();
		area_id = intent.getStringExtra("area");
		area_name = intent.getStringExtra("area_name");
		forumMode = intent.getIntExtra("select_forum_mode", 0);
		
		// Loading comes first because initview hands agencies_list to the adapter, and LoadData
		// replaces that list object.
		LoadData();
		initview();
	}

	private void initview() {
		p_title = new PoliticsTitle(SelectForumAgenciesActivity.this, area_name,
				1, 0);
		adapter = new PoliticsAgenciesAdapter(SelectForumAgenciesActivity.this);
		adapter.setData(agencies_list);
		mListView = (ListView) findViewById(R.id.pull_listview);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(this);
	}

	/**
	 * 从数据库中加载数据
	 */
	public void LoadData() {
		try {
			// Only rows whose area_id equals the area extra are read; on a DbException the list
			// stays empty.
			agencies_list = x.getDb(DBDaoConfig.GetDaoConfig(this)).selector(
					PoliticsAgencies.class).where("area_id", "=", area_id)
					.findAll();
		} catch (DbException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row id is cast to int and used as the index into agencies_list.
		PoliticsAgencies temp = agencies_list.get((int) id);
		if (forumMode == 0) {
			Intent intent = new Intent();
			intent.putExtra("result_name", temp.name);
			intent.putExtra("result_id", temp.id);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			Intent intent = new Intent(view.getContext(),
					PoliticsDeptAskAct.class);
			intent.putExtra("dept_id", temp.id);
			intent.putExtra("dept_name", temp.name);
			startActivity(intent);
			// The slide-in animation replaces the default transition for the newly started screen.
			super.overridePendingTransition(R.anim.common_in_from_right,
					R.anim.common_out_to_left);
		}

	}
}
