/*
 * Lists every PoliticsArea row as the department picker and leads to SelectForumAgenciesActivity
 * for the chosen one. In mode 0 a placeholder meaning an unknown department, with id 0, is put
 * first, and choosing it returns at once. Any other choice opens the agency list for result 4001
 * with the same mode. When that list reports RESULT_OK, its intent is passed back unchanged, so
 * the caller gets the agency's result_id and result_name.
 */
package com.jalrimex.activity.politics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.jalrimex.activity.R;
import com.jalrimex.activity.adapter.PoliticsAreaAdapter;
import com.jalrimex.activity.bean.PoliticsArea;
import com.jalrimex.base.BaseActivity;
import com.jalrimex.base.DBDaoConfig;
import com.jalrimex.base.PoliticsTitle;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

public class SelectForumDeptActivity extends BaseActivity implements
		OnItemClickListener {
	private ListView mListView;
	private PoliticsAreaAdapter adapter;
	private List<PoliticsArea> area_list = new ArrayList<PoliticsArea>();
	PoliticsTitle p_title;
	Integer forumMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sort_layout);
		Intent intent = getIntent();
		forumMode = getIntent().getIntExtra("select_forum_mode", 0);

		LoadData();
		initview();
	}

	private void initview() {
		p_title = new PoliticsTitle(SelectForumDeptActivity.this, "部门",
				1, 0);
		adapter = new PoliticsAreaAdapter(SelectForumDeptActivity.this);
		adapter.setData(area_list);
		mListView = (ListView) findViewById(R.id.pull_listview);
		mListView.setAdapter(adapter);

		mListView.setOnItemClickListener(this);
	}

	/**
	 * 从数据库中加载数据
	 */
	public void LoadData() {
		try {
			area_list = x.getDb(DBDaoConfig.GetDaoConfig(this)).findAll(
					PoliticsArea.class);
			// The placeholder is added only after findAll succeeds, so a failed query leaves the
			// list empty with no placeholder.
			if (forumMode == 0) {
				PoliticsArea temp = new PoliticsArea();
				temp.id = "0";
				temp.name = "不清楚具体部门";
				area_list.add(0, temp);
			}
		} catch (DbException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(view.getContext(),
				SelectForumAgenciesActivity.class);
		PoliticsArea temp = area_list.get((int) id);
		// Any row whose id is 0, not just the placeholder, returns directly instead of opening the
		// agency list.
		if (temp.id.equals("0")) {
			Intent intent1 = new Intent();
			intent1.putExtra("result_name", temp.name);
			intent1.putExtra("result_id", temp.id);
			setResult(RESULT_OK, intent1);
			finish();
		} else {
			intent.putExtra("area", temp.id);
			intent.putExtra("area_name", temp.name);
			intent.putExtra("select_forum_mode",
					forumMode);
			startActivityForResult(intent, 4001);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other results, such as backing out of the agency screen, keep this screen open for
		// another choice.
		if (requestCode == 4001
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
