/*
 * Shows every PoliticsType row stored in the local database as a list and hands the tapped entry
 * back to the calling screen. The intent extra intent_name decides both the toolbar title and
 * which result code goes back to PoliticsQuestionAct. Picking an item returns its id and name and
 * closes the screen.
 */
package com.jalrimex.activity.politics;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.jalrimex.activity.R;
import com.jalrimex.activity.adapter.PoliticsSortAdapter;
import com.jalrimex.activity.bean.PoliticsType;
import com.jalrimex.base.DBDaoConfig;
import com.jalrimex.base.utils.BaseActivityWithToolBar;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * 显示一级分类，如领域，类别
 */
public class PoliticsSortAct extends BaseActivityWithToolBar implements OnItemClickListener
{
    private ListView mListView;
    private PoliticsSortAdapter adapter;
    private List<PoliticsType> type_list = new ArrayList<PoliticsType>();
    String mType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sort_layout);
        mType = getIntent().getStringExtra("intent_name");

        // LoadData must run before initview: it replaces type_list with a new list object, and the
        // adapter only ever sees the list it is given in initview.
        LoadData();
        initview();
        initToolbar();
    }

    //初始化控件
    private void initview()
    {
        adapter = new PoliticsSortAdapter(this);
        adapter.setData(type_list);
        mListView = (ListView) findViewById(R.id.pull_listview);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(this);
    }

    private void initToolbar()
    {
        String title = "";
        // Any value other than domains or types leaves the title empty.
        if(mType.equals("domains"))
            title = "领域";
        else if(mType.equals("types"))
            title = "类别";

        toolbar.setTitle(title);
    }

    /**
     * 从数据库中加载数据
      */
    public void LoadData()
    {
        try
        {
            // On a DbException type_list keeps its initial empty list, so the screen shows
            // nothing.
            type_list = x.getDb(DBDaoConfig.GetDaoConfig(this)).selector(PoliticsType.class).findAll();
        } catch (DbException ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent();
        // The row id, cast to int, is the index into type_list, rather than the position.
        PoliticsType type =  type_list.get((int) id);
        intent.putExtra("result_id",type.id);
        intent.putExtra("result_name",type.name);
        // RESULT_TYPE is sent for "types" and RESULT_DOMAIN for everything else, including "domains".
        if(mType.equals("types"))
            setResult(PoliticsQuestionAct.RESULT_TYPE, intent);
        else
            setResult(PoliticsQuestionAct.RESULT_DOMAIN, intent);

        finish();
    }
}
