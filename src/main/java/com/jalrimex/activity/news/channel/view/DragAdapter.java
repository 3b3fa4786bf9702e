/*
 * Backs the user channel grid with a list kept in ascending order of each channel's sort value.
 * addItem, exchange and remove rewrite sort values and re-sort the list, stepping non-fixed
 * channels past fixed ones so that fixed channels keep their places. The flags isVisible,
 * isChanged with holdPosition, and remove_position make getView blank particular cells while a
 * channel is being moved. Each change calls notifyDataSetChanged.
 */
package com.jalrimex.activity.news.channel.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalrimex.activity.R;
import com.jalrimex.activity.news.channel.NewsCartCls;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 用户频道拖拽适配器
 */

public class DragAdapter extends BaseAdapter {
    private final static String TAG = "DragAdapter";
    public List<NewsCartCls> channelList;
    private Context context;
    private boolean isItemShow = false;
    private int holdPosition;
    private boolean isChanged = false;
    boolean isVisible = true; // 是否可见
    public int remove_position = -1; // 删除频道列表的position
    private TextView item_text;

    private Comparator<NewsCartCls> comparator = new Comparator<NewsCartCls>() {
        @Override
        public int compare(NewsCartCls arg0, NewsCartCls arg1) {
            // Ascending by sort; Collections.sort is stable, so channels with equal sort keep
            // their current order.
            return arg0.sort - arg1.sort;
        }
    };

    public DragAdapter(Context context, List<NewsCartCls> channelList) {
        this.context = context;
        this.channelList = channelList;
    }

    @Override
    public int getCount() {
        return null == channelList ? 0 : channelList.size();
    }

    @Override
    public NewsCartCls getItem(int position) {
        // Returns null for an empty list; an out-of-range position on a non-empty list throws.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View mView = mLayoutInflater.inflate(R.layout.channel_subscribe_category_item, null);
        item_text = (TextView) mView.findViewById(R.id.text_item);
        NewsCartCls channel = getItem(position);
        item_text.setText(channel.name);
        channel = getItem(position);
        // 设置栏目是否不可操作，固定
        if (channel.fixed == 1) {
            item_text.setEnabled(false);
            item_text.setTag(Integer.valueOf(channel.sort));
        }
        // Blanks the dropped cell once after exchange, unless setShowDropItem(true) was called;
        // clearing isChanged lets the next redraw show it.
        if (isChanged && position == holdPosition && !isItemShow) {
            item_text.setText("");
            item_text.setSelected(true);
            item_text.setEnabled(true);
            isChanged = false;
        }
        // While a channel flies in, the last cell stays blank until setVisible(true).
        if (!isVisible && position == -1 + channelList.size()) {
            item_text.setText("");
            item_text.setSelected(true);
            item_text.setEnabled(true);
        }
        if (remove_position == position) {
            item_text.setText("");
        }
        return mView;
    }

    /**
     * 添加频道列表
     */
    public void addItem(NewsCartCls channel) {
        // The new channel goes to the end unless a fixed channel's sort exceeds its index, in
        // which case it takes that index. Example: A(0) plus fixed F(2) at index 1 gives the new
        // channel sort 1, so the order becomes A, new, F.
        channel.sort = channelList.size();
        for (int i = 0;i < channelList.size(); i++){
            NewsCartCls boardCartModel2 = channelList.get(i);
            if (boardCartModel2.fixed == 1){
                if (boardCartModel2.sort > i){
                    channel.sort = i;
                }
            }
        }
        channelList.add(channel);
        Collections.sort(channelList, comparator);
        notifyDataSetChanged();
    }

    /**
     * 拖动变更频道排序
     */
    public void exchange(int dragPostion, int dropPostion) {
        // holdPosition tells getView which cell to blank after the drop.
        holdPosition = dropPostion;
        NewsCartCls dragItem = getItem(dragPostion);
        Log.d("xwx_drag_", "dragPostion=" + dragPostion + ";dropPostion=" + dropPostion);
        // Example: with sorts A0, B1, fixed F2, C3, dragging C from 3 to 0 makes A 1, B skips F
        // and becomes 3, and C becomes 0. The result is C, A, F, B, with F still at index 2.
        if (dragPostion > dropPostion) {
            for (int i = dropPostion; i < dragPostion; i++) {
                NewsCartCls item = channelList.get(i);
                if (item.fixed == 1) {
                    continue;
                }
                item.sort = item.sort + 1;
                int j = i;
                while (true) {
                    NewsCartCls item2 = channelList.get(j + 1);
                    if (item2.fixed != 1) {
                        break;
                    } else {
                        item.sort = item.sort + 1;
                    }
                    j++;
                }
            }
        } else if (dragPostion < dropPostion) {
            // Moving down mirrors the loop above: non-fixed channels after the drag position move
            // one slot earlier, again stepping over fixed neighbours.
            for (int i = dropPostion; i > dragPostion; i--) {
                NewsCartCls item = channelList.get(i);
                if (item.fixed == 1) {
                    continue;
                }

                item.sort = item.sort - 1;
                int j = i;
                while (true) {
                    NewsCartCls item2 = channelList.get(j - 1);
                    if (item2.fixed != 1) {
                        break;
                    } else {
                        item.sort = item.sort - 1;
                    }
                    j--;
                }
            }
        }
        dragItem.sort = dropPostion;
        Collections.sort(channelList, comparator);
        isChanged = true;
        notifyDataSetChanged();
    }

    /**
     * 获取频道列表
     */
    public List<NewsCartCls> getChannnelLst() {
        // Returns the live list, not a copy, so later changes by the caller affect this adapter.
        return channelList;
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
        // remove_position must have been set by setRemove first; it is reset to -1 afterwards.
        channelList.remove(remove_position);
        int size = channelList.size();
        // Only channels at or after the removed index move one slot earlier, stepping over fixed
        // channels just before them but not past the removed index.
        for (int i = size-1; i >= 0; i--) {
            if (i < remove_position){
                break;
            }
            NewsCartCls item = channelList.get(i);
            if (item.fixed == 1){
                continue;
            }
            item.sort = item.sort - 1;
            int j = i;
            while (j > remove_position) {
                NewsCartCls item2 = channelList.get(j - 1);
                if (item2.fixed != 1){
                    break;
                }else {
                    item.sort = item.sort - 1;
                }
                j--;
            }
        }
        Collections.sort(channelList, comparator);
        remove_position = -1;
        notifyDataSetChanged();
    }

    public void setListDate(List<NewsCartCls> list) {
        // Replaces the list without calling notifyDataSetChanged.
        channelList = list;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    /**
     * 显示放下的ITEM
     */
    public void setShowDropItem(boolean isItemShow) {
        this.isItemShow = isItemShow;
    }

}
