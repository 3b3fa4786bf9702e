/*
 * Feeds a ListView with the entries of one question's detail page. Each PoliticsDetail carries a
 * flag saying whether it is a process log, a feedback banner or a reply. getView switches on that
 * flag, picks the matching layout and fills a shared ViewHolder type from the log or reply fields;
 * the banner row has nothing to fill. The list starts empty, setData replaces it and appendData
 * adds to it.
 */
package com.jalrimex.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.PoliticsDetail;
import com.jalrimex.activity.bean.PoliticsLog;
import com.jalrimex.activity.bean.PoliticsReply;

import java.util.ArrayList;
import java.util.List;

public class PoliticsDetailAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts as an empty list so that getCount works before setData, which then swaps in the
     * caller's list by reference.
     */
    private List<PoliticsDetail> list;


    public PoliticsDetailAdapter(Context mContext) {
        this.mContext = mContext;
        list = new ArrayList<PoliticsDetail>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public PoliticsDetail getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PoliticsDetail politicsDetail = getItem(position);
        ViewHolder holder;

        switch (politicsDetail.flag) {
            case LOG:
                PoliticsLog log = politicsDetail.log;

                // The convert view is reused only when its id equals this layout's resource id.
                // Otherwise a new log row is inflated and its holder is stored as the tag.
                if (convertView != null && convertView.getId() == R.layout.politics_detail_log_complete_layout) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.politics_detail_log_complete_layout, null);
                    holder = new ViewHolder();
                    holder.current_dept = (TextView) convertView.findViewById(R.id.current_dept);
                    holder.process_time = (TextView) convertView.findViewById(R.id.process_time);
                    holder.process_info = (TextView) convertView.findViewById(R.id.process_info);
                    holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                    convertView.setTag(holder);
                }

                // Log rows show the area, time, info text and state of the log entry.
                holder.current_dept.setText(log.a_area);
                holder.process_time.setText(log.time);
                holder.process_info.setText(log.info);
                holder.tv_status.setText(log.state);

                break;
            case BANNER:
                // The banner is a fixed layout: its holder holds no views, and nothing is bound to
                // it.
                if (convertView != null && convertView.getId() == R.layout.politics_detail_feedback_banner) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.politics_detail_feedback_banner, null);
                    holder = new ViewHolder();
                    convertView.setTag(holder);
                }

                break;
            case REPLY:
                PoliticsReply reply = politicsDetail.reply;
                if (convertView != null && convertView.getId() == R.layout.politics_detail_reply_layout) {
                    holder = (ViewHolder) convertView.getTag();
                } else {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.politics_detail_reply_layout, null);
                    holder = new ViewHolder();
                    holder.current_dept = (TextView) convertView.findViewById(R.id.current_dept);
                    holder.process_time = (TextView) convertView.findViewById(R.id.process_time);
                    // Reply rows put the feedback text view in the holder's process_info slot and
                    // show the username in current_dept.
                    holder.process_info = (TextView) convertView.findViewById(R.id.feedback_info);
                    convertView.setTag(holder);
                }

                holder.current_dept.setText(reply.username);
                holder.process_time.setText(reply.time);
                holder.process_info.setText(reply.content);
                break;
        }

        return convertView;
    }

    /**
     * Must not be null, since getCount calls size on it directly.
     */
    public void setData(List<PoliticsDetail> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    /**
     * Adds to the current list in place, which after setData is the caller's list.
     */
    public void appendData(List<PoliticsDetail> list) {
        this.list.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * One holder type serves all three row kinds, and each kind fills only the fields its layout
     * has.
     */
    static class ViewHolder {
        TextView next_dept;
        TextView current_dept;
        TextView process_time;
        TextView process_info;
        TextView tv_status;
    }
}
