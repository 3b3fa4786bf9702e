/*
 * Binds author cards in a RecyclerView and lets the user follow or unfollow each author. convert
 * fills the photo, avatar, name and a follow label from is_subscribe, and it opens the author page
 * on a photo tap. On a label tap it either sends the user to login or posts to the subscribe or
 * unsubscribe endpoint, chosen by the current flag. A successful response flips the author's flag,
 * but the label is rewritten only if the row still shows that author, which the view tag records.
 */
package com.jalrimex.activity.ask.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrimex.activity.R;
import com.jalrimex.activity.ask.AskAuthorAct;
import com.jalrimex.activity.ask.bean.Author;
import com.jalrimex.activity.bean.NewApiBaseBean;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.utils.DisplayUtil;
import com.jalrimex.base.utils.recyclerview.CommonRecycleViewAdapter;
import com.jalrimex.base.utils.recyclerview.ViewHolderHelper;

import java.lang.reflect.Type;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 作者列表的适配器
 */
public class AuthorListAdapter extends CommonRecycleViewAdapter<Author> {

    /**
     * Login state source, checked on each follow tap rather than once at bind time.
     */
    private  final UserInfo info;

    /**
     * 构造方法
     *
     * @param context    上下文
     * @param layoutResId 布局ID
     */
    public AuthorListAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
        info = new UserInfo(context);
    }

    @Override
    public int getItemCount() {
        // Reports zero rows while no data list has been set.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public void convert(ViewHolderHelper holder, final Author author) {
        // The same head image is drawn twice: as the card photo, blurred with 5dp rounded corners
        // converted to pixels, and as a round avatar.
        holder.setImageBlurRoundCornerUrl(R.id.iv_author_photo,author.getHead_img(), DisplayUtil.dip2px(5.0F));
        holder.setImageRoundUrl(R.id.iv_author_head_img,author.getHead_img());
        holder.setText(R.id.tv_author_name, author.getName());
        // is_subscribe == 1 means the user already follows; any other value shows the follow
        // label.
        if(author.getIs_subscribe()==1) {
            holder.setText(R.id.tv_is_follow, "已关注");
        }else{
            holder.setText(R.id.tv_is_follow, "关注");
        }
        holder.setOnClickListener(R.id.iv_author_photo, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,AskAuthorAct.class);
                // The author id is passed as a String extra.
                intent.putExtra("ask_author_id",""+author.getAuthor_id());
                mContext.startActivity(intent);
            }
        });
        // Tags the label with the author it currently belongs to, so the async reply can tell
        // whether the row has since been rebound.
        holder.getView(R.id.tv_is_follow).setTag(author);
        holder.setOnClickListener(R.id.tv_is_follow, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //判断是否登录，没登录则进入登录界面
                if(!info.isLogin()) {
                    // Requires mContext to be an Activity, since the login screen is started for a
                    // result.
                    CommonUtils.OpenUserLoginActivityForResult(((Activity) mContext));

                }else{
                    String url;
                    // The current flag picks the action: a followed author is unfollowed and vice
                    // versa.
                    if(author.getIs_subscribe()==1){
                        url = BaseUrl.ASK_PROBLEM_UNSUBSCRIBE;
                    }else{
                        url = BaseUrl.ASK_PROBLEM_SUBSCRIBE;
                    }
                    RequestParams params = CommonUtils.initRequestParam(url);
                    params.addBodyParameter("author_id", author.getAuthor_id()+"");

                    // Error and cancel are ignored, so a failed request leaves the label and the
                    // flag unchanged and shows no message.
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onCancelled(CancelledException arg0) {
                        }
                        @Override
                        public void onError(Throwable arg0, boolean arg1) {
                        }
                        @Override
                        public void onFinished() {
                        }
                        @Override
                        public void onSuccess(String result) {
                            NewApiBaseBean commmonBean = new NewApiBaseBean();
                            try {
                                Gson gson = new Gson();
                                Type type = new TypeToken<NewApiBaseBean>() {
                                }.getType();
                                commmonBean = gson.fromJson(result, type);
                                if (commmonBean.status == 1) {
                                    // A row reused for another author keeps its own label.
                                    boolean sameRow = holder.getView(R.id.tv_is_follow).getTag() == author;
                                    // The flag on the Author object changes even when the row was
                                    // reused, so the next bind of that author shows the new state.
                                    if(author.getIs_subscribe()==1){
                                        if (sameRow) holder.setText(R.id.tv_is_follow, "关注");
                                        author.setIs_subscribe(0);
                                    }else{
                                        if (sameRow) holder.setText(R.id.tv_is_follow, "已关注");
                                        author.setIs_subscribe(1);
                                    }
                                }
                                // The server's info message is shown whatever the status. A
                                // response that fails to parse is only logged.
                                Toast.makeText(mContext,commmonBean.info,Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Log.e("dbg", e.toString());
                            }
                        }
                    });
                }
            }
        });
    }
}
