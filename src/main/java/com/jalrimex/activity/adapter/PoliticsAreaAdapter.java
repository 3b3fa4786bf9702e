package com.jalrimex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.PoliticsArea;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the areas (departments) to choose from, one text row per name.
 */
public class PoliticsAreaAdapter extends BaseAdapter {
    private Context mContext;
    private List<PoliticsArea> list;

    public PoliticsAreaAdapter(Context context) {
        this.mContext = context;
        this.list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return (list == null ? 0 : list.size());
    }

    @Override
    public PoliticsArea getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_sort, null);
        }
        PoliticsArea pt = getItem(position);
        TextView title_view = (TextView) convertView.findViewById(R.id.ask_title);
        title_view.setText(pt.name);
        return convertView;
    }

    public void setData(List<PoliticsArea> data) {
        this.list = data;
    }
}
