/*
 * Feeds a RecyclerView with one video row for each entry in the shared VideoListBean's data list,
 * plus one trailing footer row whose look follows the status set through updateLoadStatus. Each
 * video row sets up an embedded list player with the entry's stream, title and length. When that
 * setup succeeds, the row also loads a cover into the player's thumbnail. The comment button opens
 * the entry's comments page. The share and favorite buttons post to server endpoints through
 * xUtils and show the reply's info text in a Toast. The adapter keeps the same bean object the
 * activity appends pages to, so a notify call is enough after a page arrives.
 */
package com.jalrimex.activity.news.video;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.LoginBean;
import com.jalrimex.activity.bean.NewApiBaseBean;
import com.jalrimex.activity.bean.NewsWebViewSettingBean;
import com.jalrimex.activity.bean.OpenAcitivtyEntity;
import com.jalrimex.activity.bean.VideoListBean;
import com.jalrimex.activity.bean.VideoSummary;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.UmShare;

import fm.jiecao.jcvideoplayer_lib.JCUtils;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_TOP = -1;
    /**
     * Negative, so it cannot collide with the non-negative positions that getItemViewType returns
     * for video rows.
     */
    private static final int TYPE_FOOTER = -2;
    /**
     * Footer states that FooterViewHolder.bindItem reads; the activity passes them in through
     * updateLoadStatus.
     */
    public static final int LOAD_MORE = 0;    //正在加载更多
    public static final int LOAD_PULL_TO = 1; //上拉加载更多 隐藏
    public static final int LOAD_NONE = 2;    //没有更多加载
    public static final int LOAD_END = 3;     //隐藏底部

    /**
     * Starting at LOAD_PULL_TO means the footer binds hidden until the activity sets another
     * state.
     */
    private int status = LOAD_PULL_TO;

    private Activity context;
    /**
     * The activity appends later pages into root.data directly. A null root or a null list gives
     * zero rows, not even a footer.
     */
    private VideoListBean root;

    public VideoListAdapter(VideoNewsListActivity c, VideoListBean root) {
        // The activity is kept as the context for Glide, Toasts, login checks, share dialogs and
        // dp conversion.
        this.context = c;
        this.root = root;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //进行判断显示类型，来创建返回不同的View
        if(viewType == TYPE_FOOTER){
            // Any viewType other than TYPE_FOOTER gets the video layout, so the per-position types
            // all share one row layout. Inflating with a null parent is why the footer holder sets
            // its own layout params.
            View foot_view = View.inflate(parent.getContext(), R.layout.listview_footer,null);
            return new FooterViewHolder(foot_view);
        }
        View item = View.inflate(parent.getContext(),R.layout.item_video_player,null);
        VideoViewHolder holder = new VideoViewHolder(item);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof FooterViewHolder){
            FooterViewHolder fholder = (FooterViewHolder)holder;
            fholder.bindItem();
        } else if(holder instanceof VideoViewHolder) {
            VideoViewHolder vholder = (VideoViewHolder) holder;
            // The position indexes root.data directly; this works because the footer is the only
            // extra row and it always sits last.
            vholder.bindItem(root.data.get(position),position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        //如果position加1 等于 所有item的数量 就返回FooterView的ViewType
        if(position+1 == getItemCount()){
            return TYPE_FOOTER;
        }else{
            //根据位置返回相关的Type给 CreateViewHolder 的 viewType 参数
            return position;
        }
    }

    @Override
    public int getItemCount() {
        // A non-null but empty list still gives a count of 1, just the footer; the activity's
        // scroll listener treats that count of 1 as "nothing more to load".
        if(root==null||root.data==null) return 0;
        //这里加1是因为增加了底部FooterView
        return root.data.size() + 1;
    }
    /**
     * 更新加载状态
     */
    void updateLoadStatus(int status){
        // Rebinds every row, not just the footer, so visible video rows are set up again too.
        this.status = status;
        this.notifyDataSetChanged();
    }

    /**
     * Holds one video row's player and action views. Listeners are replaced on every bind, so a
     * recycled holder always acts on the VideoSummary it was last bound to.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder{
        JCVideoPlayerStandard player;
        TextView tvTime,tvComment;
        View llComment,llShare,llFav;
        ImageView lvFav;

        public VideoViewHolder(View itemView) {
            super(itemView);
            player = (JCVideoPlayerStandard)itemView.findViewById(R.id.videoplayer);
            tvTime = (TextView)itemView.findViewById(R.id.tv_time);
            tvComment = (TextView)itemView.findViewById(R.id.tv_comment_count);
            llComment = itemView.findViewById(R.id.ll_comment);
            llShare = itemView.findViewById(R.id.ll_share);
            llFav = itemView.findViewById(R.id.ll_favorite);
            lvFav = (ImageView) itemView.findViewById(R.id.iv_favorite);
        }

        /**
         * Time and comment count are set, and listeners attached, whatever setUp returns; only the
         * cover and autoplay depend on setUp succeeding.
         */
        public void bindItem(final VideoSummary videoSummary,int position){
            tvTime.setText(videoSummary.time);
            tvComment.setText(videoSummary.comment);
            //开始加载
            if (player.setUp(videoSummary.video
                    , JCVideoPlayer.SCREEN_LAYOUT_LIST
                    , videoSummary.title,videoSummary.length)) {

                //加载封面图
                RequestOptions options = new RequestOptions()
                        .centerCrop()
                        .error(R.drawable.default_loading_big_pic)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                // Disk caching is off, so covers are fetched again on each bind. A failed load
                // shows the default big picture; a successful one fades in over 2000 ms.
                Glide.with(context)
                        .load(videoSummary.img)
                        .apply(options)
                        .transition(new DrawableTransitionOptions().crossFade(2000))
                        .into(player.thumbImageView);

                //如果是wifi网络 且是列表的第一项 自动开始播放
                if (position == 0 && JCUtils.isWifiConnected(context)) {
                    // Only the row at position 0 on Wi-Fi starts on its own; the other rows wait
                    // for a tap.
                    player.startPlayLogic();
                }
            }

            llComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenAcitivtyEntity activityEntity = new OpenAcitivtyEntity();
                    activityEntity.type = "normal";
                    // videoSummary.setting is read without a null check here and in the share and
                    // favorite listeners, so each bound entry needs a setting object.
                    activityEntity.url = videoSummary.setting.comments_url;
                    CommonUtils.openActivity(activityEntity,context);
                }
            });
            llShare.setOnClickListener(v->doShare(videoSummary.setting.share));
            llFav.setOnClickListener(v->doFavorite(videoSummary.setting));
        }

        /**
         * A user who is not logged in is sent to the login screen for a result, and nothing else
         * happens.
         */
        public void doFavorite(final NewsWebViewSettingBean webViewSettingBea) {
            if(!new UserInfo(context).isLogin()){
                CommonUtils.OpenUserLoginActivityForResult(context);
                return;
            }
            // The button stays unclickable until onFinished, which allows one request per row at a
            // time. The null branch below re-enables it straight away because no request starts.
            llFav.setClickable(false);
            if(webViewSettingBea == null) {
                Log.w("xwx_shared_warning", "shared info is null!");
                llFav.setClickable(true);
                return;
            }
            // is_collection 1 means already favorited, so the request cancels; any other value
            // asks to add.
            String action = webViewSettingBea.is_collection == 1 ? "cancel":"add";
            RequestParams requestParams = CommonUtils.initRequestParam(BaseUrl.FAVOURITE_SUBMIT_URL);
            requestParams.addBodyParameter("news_id",""+ webViewSettingBea.news_id);
            requestParams.addBodyParameter("action",action);
            x.http().post(requestParams, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Log.i("xwx_share", result);
                    NewApiBaseBean bean = new Gson().fromJson(result, NewApiBaseBean.class);
                    Toast.makeText(context,bean.info, Toast.LENGTH_LONG).show();
                    // The icon is picked from the state before the toggle: 1 switches to the
                    // border icon, anything else to the filled favourite icon.
                    int mResId = webViewSettingBea.is_collection == 1?
                            R.drawable.ic_favorite_border_white_24dp:
                            R.drawable.favourite;
                    // Flag and icon change only when status is 1, so a refused request leaves both
                    // unchanged while the Toast still shows the server's info.
                    if (bean.status == 1){
                        lvFav.setImageResource(mResId);
                        if(webViewSettingBea.is_collection == 1){
                            webViewSettingBea.is_collection = 0;
                        } else
                            webViewSettingBea.is_collection = 1;
                    }
                }
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    Log.e("xwx_share_failure",""+ex);
                    // Network failures only show a generic busy message; clickability comes back
                    // in onFinished.
                    Toast.makeText(context, "系统繁忙，请稍后再试。", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }
                @Override
                public void onFinished() {
                    llFav.setClickable(true);
                }
            });
        }

        /**
         * With a null share nothing is shown; a warning is only logged.
         */
        void doShare(final NewsWebViewSettingBean.ShareInfo shareInfo){
            if(shareInfo == null) {
                Log.w("xwx_shared_warning", "shared info is null!");
                return;
            }
            UmShare umShare ;
            // A non-empty img URL is used as the share picture; otherwise the launcher icon is
            // used.
            if(!TextUtils.isEmpty(shareInfo.img))
                umShare =  new UmShare(context,shareInfo.title, shareInfo.url, shareInfo.img );
            else
                umShare = new  UmShare(context,shareInfo.title, shareInfo.url, R.drawable.ic_launcher);
            umShare.Share(new UmShare.UmShareShareInterface() {
                @Override
                public void shareCallback() {
                    UserInfo userInfo = new UserInfo(context);
                    // The server callback is posted only for a stored user id above 0 and a
                    // non-empty share_callback. Otherwise the user sees a Toast saying that
                    // sharing while logged in earns coins.
                    if(userInfo.getInfo().id > 0 && !TextUtils.isEmpty(shareInfo.share_callback)) {
                        RequestParams requestParams = CommonUtils.initRequestParam(shareInfo.share_callback);
                        x.http().post(requestParams, new Callback.CommonCallback<String>() {
                            @Override
                            public void onSuccess(String result) {
                                Log.i("xwx_share", result);
                                try {
                                    Gson gson = new Gson();
                                    // Parsing is wrapped so a malformed reply is logged instead of
                                    // thrown out of the network callback.
                                    LoginBean userBean = gson.fromJson(result, LoginBean.class);
                                    Toast.makeText(context, "" + userBean.info, Toast.LENGTH_LONG).show();
                                } catch (Exception e){
                                    Log.e("xwx_share",e.getMessage());
                                }
                            }

                            @Override
                            public void onError(Throwable ex, boolean isOnCallback) {
                                Log.e("xwx_share_failure",""+ex);
                            }

                            @Override
                            public void onCancelled(Callback.CancelledException cex) {
                            }

                            @Override
                            public void onFinished() {

                            }
                        });

                    } else {
                        Toast.makeText(context,"分享成功,登录后分享更可领金币!", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onShareFailed(String message) {
                    Toast.makeText(context,"分享失败.", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    /**
     * Shows the load-more prompt and spinner according to the adapter's shared status field.
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        TextView tv_load_prompt;
        ProgressBar progress;

        public FooterViewHolder(View foot_view) {
            super(foot_view);
            tv_load_prompt = (TextView) foot_view.findViewById(R.id.pull_to_refresh_loadmore_text);
            progress = (ProgressBar) foot_view.findViewById(R.id.pull_to_refresh_load_progress);
            // Full width and a fixed 40 dp height are set here because the layout was inflated
            // without a parent.
            foot_view.setLayoutParams(new LinearLayoutCompat.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    CommonUtils.convertDpToPixel(40.0F, context)));
        }

        private void bindItem() {
            // LOAD_MORE shows the spinner and a loading text. LOAD_PULL_TO ends hidden. LOAD_NONE
            // shows the no-more text without a spinner and leaves itemView visibility as it was.
            // LOAD_END only hides the row.
            switch (status){
                case LOAD_MORE:
                    progress.setVisibility(View.VISIBLE);
                    tv_load_prompt.setText("正在加载...");
                    itemView.setVisibility(View.VISIBLE);
                    break;

                case LOAD_PULL_TO:
                    progress.setVisibility(View.GONE);
                    tv_load_prompt.setText("上拉加载更多");
                    itemView.setVisibility(View.VISIBLE);
                    itemView.setVisibility(View.GONE);
                    break;

                case LOAD_NONE:
                    System.out.println("LOAD_NONE----");
                    progress.setVisibility(View.GONE);
                    tv_load_prompt.setText("已无更多加载");
                    break;

                case LOAD_END:
                    itemView.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
