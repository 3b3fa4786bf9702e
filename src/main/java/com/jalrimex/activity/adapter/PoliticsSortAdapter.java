/*
 * Supplies one row per PoliticsType, each row being the list_item_sort layout with the type's name
 * in its ask_title text. The list starts empty and setData replaces it without notifying the list.
 */
package com.jalrimex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.PoliticsType;

import java.util.ArrayList;
import java.util.List;

public class PoliticsSortAdapter extends BaseAdapter {
    private Context mContext;
    private List<PoliticsType> list;

    public PoliticsSortAdapter(Context context) {
        this.mContext = context;
        this.list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so setData(null) leaves zero rows instead of throwing.
        return (list == null ? 0 : list.size());
    }

    @Override
    public PoliticsType getItem(int position) {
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
        PoliticsType pt = getItem(position);
        // There is no holder, so the title view is looked up again every time a row is bound or
        // recycled.
        TextView title_view = (TextView) convertView.findViewById(R.id.ask_title);
        title_view.setText(pt.name);
        return convertView;
    }

    public void setData(List<PoliticsType> data) {
        this.list = data;
    }
}
