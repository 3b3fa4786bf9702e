/*
 * Binds question entries to list rows in one of two layouts, fixed by the mode given at
 * construction: TYPE_DETAIL draws a compact row, and every other mode draws a fuller row with an
 * image grid, badges and click handlers. Data comes in through InitData or SetData, which replace
 * the held list, or through AppendData, which adds to it, and each then calls
 * notifyDataSetChanged. In normal and mine modes, a row written by the logged-in user gets a
 * visibility toggle. The toggle posts to the server and, on status 1, flips the entity's status
 * between "1" and "0". Row and avatar clicks start other screens through Intents on the held
 * Context.
 */
package com.jalrimex.activity.ask.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrimex.activity.R;
import com.jalrimex.activity.ask.AskAuthorAct;
import com.jalrimex.activity.ask.AskDetailAct;
import com.jalrimex.activity.ask.AskExpertAct;
import com.jalrimex.activity.ask.bean.Problem;
import com.jalrimex.activity.bean.NewApiBaseBean;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.adapter.BaseAutoGridViewAdapter;
import com.jalrimex.base.utils.ImageLoaderUtils;
import com.jalrimex.layout.AutoGridView;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 问答社区adapter
 */
public class HotProblemAdapter extends BaseAdapter {
    private static final String TAG = "FollowProblemAdapter";

    /**
     * 默认类型
     */
    public static final int TYPE_NORMAL = 1;
    /**
     * 详情类型
     */
    public static final int TYPE_DETAIL = 2;
    /**
     * 我的列表类型
     */
    public static final int TYPE_MINE = 3;

    /**
     * Used to inflate rows, load images, show toasts and start activities; startActivity is called
     * with no extra flags, so this should be an Activity context.
     */
    private Context mContext;
    /**
     * 数据源
     */
    private ArrayList<Problem> mProblemList;
    /**
     * 列表类型
     */
    private int mType;

    /**
     * Checked on each normal-row bind for login state and user id, which are compared against the
     * row's author id.
     */
    private final UserInfo userInfo;

    /**
     * Uses the default mode, TYPE_NORMAL.
     */
    public HotProblemAdapter(Context context) {
        this.mContext = context;
        userInfo = new UserInfo();
        mType = TYPE_NORMAL;
    }

    /**
     * 支持详情适配器类型
     *
     * @param context
     * @param type
     */
    public HotProblemAdapter(Context context, int type) {
        // Any int is accepted; only TYPE_DETAIL picks the compact layout, and only TYPE_NORMAL or
        // TYPE_MINE get row-click navigation.
        this.mContext = context;
        userInfo = new UserInfo();
        mType = type;
    }

    public void InitData(ArrayList<Problem> list) {
        // Keeps the caller's list object itself, so later AppendData and clearData calls change
        // that same list.
        mProblemList = list;
        notifyDataSetChanged();
    }

    /**
     * 设置数据源
     */
    public void SetData(ArrayList<Problem> list) {
        mProblemList = list;
        notifyDataSetChanged();
    }

    /**
     * 数据追加
     */
    public void AppendData(ArrayList<Problem> list) {
        // Adds into whatever list was last passed to InitData or SetData.
        mProblemList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * 清空数据
     */
    public void clearData() {
        // The null check lets clearData run before any data is set; the redraw is requested either
        // way.
        if (mProblemList != null) {
            mProblemList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports zero rows until a list has been supplied.
        return mProblemList == null ? 0 : mProblemList.size();
    }

    @Override
    public Problem getItem(int position) {
        if (mProblemList == null || mProblemList.size() == 0 || position < 0)
            return null;
        return mProblemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow row order rather than entity identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // mType never changes after construction, so a recycled convertView always comes from the
        // same layout and the tag cast below matches.
        if (mType == TYPE_DETAIL) {
            return getDetailView(position, convertView);
        }
        return getNormalView(position, convertView);
    }

    private View getDetailView(int position, View convertView) {
        ViewHolderDetail holderDetail;
        final Problem entity = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_view_problem_detail, null);
            holderDetail = new ViewHolderDetail();
            holderDetail.tvAuthorName = (TextView) convertView
                    .findViewById(R.id.tv_author_name);
            holderDetail.tvReplyCount = (TextView) convertView
                    .findViewById(R.id.tv_reply_count);
            holderDetail.tvAskContent = (TextView) convertView
                    .findViewById(R.id.tv_ask_content);
            holderDetail.tvCreateTime = (TextView) convertView
                    .findViewById(R.id.tv_create_time);
            holderDetail.ivAuthorHeadImg = (ImageView) convertView
                    .findViewById(R.id.iv_author_head_img);
            holderDetail.rlRoot = (RelativeLayout) convertView.findViewById(R.id.rl_root);
            // The holder is stored as the tag so recycled rows skip the findViewById lookups.
            convertView.setTag(holderDetail);

        } else {
            holderDetail = (ViewHolderDetail) convertView.getTag();
        }
        holderDetail.tvAuthorName.setText(entity.getAuthor_name());
        holderDetail.tvAskContent.setText(entity.getContent());
        holderDetail.tvCreateTime.setText(entity.getCreate_time());
        ImageLoaderUtils.displayRound(mContext, holderDetail.ivAuthorHeadImg, entity.getAuthor_head_img());
        // The reply label is hidden at zero; for example, 3 gives "3条回复".
        if (entity.getReply_count() > 0) {
            holderDetail.tvReplyCount.setVisibility(View.VISIBLE);
            holderDetail.tvReplyCount.setText(entity.getReply_count()
                    + "条回复");
        } else {
            holderDetail.tvReplyCount.setVisibility(View.GONE);
        }
        return convertView;
    }

    private View getNormalView(int position, View convertView) {
        ViewHolder holder;
        final Problem entity = getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_view_problem, null);
            holder = new ViewHolder();
            holder.gvImage = (AutoGridView) convertView.findViewById(R.id.gv_image);
            // Three columns is the starting value; each bind resets it from the image count.
            holder.gvImage.setNumColumns(3);
            holder.tvAuthorName = (TextView) convertView
                    .findViewById(R.id.tv_author_name);
            holder.tvReplyCount = (TextView) convertView
                    .findViewById(R.id.tv_reply_count);
            holder.tvAskContent = (TextView) convertView
                    .findViewById(R.id.tv_ask_content);
            holder.tvCreateTime = (TextView) convertView
                    .findViewById(R.id.tv_create_time);
            holder.ivAuthorHeadImg = (ImageView) convertView
                    .findViewById(R.id.iv_author_head_img);
            holder.tvOnlySelf = (TextView) convertView.findViewById(R.id.tv_only);
            holder.tvHot = (TextView) convertView.findViewById(R.id.tv_hot);
            holder.tvReco = (TextView) convertView.findViewById(R.id.tv_recommend);
            holder.rlRoot = (RelativeLayout) convertView.findViewById(R.id.rl_root);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The toggle appears only in MINE or NORMAL mode, when the user is logged in, the user id
        // rendered as text equals the author id, and the status is non-null.
        if ((mType == TYPE_MINE || mType == TYPE_NORMAL) && userInfo.isLogin()
                && ("" + userInfo.getInfo().id).equals(entity.getAuthor_id()) && entity.getStatus() != null) {
            holder.tvOnlySelf.setVisibility(View.VISIBLE);
            // Status "1" shows the only_self_see label; any other value shows all_see.
            if (entity.getStatus().equals("1")) {
                holder.tvOnlySelf.setText(R.string.only_self_see);
            } else {
                holder.tvOnlySelf.setText(R.string.all_see);
            }
            // Captured for the asynchronous callback, which may run after this recycled view has
            // been rebound to another entity.
            final ViewHolder tmpHolder = holder;
            // The entity is tagged onto the view so the callback can check that the view still
            // shows it.
            holder.tvOnlySelf.setTag(entity);
            holder.tvOnlySelf.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url;
                    // The endpoint is chosen from the status at click time, not at bind time.
                    if (entity.getStatus().equals("1")) {
                        url = BaseUrl.ASK_PROBLEM_HIDEPROBLEM;
                    } else {
                        url = BaseUrl.ASK_PROBLEM_SHOWPROBLEM;
                    }
                    RequestParams params = CommonUtils.initRequestParam(url);
                    params.addBodyParameter("topic_id", entity.getId() + "");
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                // Parse failures and other exceptions in this block are caught and
                                // logged below, leaving the label and status unchanged.
                                NewApiBaseBean bean = new Gson().fromJson(result,
                                        new TypeToken<NewApiBaseBean>() {
                                        }.getType());
                                // Only status 1 changes state; a toast with the server's info text
                                // is shown whatever the status.
                                if (bean.status == 1) {
                                    // Identity comparison: if the view now shows another entity,
                                    // its text is left alone, but this entity's status is still
                                    // flipped, so its next bind shows the new label.
                                    boolean sameRow = tmpHolder.tvOnlySelf.getTag() == entity;
                                    // For example, status "1" becomes "0", and the label switches
                                    // to all_see.
                                    if (entity.getStatus().equals("1")) {
                                        if (sameRow) {
                                            tmpHolder.tvOnlySelf.setText(R.string.all_see);
                                        }
                                        entity.setStatus("0");
                                    } else {
                                        if (sameRow) {
                                            tmpHolder.tvOnlySelf.setText(R.string.only_self_see);
                                        }
                                        entity.setStatus("1");
                                    }
                                }
                                Toast.makeText(mContext, bean.info, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("xwx", e.toString());
                            }
                        }

                        // A failed request shows nothing and changes nothing.
                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {

                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {

                        }
                    });
                }
            });
        } else {
            // Hidden for every other row, because a recycled view may still show the toggle from
            // an earlier row.
            holder.tvOnlySelf.setVisibility(View.GONE);
        }
        holder.tvAuthorName.setText(entity.getAuthor_name());
        holder.tvAskContent.setText(entity.getContent());
        holder.tvCreateTime.setText(entity.getCreate_time());
        ImageLoaderUtils.displayRound(mContext, holder.ivAuthorHeadImg, entity.getAuthor_head_img());
        // The avatar opens the author page except in mine mode, where the listener is removed.
        if (mType != TYPE_MINE) {
            holder.ivAuthorHeadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AskAuthorAct.class);
                    intent.putExtra("ask_author_id", entity.getAuthor_id() + "");
                    mContext.startActivity(intent);
                }
            });
        } else {
            holder.ivAuthorHeadImg.setOnClickListener(null);
        }

        // Row clicks are wired only in NORMAL or MINE mode; any other non-detail type leaves the
        // root without a new listener.
        if (mType == TYPE_NORMAL || mType == TYPE_MINE) {
            holder.rlRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    // Type "1" opens the expert screen, and every other type opens the regular
                    // detail screen.
                    if (entity.getType().equals("1")) {
                        intent = new Intent(mContext, AskExpertAct.class);
                    } else {
                        intent = new Intent(mContext, AskDetailAct.class);
                    }

                    String user_topic_id = entity.getId();
                    String topic_id = entity.getProblem_id();
                    // A problem_id that is null or "0" falls back to the entity's own id; for
                    // example, problem_id "0" with id "42" sends ask_topic_id "42".
                    if (topic_id == null || topic_id.equals("0")) {
                        topic_id = user_topic_id;
                    }
                    intent.putExtra("ask_topic_id", topic_id);
                    intent.putExtra("ask_parent_id", entity.getParent_id());
                    mContext.startActivity(intent);
                }
            });
        }

        // The hot badge shows only when is_top is "1".
        if (entity.getIs_top().equals("1")) {
            holder.tvHot.setVisibility(View.VISIBLE);
        } else {
            holder.tvHot.setVisibility(View.GONE);
        }
        String tip;
        // Type "1" shows the recommend badge and uses the suffix "条互动", while other types use "评";
        // 5 replies give "5条互动" or "5评", and 0 gives "暂无回复".
        if (entity.getType().equals("1")) {
            holder.tvReco.setVisibility(View.VISIBLE);
            tip = "条互动";
        } else {
            holder.tvReco.setVisibility(View.GONE);
            tip = "评";
        }
        if (entity.getReply_count() > 0) {
            holder.tvReplyCount.setText(String.format(
                    "%d%s", entity.getReply_count(), tip));
        } else {
            holder.tvReplyCount.setText("暂无回复");
        }

        if (entity.getImages().size() > 0) {
            // A single image gets one full-width column; two or more use three columns.
            if (entity.getImages().size() == 1) {
                holder.gvImage.setNumColumns(1);
            } else {
                holder.gvImage.setNumColumns(3);
            }
            // The images are copied into a new list, and a fresh grid adapter is built on every
            // bind.
            ArrayList<String> imgs = new ArrayList<String>(entity.getImages());
            BaseAutoGridViewAdapter gridViewAdapter = new BaseAutoGridViewAdapter(imgs, mContext);
            holder.gvImage.setAdapter(gridViewAdapter);
            holder.gvImage.setVisibility(View.VISIBLE);
        } else {
            // Rows without images clear the adapter and hide the grid, so a recycled view doesn't
            // keep showing earlier images.
            holder.gvImage.setAdapter(null);
            holder.gvImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * View references for the compact detail row, kept as that row's tag.
     */
    static class ViewHolderDetail {
        TextView tvAuthorName;
        TextView tvAskContent;
        TextView tvCreateTime;
        TextView tvReplyCount;
        ImageView ivAuthorHeadImg;
        RelativeLayout rlRoot;
    }

    /**
     * View references for the full row, kept as that row's tag and reused by the toggle callback.
     */
    static class ViewHolder {
        TextView tvAuthorName;
        TextView tvAskContent;
        TextView tvCreateTime;
        TextView tvReplyCount;
        AutoGridView gvImage;
        ImageView ivAuthorHeadImg;
        TextView tvOnlySelf;
        TextView tvHot;
        TextView tvReco;
        RelativeLayout rlRoot;
    }
}
