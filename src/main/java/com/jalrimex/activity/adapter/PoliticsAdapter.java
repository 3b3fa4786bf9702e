/*
 * Feeds a ListView with question entries, one row per PoliticsEntity. The list starts unset, so
 * getCount reports zero until SetData supplies one, and AppendData then adds to that same list.
 * getView reuses row views through a ViewHolder kept in the view's tag. It fills each row with
 * title, category, time, state, answering agency and reply count.
 */
package com.jalrimex.activity.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.PoliticsEntity;

import java.util.List;

public class PoliticsAdapter extends BaseAdapter{
    Activity activity;
    LayoutInflater inflater;
    /**
     * Null until SetData is called; shared by reference with the caller.
     */
    List<PoliticsEntity> politicsList;

    public PoliticsAdapter(Activity context){
        this.activity=context;
        inflater=LayoutInflater.from(activity);
    }

    /**
     * 设置数据
     * @param list
     */
    public void SetData(List<PoliticsEntity> list){
        politicsList=list;
        notifyDataSetChanged();
    }

    /**
     * 追加数据
     * @param list
     */
    public void AppendData(List<PoliticsEntity> list){
        // SetData must have supplied a non-null list first.
        politicsList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return politicsList==null ? 0 : politicsList.size();
    }

    @Override
    public PoliticsEntity getItem(int arg0) {
        // Returns null for a missing or empty list or a negative index. An index past the end
        // still reaches get and throws.
        if(politicsList==null || politicsList.size()==0 || arg0<0)
            return null;
        return  politicsList.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        PoliticsEntity item= getItem(arg0);
        item.getId();
        ViewHolder viewHolder;

        // A recycled row already carries its ViewHolder as its tag, so the view lookups run only
        // for newly inflated rows.
        if (convertView==null) {
            // Inflated with no parent, so the layout's root layout params are not applied.
            convertView= LayoutInflater.from(activity).inflate(R.layout.politics_detail_answer_layout, null);
            viewHolder=new ViewHolder();
            viewHolder.answer_title=(TextView) convertView.findViewById(R.id.answer_title);
            viewHolder.cat_name=(TextView) convertView.findViewById(R.id.cat_name);
            viewHolder.gov_name=(TextView) convertView.findViewById(R.id.gov_name);
            viewHolder.gov_time=(TextView) convertView.findViewById(R.id.gov_time);
            viewHolder.status_str=(TextView) convertView.findViewById(R.id.tv_status);
            viewHolder.reply_count=(TextView) convertView.findViewById(R.id.comment_count_tv);
            viewHolder.comment_layout=(LinearLayout) convertView.findViewById(R.id.comment_layout);
            viewHolder.sort_img=(ImageView) convertView.findViewById(R.id.sort_img);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
            viewHolder.answer_title.setText(item.getTitle());
            viewHolder.cat_name.setText(item.getType());
            viewHolder.gov_time.setText(item.getTime());
            viewHolder.status_str.setText(item.getState());
            // An empty agency string means no reply yet: the row shows the unreplied text and the
            // dark icon. Any other value shows the agency name and the normal icon. getAgencies
            // must not return null here.
            String gov=item.getAgencies();
            if (gov.equals("")){
                viewHolder.gov_name.setText("未回复");
                viewHolder.sort_img.setImageResource(R.drawable.reply_mini_dark);
            }else {
                viewHolder.gov_name.setText(gov);
                viewHolder.sort_img.setImageResource(R.drawable.reply_mini);
            }
            String reply_count=item.getReply_count();
            // The reply count is compared as text: exactly "0" hides the comment area, and
            // anything else shows it with the count. Both branches set visibility, so a recycled
            // row never keeps the previous row's state.
            if(reply_count.equals("0")){
                viewHolder.comment_layout.setVisibility(View.GONE);
            }else {
                viewHolder.reply_count.setText(reply_count);
                viewHolder.comment_layout.setVisibility(View.VISIBLE);
            }
        return convertView;
    }


    /**
     * Caches a row's child views so that getView skips findViewById when a row is reused.
     */
    static class ViewHolder{
        TextView answer_title;
        TextView cat_name;
        TextView gov_name;
        TextView gov_time;
        TextView reply_count;
        TextView status_str;
        LinearLayout comment_layout;
        ImageView sort_img;
    }
}
