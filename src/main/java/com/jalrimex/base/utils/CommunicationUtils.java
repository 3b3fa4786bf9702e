/*
 * Helper tied to one activity that performs a news page's share, favourite and comment actions.
 * Callers first supply state: setSharedInfo gives the page settings (share data, news id,
 * favourite flag, comment endpoint) and setCommentInfo gives an optional reply target. The action
 * methods read those fields, post to the server through xUtils, show the server's info text as a
 * toast and update the buttons passed in. After a successful toggle, the favourite flag is flipped
 * inside the settings object itself, so repeated calls alternate between add and cancel.
 */
package com.jalrimex.base.utils;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.google.gson.Gson;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.LoginBean;
import com.jalrimex.activity.bean.NewApiBaseBean;
import com.jalrimex.activity.bean.NewsWebViewSettingBean;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.UmShare;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CommunicationUtils {

    public static final int FAB_ICON_SIZE_DP = 20;
    private final Activity mCtx;
    /**
     * Shared with the caller: favourite writes is_collection back into this object.
     */
    private NewsWebViewSettingBean settingBean;
    private NewsWebViewSettingBean.ShareInfo shareInfo;
    /**
     * The optional reply target. When mSubmitUrl is set, comments go there instead of to
     * settingBean.comment_api, and a non-empty mPID is sent as pid. A successful comment clears
     * both.
     */
    private String mSubmitUrl;
    private String mPID;

    public CommunicationUtils(Activity ctx) {
        mCtx = ctx;
    }

    /**
     * info must be non-null because share is read from it directly; a null share makes share()
     * only log a warning.
     */
    public void setSharedInfo(NewsWebViewSettingBean info) {
        settingBean = info;
        shareInfo = info.share;
    }

    public void setCommentInfo(String submitUrl, String pid) {
        mPID = pid;
        mSubmitUrl = submitUrl;
    }

    public void share() {
        if (shareInfo == null) {
            Log.w("xwx_shared_warning", "shared info is null!");
            return;
        }
        UmShare umShare = null;
        // A non-empty img is used as the share picture; otherwise the app's launcher icon is used.
        if (!TextUtils.isEmpty(shareInfo.img)) {
            umShare = new UmShare(mCtx, shareInfo.title, shareInfo.url, shareInfo.img);
        } else {
            umShare = new UmShare(mCtx, shareInfo.title, shareInfo.url, R.drawable.ic_launcher);
        }
        umShare.Share(new UmShare.UmShareShareInterface() {
            @Override
            public void shareCallback() {
                // A logged-in user (id above 0) whose share data has a share_callback URL gets
                // that URL posted, and the server's info text is shown. All other users get a
                // local toast asking them to log in to earn coins.
                if (new UserInfo().getInfo().id > 0 && !TextUtils.isEmpty(shareInfo.share_callback)) {
                    RequestParams params = CommonUtils.initRequestParam(shareInfo.share_callback);
                    x.http().post(params, new Callback.CommonCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            Log.i("xwx_share", result);
                            try {
                                Gson gson = new Gson();
                                LoginBean loginModel = gson.fromJson(result, LoginBean.class);
                                Toast.makeText(mCtx, "" + loginModel.info, Toast.LENGTH_LONG).show();
                            } catch (Exception ex) {
                                Log.e("xwx_share", ex.getMessage());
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
                } else {
                    Toast.makeText(mCtx, "分享成功,登录后分享更可领金币!", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onShareFailed(String error) {
                Toast.makeText(mCtx, "分享失败.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Toggles whether the current news item is a favourite. A user who is not logged in is sent to
     * the login screen and nothing is posted. The button stays unclickable while the request runs
     * and is re-enabled in onFinished, so a double tap cannot send two toggles.
     */
    public void favourite(FloatingActionButton btnFav, MenuItem otherMenu) {
        if (!new UserInfo().isLogin()) {
            CommonUtils.OpenUserLoginActivityForResult(mCtx);
            return;
        }
        btnFav.setClickable(false);
        if (settingBean == null) {
            Log.w("xwx_shared_warning", "shared info is null!");
            btnFav.setClickable(true);
            return;
        }
        //already in favourites: remove it, otherwise add it
        String action = "add";
        // is_collection 1 means the item is already a favourite, so cancel is sent; any other
        // value sends add.
        if (settingBean.is_collection == 1) {
            action = "cancel";
        }

        RequestParams params = CommonUtils.initRequestParam(BaseUrl.FAVOURITE_SUBMIT_URL);
        params.addBodyParameter("news_id", "" + settingBean.news_id);
        params.addBodyParameter("action", action);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("xwx_share", result);
                Gson gson = new Gson();
                NewApiBaseBean loginModel = gson.fromJson(result, NewApiBaseBean.class);
                Toast.makeText(mCtx, loginModel.info, Toast.LENGTH_LONG).show();
                // The default look is a red filled heart with the remove label, which fits the
                // state after an add. If the item was already a favourite, a white outline heart
                // with the add label is used instead.
                IconicsDrawable iconicsDrawable = new IconicsDrawable(mCtx, GoogleMaterial.Icon.gmd_favorite)
                        .color(Color.RED).sizeDp(FAB_ICON_SIZE_DP);
                String label = mCtx.getResources().getString(R.string.action_rmfavourite);
                //icon and label for the state after toggling
                if (settingBean.is_collection == 1) {
                    iconicsDrawable = new IconicsDrawable(mCtx, GoogleMaterial.Icon.gmd_favorite_border)
                            .color(Color.WHITE).sizeDp(FAB_ICON_SIZE_DP);
                    label = mCtx.getResources().getString(R.string.action_favourite);
                }
                // Only status 1 applies the new look and flips is_collection; with any other
                // status, only the server's message is shown. Example: with is_collection 0 and
                // status 1, the button shows the red heart and the remove label, is_collection
                // becomes 1, and the next call sends cancel.
                if (loginModel.status == 1) {
                    btnFav.setImageDrawable(iconicsDrawable);
                    if (settingBean.is_collection == 1) {
                        settingBean.is_collection = 0;
                    } else {
                        settingBean.is_collection = 1;
                    }
                    //set fab label
                    btnFav.setLabelText(label);
                    if (otherMenu != null) {
                        otherMenu.setTitle(label);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("xwx_share_failure", "" + ex);
                // The toast tells the user the system is busy and to retry later; the favourite
                // state is left as it was.
                Toast.makeText(mCtx, "系统繁忙，请稍后再试。", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                btnFav.setClickable(true);
            }
        });
    }

    /**
     * Posts content as a comment. The endpoint is mSubmitUrl when it is non-empty, otherwise
     * settingBean.comment_api. If neither is available, the button is re-enabled and nothing is
     * sent.
     */
    public void submitComment(ImageButton btnSubmit, final EditText etComment, String content) {
        if (!new UserInfo().isLogin()) {
            CommonUtils.OpenUserLoginActivityForResult(mCtx);
            return;
        }
        btnSubmit.setClickable(false);
        if (TextUtils.isEmpty(mSubmitUrl)) {
            if (settingBean == null || TextUtils.isEmpty(settingBean.comment_api)) {
                btnSubmit.setClickable(true);
                return;
            }
        }
        // The check above ensures settingBean is non-null whenever the comment_api branch is taken
        // here.
        RequestParams params = CommonUtils.initRequestParam(TextUtils.isEmpty(mSubmitUrl) ? settingBean.comment_api : mSubmitUrl);
        params.addBodyParameter("content", content);
        if (!TextUtils.isEmpty(mPID)) {
            params.addBodyParameter("pid", mPID);
        }

        btnSubmit.setClickable(false);

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("xwx_share", result);
                try {
                    Gson gson = new Gson();
                    LoginBean loginModel = gson.fromJson(result, LoginBean.class);
                    // Only status 1 clears the input, hides the keyboard and resets the reply
                    // target, so the next comment goes to the default endpoint without a pid. On
                    // any other status, the typed text stays for another try.
                    if (loginModel.status == 1) {
                        etComment.clearFocus();
                        etComment.setText("");
                        UIUtils.hideSoftKeyboard(mCtx);
                        mPID = "";
                        mSubmitUrl = "";
                    }
                    Toast.makeText(mCtx, "" + loginModel.info, Toast.LENGTH_LONG).show();

                } catch (Exception ex) {
                    Log.e("xwx_share", ex.getMessage());
                } finally {
                    // The button is also re-enabled in onFinished, so it comes back after an error
                    // as well.
                    btnSubmit.setClickable(true);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(mCtx, "系统繁忙，请稍后再试。错误编码9001", Toast.LENGTH_LONG).show();
                Log.e("xwx_share_failure", "" + ex);
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                btnSubmit.setClickable(true);
            }
        });

    }
}
