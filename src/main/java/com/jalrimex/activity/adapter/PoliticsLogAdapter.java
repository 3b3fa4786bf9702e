/*
 * Backs a list of PoliticsLog entries, drawing each row with one of three layouts (accept, forward
 * or complete) picked by the entry's status string. getItemViewType and getView must map statuses
 * the same way, because the list recycles a row only into a position of the same view type. Each
 * inflated row keeps its TextViews in a ViewHolder tag, so later binds skip findViewById. The list
 * starts empty and is swapped wholesale by setData, which does not notify the list; callers must
 * call notifyDataSetChanged afterwards.
 */
package com.jalrimex.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.PoliticsLog;

import java.util.ArrayList;
import java.util.List;

public class PoliticsLogAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * getCount reads this list with no null check, so setData must be given a non-null list.
     */
    private List<PoliticsLog> list;

    public PoliticsLogAdapter(Context context) {
        this.mContext = context;
        this.list = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PoliticsLog getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay tied to an entry after setData.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type per status layout, matching the three values getItemViewType returns (0, 1, 2).
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        String status = getItem(position).status;
        // Maps "2" to 1, "3" to 2 and everything else, including "1", to 0; for example a status
        // of "4" shares recycled rows with "1".
        return "2".equals(status) ? 1 : "3".equals(status) ? 2 : 0;
    }

    /**
     * A recycled convertView is only reused for the status it was built for (see getItemViewType).
     * Status "1" rows have no process_info in their holder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoliticsLog entity = getItem(position);
        ViewHolder holder;
        // A switch on a null String throws NullPointerException, so every entry needs a non-null
        // status.
        switch (entity.status) {
            case "1":
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.politics_detail_log_accept_layout, null);
                    holder = new ViewHolder();
                    holder.current_dept = (TextView) convertView.findViewById(R.id.current_dept);
                    holder.process_time = (TextView) convertView.findViewById(R.id.process_time);
                    convertView.setTag(holder);
                } else holder = (ViewHolder) convertView.getTag();
                // Joins area and name with a dash, e.g. area "A" and name "B" show as "A-B".
                holder.current_dept.setText(entity.a_area+"-"+entity.a_name);
                holder.process_time.setText(entity.time);
                break;
            case "2":
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.politics_detail_log_forward_layout, null);
                    holder = new ViewHolder();
                    holder.current_dept = (TextView) convertView.findViewById(R.id.current_dept);
                    holder.process_time = (TextView) convertView.findViewById(R.id.process_time);
                    holder.process_info = (TextView) convertView.findViewById(R.id.process_info);
                    convertView.setTag(holder);
                } else holder = (ViewHolder) convertView.getTag();
                // Puts the source and the next department into one sentence in current_dept, using
                // a_area/a_name for the source and next_a_area/next_a_name for the target.
                holder.current_dept.setText("该问题已由 "+entity.a_area+"-"+entity.a_name +" 转交至 "+entity.next_a_area+"-"+entity.next_a_name);
                holder.process_time.setText(entity.time);
                holder.process_info.setText(entity.info);
                break;
            case "3":
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.politics_detail_log_complete_layout, null);
                    holder = new ViewHolder();
                    holder.current_dept = (TextView) convertView.findViewById(R.id.current_dept);
                    holder.process_time = (TextView) convertView.findViewById(R.id.process_time);
                    holder.process_info = (TextView) convertView.findViewById(R.id.process_info);
                    convertView.setTag(holder);
                } else holder = (ViewHolder) convertView.getTag();
                holder.current_dept.setText(entity.a_area+"-"+entity.a_name);
                holder.process_time.setText(entity.time);
                holder.process_info.setText(entity.info);
                break;
            default:
                // No layout is inflated or bound for other statuses; the row is only logged and
                // convertView is returned as it was passed in.
                Log.e("xwx Log stats exception","entity status is "+entity.status);
        }
        return convertView;
    }

    public void setData(List<PoliticsLog> data) {
        // Keeps the caller's list reference, so later changes to that list show up once the
        // adapter is notified.
        list = data;
    }

    static class ViewHolder{
        TextView current_dept;
        TextView next_dept;
        TextView process_time;
        TextView process_info;
    }
}
