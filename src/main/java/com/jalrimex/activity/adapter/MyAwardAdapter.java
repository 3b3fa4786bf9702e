/*
 * Shows the user's own awards in a RecyclerView, using the same footer scheme as the award list.
 * getItemCount adds a footer row only once there are 20 or more entries, getItemViewType marks
 * that row, and changeMoreStatus switches its text and progress bar. Each award row shows an
 * image, a title, status text colored by status code, and info text. Tapping a row opens a dialog
 * naming the award; its only button closes it.
 */
package com.jalrimex.activity.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.MyAwardListBean;
import com.jalrimex.activity.libs.customdialog.CustomDialog;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MyAwardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = TYPE_ITEM + 1;
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = PULLUP_LOAD_MORE + 1;
    public static final int LAST_ITEM = PULLUP_LOAD_MORE + 2;

    // 上拉加载更多状态-默认为0
    private int load_more_status = PULLUP_LOAD_MORE;

    /**
     * Shared by reference with the caller: SetData replaces it and AppendData appends into it.
     */
    private ArrayList<MyAwardListBean.MyAwardEntity> mAwardList;
    private final Context mCtx;
    private ImageOptions imageOptions;

    /**
     * With fewer than 20 entries the count equals the list size, and every row is an item. From 20
     * entries on, the last position, whose index equals the size, is the footer.
     */
    @Override
    public int getItemViewType(int position) {

        // 是否最后一项
        if (getItemCount() == mAwardList.size()) {
            int lastVisibleItem = position;
            if (lastVisibleItem + 1 == getItemCount()) {
                return TYPE_ITEM;
            } else {
                return TYPE_ITEM;
            }
        } else {
            if (position + 1 == getItemCount()) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(mCtx).inflate(R.layout.my_view_award_item, parent, false);
            holder = new AwardViewHolder(view);
            return holder;
        } else if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(mCtx).inflate(R.layout.listview_footer, parent, false);
            holder = new FootViewHolder(view);
            return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof AwardViewHolder) {
            AwardViewHolder viewHolder = (AwardViewHolder) holder;
            MyAwardListBean.MyAwardEntity award = mAwardList.get(position);

            // Tags the row with the award id; nothing in this adapter reads the tag back.
            viewHolder.itemView.setTag(award.id);

            x.image().bind(viewHolder.iv_award, award.img, imageOptions);

            viewHolder.tv_award_title.setText(award.name);
            viewHolder.tv_award_status.setText(award.status_info);
            // Statuses 0 to 2 all set red. Any other status gets the view's original color back.
            switch (award.status) {
                case 0:
                    viewHolder.tv_award_status.setTextColor(mCtx.getResources().getColor(R.color.red));
                    break;
                case 1:
                    viewHolder.tv_award_status.setTextColor(mCtx.getResources().getColor(R.color.red));
                    break;
                case 2:
                    viewHolder.tv_award_status.setTextColor(mCtx.getResources().getColor(R.color.red));
                    break;
                default:
                    viewHolder.tv_award_status.setTextColor(viewHolder.defaultStatusColors);
                    break;
            }
            viewHolder.tv_award_info.setText(award.info);

        } else if (holder instanceof FootViewHolder) {
            FootViewHolder viewHolder = (FootViewHolder) holder;
            // An unknown status leaves the footer showing whatever it was last bound with.
            switch (load_more_status) {
                case PULLUP_LOAD_MORE:
                    viewHolder.pull_to_refresh_load_progress.setVisibility(View.VISIBLE);
                    viewHolder.foot_view_item_tv.setText("上拉加载.");
                    break;
                case LOADING_MORE:
                    viewHolder.pull_to_refresh_load_progress.setVisibility(View.VISIBLE);
                    viewHolder.foot_view_item_tv.setText("正在加载.");
                    break;
                case LAST_ITEM:
                    viewHolder.pull_to_refresh_load_progress.setVisibility(View.GONE);
                    viewHolder.foot_view_item_tv.setText("已经是最后一项了.");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Caches the row's views once per inflated row and installs a click listener on the whole row.
     */
    private static class AwardViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_award;
        private TextView tv_award_title;
        private TextView tv_award_status;
        private TextView tv_award_info;
        private Button btn_award;
        private ColorStateList defaultStatusColors;

        AwardViewHolder(View view) {
            super(view);

            iv_award = view.findViewById(R.id.iv_award);
            tv_award_title = view.findViewById(R.id.tv_award_title);
            tv_award_info = view.findViewById(R.id.tv_award_info);
            tv_award_status = view.findViewById(R.id.tv_award_status);
            // Captured in the constructor, while the view still has its layout colors. Reading it
            // after a bind could return the red set for an earlier entry, so default statuses
            // restore these colors on recycled rows.
            defaultStatusColors = tv_award_status.getTextColors();

            // The dialog text comes from the title currently bound, and its single button only
            // dismisses it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    CustomDialog.Builder builder = new CustomDialog.Builder(view.getContext());
                    builder.setTitle("礼品信息");
                    builder.setMessage("您正在兑换" + tv_award_title.getText().toString() + "，。");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
            });
        }

    }

    private static class FootViewHolder extends RecyclerView.ViewHolder {
        TextView foot_view_item_tv;
        ProgressBar pull_to_refresh_load_progress;

        FootViewHolder(View view) {
            super(view);
            foot_view_item_tv = view.findViewById(R.id.pull_to_refresh_loadmore_text);
            pull_to_refresh_load_progress = view.findViewById(R.id.pull_to_refresh_load_progress);

        }
    }

    /**
     * Stores the list as given and builds center-crop image options that use one placeholder for
     * both loading and failure.
     */
    public MyAwardAdapter(ArrayList<MyAwardListBean.MyAwardEntity> awards, Context ctx) {
        mAwardList = awards;
        mCtx = ctx;

        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.default_loading_pt)
                .setFailureDrawableId(R.drawable.default_loading_pt)
                .build();
    }

    /**
     * Swaps in the new list and redraws every row.
     */
    public void SetData(ArrayList<MyAwardListBean.MyAwardEntity> awards) {
        mAwardList = awards;
        notifyDataSetChanged();
    }

    /**
     * Needs a non-null current list; adds to it in place and redraws.
     */
    public void AppendData(ArrayList<MyAwardListBean.MyAwardEntity> awards) {
        mAwardList.addAll(awards);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 19 entries give end_view 20 and a count of 19. 20 entries give end_view 21
        // and a count of 21, the last row being the footer.
        int end_view = mAwardList == null ? 0 : mAwardList.size() + 1;
        return end_view < 21 ? end_view - 1 : end_view;
    }

    /**
     * Pass PULLUP_LOAD_MORE, LOADING_MORE or LAST_ITEM; the full redraw rebinds the footer.
     */
    public void changeMoreStatus(int status) {
        load_more_status = status;
        notifyDataSetChanged();
    }
}
