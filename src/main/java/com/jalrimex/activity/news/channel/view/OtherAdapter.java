/*
 * Adapter that shows a list of channels in a grid, inflating one text cell per item. It keeps the
 * caller's list reference. Removal takes two steps: setRemove marks a position and blanks its
 * text, then remove deletes that entry.
 */
package com.jalrimex.activity.news.channel.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrimex.activity.R;
import com.jalrimex.activity.news.channel.NewsCartCls;

import java.util.List;

/**
 * 其它频道适配器: channels go to the end when added and keep their order otherwise.
 */
public class OtherAdapter extends BaseAdapter {
    private Context context;
    public List<NewsCartCls> channelList;
    /**
     * This flag only affects getView. setVisible does not refresh the grid, so the caller must
     * trigger a redraw.
     */
    boolean isVisible = true; // 是否可见
    /**
     * -1 means that no position is marked.
     */
    public int remove_position = -1; // 删除频道列表的position

    public OtherAdapter(Context context, List<NewsCartCls> channelList) {
        this.context = context;
        this.channelList = channelList;
    }

    @Override
    public int getCount() {
        return null == channelList ? 0 : channelList.size();
    }

    @Override
    public NewsCartCls getItem(int position) {
        // An empty or null list gives null. A position out of range on a non-empty list throws.
        if (channelList == null || channelList.size() == 0) {
            return null;
        }
        return channelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.channel_subscribe_category_item, null);
        TextView item_text = (TextView) view.findViewById(R.id.text_item);
        item_text.setText(getItem(position).name);
        // While hidden, the last cell stays blank until the incoming move animation ends.
        if (!isVisible && position == -1 + channelList.size()) {
            item_text.setText("");
        }
        // The cell being moved out stays blank until remove() runs.
        if (remove_position == position) {
            item_text.setText("");
        }
        return view;
    }

    /**
     * 获取频道列表
     */
    public List<NewsCartCls> getChannnelLst() {
        return channelList;
    }

    /**
     * 添加频道列表
     */
    public void addItem(NewsCartCls channel) {
        // New channels are appended, so they show in the last cell, the one blanked when isVisible
        // is false.
        channelList.add(channel);
        notifyDataSetChanged();
    }

    /**
     * 设置要删除的频道位置
     */
    public void setRemove(int remove_position) {
        this.remove_position = remove_position;
        notifyDataSetChanged();
    }

    /**
     * 删除频道列表
     */
    public void remove() {
        // setRemove must be called first with a valid index; with -1 this removal throws.
        channelList.remove(remove_position);
        remove_position = -1;
        notifyDataSetChanged();
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }
}
