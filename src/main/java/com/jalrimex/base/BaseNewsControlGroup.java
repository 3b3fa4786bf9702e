/*
 * Drives the article action bar already present in the host activity's layout: comment box with
 * submit button, comment count, comment-list, share and favourite buttons. The constructor looks
 * up all views at once, so the activity must have set a content view with those ids first.
 * setSharedInfo supplies the per-article settings that reveal the bar and feed the comment,
 * favourite and share actions, while openComment points the next submission at a reply URL.
 * Requests go through xUtils and their outcome goes to BaseNewsControlInterface; the reply target
 * and the favourite state in settingBean are the state the handlers share.
 */
package com.jalrimex.base;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.LoginBean;
import com.jalrimex.activity.bean.NewApiBaseBean;
import com.jalrimex.activity.bean.NewsWebViewSettingBean;
import com.jalrimex.activity.user.base.UserInfo;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 基本的文章操作定义
 *     收藏、评论、转发
 */
public class BaseNewsControlGroup implements View.OnClickListener {

    private View mBtnComment;
    private View mControlGroup;
    private Button mBtnSubmit;
    private TextView mTvComment;
    private View mBtnShare;
    /**
     * Set through setActionCallback before actions are used; the favourite path skips it when
     * null.
     */
    public BaseNewsControlInterface actionCallback;
    private EditText mEtComment;
    private Activity activity = null;
    private ImageView mBtnFavorite;
    /**
     * Sent as pid with a comment only when non-empty.
     */
    private String mPID;
    /**
     * When non-empty, comments are posted here instead of settingBean.comment_api; cleared when
     * the comment box loses focus or a post succeeds.
     */
    private String mSubmitUrl;
    /**
     * Set once a setting with news_id 0 arrives and not reset by later calls.
     */
    private boolean mJustComment;
    private NewsWebViewSettingBean settingBean;
    private View mBtnGroup;
    private NewsWebViewSettingBean.ShareInfo shareInfo;
    private NewsWebViewSettingBean.ShareInfo ownshareInfo;


    public BaseNewsControlGroup(Activity activity_this)
    {
        // Comments allowed and the favourite icon not pre-selected.
        this.initGroup(activity_this, true, false);
    }

    public BaseNewsControlGroup(Activity activity_this, boolean allowComment, boolean isFavorite)
    {
       this.initGroup(activity_this, allowComment, isFavorite);
    }


    public void setActionCallback(BaseNewsControlInterface callback)
    {
        actionCallback = callback;
    }

    public void setVisibility(int visibility)
    {
        mControlGroup.setVisibility(visibility);
    }

    public void setSharedInfo(final NewsWebViewSettingBean baseSetting) {
        // Fields are set on the caller's thread right away while view changes are posted with
        // runOnUiThread, so this can be called from a network callback.
        settingBean = baseSetting;
        shareInfo = baseSetting.share;
        if(baseSetting.news_id == 0)
            mJustComment = true;

        // The bar stays hidden unless the setting names a comment-list URL.
        if(!TextUtils.isEmpty(baseSetting.comments_url))
        {
            activity.runOnUiThread(() -> {
                mControlGroup.setVisibility(View.VISIBLE);
                setControlVisiable(View.VISIBLE);
                // Concatenating with "" passes text; setText with a bare int would be taken as a
                // string resource id.
                mTvComment.setText(""+ settingBean.comment_count);
                // allow_comment other than 1 hides the input and submit button but leaves share
                // and favourite usable.
                if(baseSetting.allow_comment != 1)
                {
                    mEtComment.setVisibility(View.INVISIBLE);
                    mBtnSubmit.setVisibility(View.INVISIBLE);
                }
                if(baseSetting.is_collection == 1)
                    mBtnFavorite.setImageResource(R.drawable.favourite);
                // Comment-only mode removes the count, comment-list button and favourite button,
                // leaving the input and share.
                if(mJustComment)
                {
                    mTvComment.setVisibility(View.GONE);
                    mBtnComment.setVisibility(View.GONE);
                    mBtnFavorite.setVisibility(View.GONE);
                    mBtnComment.setClickable(false);
                }
            });
        }

        // The server message is shown on every call, whether or not comments_url is set.
        if(!TextUtils.isEmpty(settingBean.show_message))
            Toast.makeText(activity, settingBean.show_message, Toast.LENGTH_LONG).show();
    }

    private void initGroup(Activity this_activity, boolean allowComment, boolean isFavorite)
    {
        activity = this_activity;
        // Views must be found before the visibility changes below touch them.
        findView();
        if(!allowComment) {
            mEtComment.setVisibility(View.INVISIBLE);
            mBtnSubmit.setVisibility(View.INVISIBLE);
        }
        if(isFavorite)
            mBtnFavorite.setImageResource(R.drawable.favourite);
    }

    private void findView()
    {
        mControlGroup = activity.findViewById(R.id.control_group);
        mBtnShare = activity.findViewById(R.id.btn_shared);
        mBtnGroup = activity.findViewById(R.id.layout_btn_group);
        mBtnComment = activity.findViewById(R.id.btn_comment);
        mBtnFavorite = activity.findViewById(R.id.btn_favorite);
        mEtComment = activity.findViewById(R.id.et_comment);
        mBtnSubmit = activity.findViewById(R.id.btn_submit);
        mTvComment = activity.findViewById(R.id.tv_commentNo);

        // Together these four calls make the box wrap onto several lines instead of scrolling
        // sideways.
        mEtComment.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        mEtComment.setGravity(Gravity.TOP);   //适应8.0，没有这行代码，8.0上，EditText无法显示多行文字
        mEtComment.setSingleLine(false);
        mEtComment.setHorizontallyScrolling(false);

        // Input and buttons start hidden until setSharedInfo reveals them.
        setControlVisiable(View.INVISIBLE);
        mBtnComment.setOnClickListener(this);
        mBtnShare.setOnClickListener(this);
        mBtnFavorite.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);

        // While the box has focus the button group gives way to the submit button; losing focus
        // restores it and drops mSubmitUrl, so a reply target set by openComment lasts only while
        // the box is focused and later comments go to comment_api.
        mEtComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus)
                {
                    mBtnGroup.setVisibility(View.GONE);
                    mBtnSubmit.setVisibility(View.VISIBLE);
                }else {
                    mBtnGroup.setVisibility(View.VISIBLE);
                    mBtnSubmit.setVisibility(View.GONE);
                    mSubmitUrl = "";
                }
            }
        });
    }

    private void setControlVisiable(int visibility)
    {
        mEtComment.setVisibility(visibility);
        mBtnGroup.setVisibility(visibility);
    }

    /**
     * Sets the reply target before posting the UI work; requestFocus fires the focus listener,
     * which swaps in the submit button, and the keyboard is then toggled open.
     */
    public void openComment(String submitUrl, String pid)
    {
        mPID = pid;
        mSubmitUrl = submitUrl;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mEtComment.setVisibility(View.VISIBLE);
                mBtnSubmit.setVisibility(View.VISIBLE);
                mEtComment.requestFocus();
                InputMethodManager inputManager =(InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.btn_comment:
                // Opens the comment list only once share info exists; the URL itself comes from
                // settingBean.comments_url.
                if(getShareInfo() == null) {
                    Log.w("xwx_shared_warning", "shared info is null!");
                    return;
                }
                CommonUtils.openActivity("normal", settingBean.comments_url,activity);
                break;
            case R.id.btn_shared:
                doShare();
                break;
            case R.id.btn_favorite:
                doFavorite();
                break;
            case R.id.btn_submit:
                // Not logged in: the login screen opens and the typed text stays; the button has
                // not been disabled yet.
                if(!new UserInfo(activity).isLogin()) {
                    CommonUtils.OpenUserLoginActivityForResult(activity);
                    return;
                }
                // Disabled to block double submits; each early exit below and onFinished turn it
                // back on.
                mBtnSubmit.setClickable(false);
                String content = mEtComment.getText().toString();
                if(TextUtils.isEmpty(content))
                {
                    Toast.makeText(activity, "请填写评论内容。", Toast.LENGTH_LONG).show();
                    mBtnSubmit.setClickable(true);
                    return;
                }

                // mSubmitUrl wins when non-empty, else settingBean.comment_api; e.g. after
                // openComment("u","7") the post goes to u with pid 7, otherwise to comment_api
                // without pid. With neither, nothing is sent.
                if(!TextUtils.isEmpty(mSubmitUrl) || settingBean != null && !TextUtils.isEmpty(settingBean.comment_api)) {
                    RequestParams params = CommonUtils.initRequestParam(TextUtils.isEmpty(mSubmitUrl) ? settingBean.comment_api : mSubmitUrl);
                    params.addBodyParameter("content", content);
                    if(!TextUtils.isEmpty(mPID))
                        params.addBodyParameter("pid", mPID);
                    mBtnSubmit.setClickable(false);
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.i("xwx_share", result);
                            try {
                                Gson gson = new Gson();
                                LoginBean loginBean = gson.fromJson(result, LoginBean.class);
                                // Status 1 means accepted: box cleared, keyboard hidden, reply
                                // target dropped. The server info toast and afterComment run
                                // whatever the status.
                                if (loginBean.status == 1) {
                                    mEtComment.clearFocus();
                                    mEtComment.setText("");
                                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(mEtComment.getWindowToken(), 0);
                                    mPID = "";
                                    mSubmitUrl = "";
                                }
                                Toast.makeText(activity, "" + loginBean.info, Toast.LENGTH_LONG).show();
                                actionCallback.afterComment(content);
                            } catch (Exception e) {
                                Log.e("xwx_share", e.getMessage());
                            } finally {
                                mBtnSubmit.setClickable(true);
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            Toast.makeText(activity, "系统繁忙，请稍后再试。错误编码9001", Toast.LENGTH_LONG).show();
                            Log.e("xwx_share_failure", "" + ex);
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {

                        }

                        @Override
                        public void onFinished() {
                            // Runs after success or error, so submit is re-enabled in both cases.
                            mBtnSubmit.setClickable(true);
                        }
                    });
                } else {
                    mBtnSubmit.setClickable(true);
                }
                break;
            case R.id.btn_back:
                activity.finish();
                break;
            default:
                break;
        }
    }

    /** 收藏 **/
    public void doFavorite()
    {
        // Favouriting needs a login; otherwise the login screen opens and nothing is sent.
        if(!new UserInfo(activity).isLogin()) {
            CommonUtils.OpenUserLoginActivityForResult(activity);
            return;
        }
        mBtnFavorite.setClickable(false);
        // settingBean supplies news_id and the current state, so without setSharedInfo there is
        // nothing to send.
        if(settingBean == null) {
            Log.w("xwx_shared_warning", "shared info is null!");
            mBtnFavorite.setClickable(true);
            return;
        }
        // The request follows the local state: 1 sends cancel, any other value sends add.
        String action = settingBean.is_collection == 1? "cancel" : "add";
        RequestParams params = CommonUtils.initRequestParam(BaseUrl.FAVOURITE_SUBMIT_URL);
        params.addBodyParameter("news_id", "" + settingBean.news_id);
        params.addBodyParameter("action", action);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("xwx_share", result);
                Gson gson = new Gson();
                NewApiBaseBean gsonBean = gson.fromJson(result, NewApiBaseBean.class);
                Toast.makeText(activity, gsonBean.info, Toast.LENGTH_LONG).show();
                // The icon is picked from the state before toggling: a favourited article gets the
                // unfavourite icon and the reverse.
                int iconID = settingBean.is_collection == 1 ? R.drawable.unfavourite : R.drawable.favourite;
                // State and icon change only when status is 1; otherwise only the server message
                // is shown.
                if(gsonBean.status == 1) {
                    mBtnFavorite.setImageResource(iconID);
                    if (settingBean.is_collection == 1)
                        settingBean.is_collection = 0;
                    else
                        settingBean.is_collection = 1;
                }

                // The callback gets is_collection != 1 after any toggle: adding (0 to 1) reports
                // false, cancelling (1 to 0) reports true; it also runs with the unchanged state
                // when the request was rejected.
                if(actionCallback !=null)
                    actionCallback.afterFavouriteSuccess(settingBean.is_collection != 1);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("xwx_share_failure", "" + ex);
                Toast.makeText(activity, "系统繁忙，请稍后再试。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Favourite is re-enabled however the request ends.
                mBtnFavorite.setClickable(true);
            }
        });
    }

    /** 转发、分享 **/
    public void doShare()
    {
        // Without share info from the server or from setOwnshareInfo there is nothing to share.
        if(getShareInfo() == null) {
            Log.w("xwx_shared_warning", "shared info is null!");
            return;
        }

        UmShare umShare;
        // A remote image is used when given; otherwise the launcher icon is the thumbnail.
        if(!TextUtils.isEmpty(getShareInfo().img))
            umShare = new UmShare(activity, getShareInfo().title, getShareInfo().url, getShareInfo().img);
        else
            umShare = new UmShare(activity, getShareInfo().title, getShareInfo().url, R.drawable.ic_launcher);
        umShare.Share(new UmShare.UmShareShareInterface() {
            @Override
            public void shareCallback() {
                // Only logged-in users (id above 0) whose share info has a share_callback URL
                // report the share to the server; others get a toast inviting them to log in.
                // getShareInfo is read again here, at callback time.
                if(new UserInfo(activity).getInfo().id > 0 && !TextUtils.isEmpty(getShareInfo().share_callback))
                {
                    x.http().post(CommonUtils.initRequestParam(getShareInfo().share_callback),
                            new Callback.CommonCallback<String>() {
                                @Override
                                public void onSuccess(String result) {
                                    Log.i("xwx_share", result);
                                    try {
                                        Gson gson = new Gson();
                                        LoginBean loginBean = gson.fromJson(result, LoginBean.class);
                                        Toast.makeText(activity, "" + loginBean.info, Toast.LENGTH_LONG).show();
                                        actionCallback.afterShare();
                                    }catch (Exception e)
                                    {
                                        Log.e("xwx_share", e.getMessage());
                                    }
                                }

                                @Override
                                public void onError(Throwable ex, boolean isOnCallback) {
                                    Log.e("xwx_share_failure", "" + ex);
                                }

                                @Override
                                public void onCancelled(CancelledException cex) {

                                }

                                @Override
                                public void onFinished() {

                                }
                            });
                }else{
                    Toast.makeText(activity,"分享成功,登录后分享更可领金币!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onShareFailed(String error) {
                Toast.makeText(activity,"分享失败.", Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Hooks fired after the server answers a comment, share report or favourite request.
     */
    public interface BaseNewsControlInterface
    {
        /** 分享成功回调方法 **/
        void afterShare();
        /** 评论成功回调方法 **/
        void afterComment(String comment);
        /** 收藏成功回调方法 **/
        void afterFavouriteSuccess(boolean isCollection);
    }

    /**
     * Server share info from setSharedInfo wins; ownshareInfo is only the fallback when none was
     * given.
     */
    public NewsWebViewSettingBean.ShareInfo getShareInfo() {
        if(shareInfo != null)
            return shareInfo;
        return ownshareInfo;
    }

    public void setOwnshareInfo(NewsWebViewSettingBean.ShareInfo info)
    {
       ownshareInfo = info;
    }
}
