/*
 * Shows a list of redeemable awards in a RecyclerView, with an optional footer row whose text
 * follows the pull-up loading state. getItemCount decides whether the footer exists,
 * getItemViewType marks the last position as the footer when it does, and onCreateViewHolder and
 * onBindViewHolder inflate and fill rows to match. Each award row tags its item view with the
 * award id, and tapping its button opens a confirm dialog whose positive button posts that id to
 * the server. Callers supply rows through the constructor, SetData or AppendData, and move the
 * footer between states with changeMoreStatus.
 */
package com.jalrimex.activity.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.AwardListBean;
import com.jalrimex.activity.bean.NewApiBaseBean;
import com.jalrimex.activity.libs.customdialog.CustomDialog;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AwardRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = TYPE_ITEM + 1;
    /**
     * Footer states accepted by changeMoreStatus; onBindViewHolder shows the progress bar for the
     * first two and hides it for LAST_ITEM.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = PULLUP_LOAD_MORE + 1;
    public static final int LAST_ITEM = PULLUP_LOAD_MORE + 2;

    // 上拉加载更多状态-默认为0
    private int load_more_status = PULLUP_LOAD_MORE;

    /**
     * Held by reference, not copied: SetData swaps it and AppendData adds into it, so the caller's
     * list and this adapter see the same changes.
     */
    private ArrayList<AwardListBean.AwardEntity> mAwardList;
    private final Context mCtx;
    /**
     * Built once in the constructor and shared by every row's image load.
     */
    private ImageOptions imageOptions;

    /**
     * Every row is TYPE_ITEM when the count equals the list size, which happens with fewer than 20
     * awards; both inner branches there return TYPE_ITEM. Otherwise the position just past the
     * last award is the footer. For example, 20 awards give a count of 21, so position 20 is
     * TYPE_FOOTER.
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

    /**
     * getItemViewType only ever returns these two types, and award rows and the footer use
     * different layouts.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(mCtx).inflate(R.layout.view_award_item, parent, false);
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
            AwardListBean.AwardEntity award = mAwardList.get(position);

            // startExcange casts this tag back to int, so it must stay the integer award id.
            viewHolder.itemView.setTag(award.id);

            x.image().bind(viewHolder.iv_award, award.img, imageOptions);

            viewHolder.tv_award_title.setText(award.name);
            // Concatenating with an empty string turns the numeric stock and integral into text,
            // so setText gets a string rather than an int it would read as a resource id.
            viewHolder.tv_award_stock.setText("" + award.stock);
            viewHolder.tv_award_intergal.setText("" + award.need_integral);

        } else if (holder instanceof FootViewHolder) {
            FootViewHolder viewHolder = (FootViewHolder) holder;
            // Any status other than the three constants leaves the footer showing whatever it was
            // last bound with.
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
     * Looks up its views once. The exchange button reads the title and integral text currently
     * bound in these views, so the dialog names the row as it is shown.
     */
    private static class AwardViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_award;
        private TextView tv_award_title;
        private TextView tv_award_stock;
        private TextView tv_award_intergal;
        private Button btn_award;

        AwardViewHolder(final View view) {
            super(view);

            iv_award = view.findViewById(R.id.iv_award);
            tv_award_title = view.findViewById(R.id.tv_award_title);
            tv_award_stock = view.findViewById(R.id.tv_award_stock);
            tv_award_intergal = view.findViewById(R.id.tv_award_intergal);
            btn_award = view.findViewById(R.id.btn_award);

            btn_award.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    // The confirm dialog is built on each tap from the clicked button's context.
                    // Only the positive button triggers the exchange; the negative one just closes
                    // it.
                    CustomDialog.Builder builder = new CustomDialog.Builder(clicked.getContext());
                    builder.setTitle("确认兑换");
                    builder.setMessage("您正在兑换" + tv_award_title.getText().toString() + "，需要积分" + tv_award_intergal.getText().toString() + "。");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // the item view, not the button, carries the award id as its tag
                            startExcange(view);
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();

                }
            });
        }

        /**
         * Posts the award id to the submit endpoint and toasts the server's info text on success.
         * A failed request toasts a failure message; a cancelled request shows nothing.
         */
        private void startExcange(final View view) {
            // Unboxes the Integer set as the tag in onBindViewHolder; a tag of any other type
            // would throw here.
            int award_id = (int) view.getTag();
            // Request params come from the shared helper for the submit URL, and only the id is
            // added as a form body field.
            RequestParams rec_params = CommonUtils.initRequestParam(BaseUrl.AWARD_SUBMIT);
            rec_params.addBodyParameter("id", "" + award_id);
            Callback.CommonCallback<String> rec_cback = new Callback.CommonCallback<String>() {

                @Override
                public void onSuccess(String result) {
                    // The response body is parsed as JSON into the common API bean, and its info
                    // text is toasted on every successful reply.
                    NewApiBaseBean apiBaseBean = new Gson().fromJson(result, NewApiBaseBean.class);
                    Toast.makeText(view.getContext(), apiBaseBean.info, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Toast.makeText(view.getContext(), "兑换失败", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }

            };
            // Sends the request asynchronously, so the log line below runs as soon as the request
            // is queued, not after the reply arrives.
            x.http().post(rec_params, rec_cback);

            Log.i("xwx_excange", "" + award_id);
        }

    }

    /**
     * Holds the footer's label and progress bar so that onBindViewHolder can switch them by load
     * state.
     */
    private static class FootViewHolder extends RecyclerView.ViewHolder {
        TextView foot_view_item_tv;
        ProgressBar pull_to_refresh_load_progress;

        FootViewHolder(View view) {
            super(view);
            foot_view_item_tv = view.findViewById(R.id.pull_to_refresh_loadmore_text);
            pull_to_refresh_load_progress = view.findViewById(R.id.pull_to_refresh_load_progress);

        }
    }

    public AwardRecyclerViewAdapter(ArrayList<AwardListBean.AwardEntity> awards, Context ctx) {
        mAwardList = awards;
        mCtx = ctx;

        // Rows are center-cropped, and the same placeholder drawable stands in while an image
        // loads and after a failed load.
        imageOptions = new ImageOptions.Builder()
                .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
                .setLoadingDrawableId(R.drawable.default_loading_pt)
                .setFailureDrawableId(R.drawable.default_loading_pt)
                .build();
    }

    /**
     * Replaces the list reference and redraws every row; the new list is used as given.
     */
    public void SetData(ArrayList<AwardListBean.AwardEntity> awards) {
        mAwardList = awards;
        notifyDataSetChanged();
    }

    /**
     * Adds to the current list in place, which is also the caller's list. This needs a non-null
     * list from the constructor or from SetData.
     */
    public void AppendData(ArrayList<AwardListBean.AwardEntity> awards) {
        mAwardList.addAll(awards);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The footer exists only once there are at least 20 awards: end_view is size plus one, and
        // below 21 that extra slot is taken back. For example, 19 awards give end_view 20 and a
        // count of 19, with no footer; 20 awards give end_view 21 and a count of 21, with the
        // footer at position 20.
        int end_view = mAwardList == null ? 0 : mAwardList.size() + 1;
        return end_view < 21 ? end_view - 1 : end_view;
    }

    /**
     * Pass one of the three status constants. The full redraw makes the footer rebind with the new
     * state.
     */
    public void changeMoreStatus(int status) {
        load_more_status = status;
        notifyDataSetChanged();
    }
}
