/*
 * Lists questions put to an expert, each with its asker, time, text and either the expert's reply
 * or a placeholder. InitData or SetData installs the list, AppendData extends it, and getView
 * binds each row through a cached ViewHolder. The logged-in user's id decides two things per row.
 * The asker's avatar opens that author's page only when the question is not the user's own. A
 * reply button shows only when the user is the expert whose id was given to setAuthorID and the
 * question has no reply yet.
 */
package com.jalrimex.activity.ask.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrimex.activity.R;
import com.jalrimex.activity.ask.AskAuthorAct;
import com.jalrimex.activity.ask.bean.Problem;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.base.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpertProblemAdapter extends BaseAdapter {
    private static final String TAG = "ExpertProblemAdapter";
    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_DETAIL = 2;
    private Context mContext;
    /**
     * Compared with the logged-in user's id to decide whether the reply button shows. It is null
     * until setAuthorID is called, so the button stays hidden until then.
     */
    private String mAuthorID; //专家ID
    private ArrayList<Problem> mProblemList;
    private int mType;  //类型
    private final UserInfo userInfo;

    public ExpertProblemAdapter(Context context) {
        this.mContext = context;
        this.userInfo = new UserInfo();
        this.mType = TYPE_NORMAL;
    }

    public ExpertProblemAdapter(Context context, int type) {
        this.mContext = context;
        this.userInfo = new UserInfo();
        this.mType = type;
    }

    /**
     * 初始化数据
     *
     * @param list
     */
    public void InitData(ArrayList<Problem> list) {
        // Keeps the caller's list itself, so AppendData later adds to that same list.
        this.mProblemList = list;
        notifyDataSetChanged();
    }

    public void setAuthorID(String ID) {
        this.mAuthorID = ID;
    }

    /**
     * 设置数据
     *
     * @param list
     */
    public void SetData(ArrayList<Problem> list) {
        this.mProblemList = list;
        this.notifyDataSetChanged();
    }

    /**
     * 追加数据
     *
     * @param list
     */
    public void AppendData(List<Problem> list) {
        // mProblemList starts null, so InitData or SetData must run before this.
        mProblemList.addAll(list);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mProblemList == null ? 0 : mProblemList.size();
    }

    @Override
    public Problem getItem(int position) {
        // Returns null for a missing or empty list or a negative position; any other position goes
        // straight to the list.
        if (mProblemList == null || mProblemList.size() == 0 || position < 0) {
            return null;
        } else {
            return mProblemList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Problem entity = this.getItem(position);
        ViewHolder holder = null;
        // On first use a row is inflated and its views are cached in a ViewHolder tag; recycled
        // rows reuse that tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_view_problem_expert, null);
            holder.tvAskName = (TextView) convertView.findViewById(R.id.tv_asker_name);
            holder.tvAskTime = (TextView) convertView.findViewById(R.id.tv_ask_time);
            holder.tvAskContent = (TextView) convertView.findViewById(R.id.tv_ask_content);
            holder.tvReplyTime = (TextView) convertView.findViewById(R.id.tv_reply_time);
            holder.ivAuthorHeadImg = (ImageView) convertView.findViewById(R.id.iv_author_head_img);
            holder.tvReplyContent = (TextView) convertView.findViewById(R.id.tv_reply_content);
            holder.rlReply = (RelativeLayout) convertView.findViewById(R.id.rl_reply);
            holder.tvReply = (TextView) convertView.findViewById(R.id.tv_reply);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvAskName.setText(entity.getAuthor_name());
        holder.tvAskTime.setText(entity.getCreate_time());
        holder.tvAskContent.setText(entity.getContent());

        ImageLoaderUtils.displayRound(mContext, holder.ivAuthorHeadImg, entity.getAuthor_head_img());

        // Ids are compared as strings: a user id of 42 becomes "42" and matches an author_id of
        // "42". That marks the question as the user's own and leaves the avatar unclickable.
        // Logged-out users get no click either.
        if (userInfo.isLogin()&&!(""+userInfo.getInfo().id+"").equals(entity.getAuthor_id())){//不是自己
            holder.ivAuthorHeadImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, AskAuthorAct.class);
                    intent.putExtra("ask_author_id",""+entity.getAuthor_id());
                    mContext.startActivity(intent);
                }
            });
        } else {
            // 复用的视图可能带有旧的点击事件
            holder.ivAuthorHeadImg.setOnClickListener(null);
        }
        // Shows the reply button when the logged-in user is the expert set through setAuthorID;
        // the reply check below can still hide it.
        if (userInfo.isLogin() && (""+userInfo.getInfo().id+"" ).equals(mAuthorID)) {
            holder.tvReply.setVisibility(View.VISIBLE);
        }else{
            holder.tvReply.setVisibility(View.GONE);
        }
        // A non-empty reply author name marks the question as answered. The reply time and content
        // then show, and the reply button is hidden even for the expert.
        if(!TextUtils.isEmpty(entity.getReply_author_name())){
            holder.tvReplyTime.setVisibility(View.VISIBLE);
            holder.tvReplyTime.setText(entity.getReply_time());
            holder.tvReplyContent.setText(entity.getReply_content());
            holder.tvReply.setVisibility(View.GONE);
        }else {
            // Unanswered rows hide the reply time and show the placeholder text instead of a
            // reply.
            holder.tvReplyTime.setVisibility(View.GONE);
            holder.tvReplyContent.setText("题主还没有回复");
        }

        return convertView;
    }

    /**
     * Holds a row's child views so getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        TextView tvAskName;
        ImageView ivAuthorHeadImg;
        TextView tvReplyTime;
        TextView tvAskTime;
        TextView tvAskContent;
        RelativeLayout rlReply;
        TextView tvReplyContent;
        TextView tvReply;
    }

}
