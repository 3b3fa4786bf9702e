/*
 * Keeps the signed-in user as a single UserInfoDataBean row in the xUtils database, and runs the
 * account HTTP calls that change it. Every database write here goes through setInfo. It replaces
 * the table with one row, then tells the Hilt-provided UserRepository to log in (id above zero) or
 * log out, so both stores stay in step. Login, registration and the token check post form data
 * with xUtils, parse a LoginBean with Gson and store its data when status is 1. Logged out is just
 * a bean with id 0 and an empty token. All readers go through getInfo.
 */
package com.jalrimex.activity.user.base;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.jalrimex.activity.bean.LoginBean;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.DBDaoConfig;
import com.jalrimex.base.MyApplication;
import com.jalrimex.base.push.PushTokenManager;
import com.jalrimex.newarch.data.repository.UserRepository;
import com.jalrimex.newarch.di.UserRepositoryEntryPoint;

import dagger.hilt.android.EntryPointAccessors;

import java.util.HashMap;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UserInfo {
    /**
     * Push token read once in init, sent as push_id by checkUserLogin.
     */
    private String device_token;
    private Context mCtx;
    /**
     * Left null if getDb throws during init.
     */
    private DbManager db;

    public UserInfo(Context mCtx) {
        this.mCtx = mCtx;
        init();
    }

    public UserInfo() {
        this.mCtx = MyApplication.getInstance().APP_CONTEXT;
        init();
    }

    /**
     * Both constructors call this before anything else can run.
     */
    private void init() {
        try {
            db = x.getDb(DBDaoConfig.GetDaoConfig(mCtx));
        } catch (DbException e) {
            e.printStackTrace();
        }
        device_token = PushTokenManager.getInstance().getDeviceToken(mCtx);
    }

    /**
     * Any path that returns gives a non-null bean. It is either the first stored row, or a fresh
     * bean (id 0, empty strings) when the table is empty or the query throws DbException.
     */
    public UserInfoDataBean getInfo() {
        UserInfoDataBean u = new UserInfoDataBean();
        try {
            u = db.findFirst(UserInfoDataBean.class);
            if (u == null) u = new UserInfoDataBean();
        } catch (DbException e) {
            String dbError = e.getMessage();
            Log.e("xwx_user_db", dbError + "");
            u = new UserInfoDataBean();
        }
        return u;
    }

    /**
     * Deleting all rows first keeps at most one user stored. A failed delete or save is only
     * printed and the repository sync still runs. Example: a bean with id 0 leads to
     * syncLogoutFromOldArch.
     */
    public void setInfo(UserInfoDataBean info) {
        try {
            db.delete(UserInfoDataBean.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        try {
            db.save(info);
        } catch (DbException e) {
            e.printStackTrace();
        }
        UserRepository repo = EntryPointAccessors.fromApplication(mCtx.getApplicationContext(), UserRepositoryEntryPoint.class).userRepository();
        if (info.id > 0) repo.syncLoginFromOldArch(info);
        else repo.syncLogoutFromOldArch();
    }

    /**
     * Storing an empty bean clears the user and, through setInfo, also syncs logout.
     */
    public void loginOut() {
        UserInfoDataBean u = new UserInfoDataBean();
        setInfo(u);
        MobclickAgent.onProfileSignOff();
    }

    public void loginOut(UserCallInterface uci) {
        UserInfoDataBean u = new UserInfoDataBean();
        setInfo(u);
        MobclickAgent.onProfileSignOff();
        uci.CallBack();
    }

    /**
     * Registration shares the login response handling, so a successful register also stores the
     * returned user.
     */
    public void doRegister(String email, String password, String nickname,UserLoginCallBack callback) {
        RequestParams params = CommonUtils.initRequestParam(BaseUrl.USER_LOGIN_URL);
        params.addBodyParameter("action", "register");
        params.addBodyParameter("user_email", email);
        params.addBodyParameter("user_pass", password);
        params.addBodyParameter("nickname", nickname);
        doLogin(params, callback);
    }

    public void doLogin(String username, String password, UserLoginCallBack callback) {
        RequestParams params = CommonUtils.initRequestParam(BaseUrl.USER_LOGIN_URL_NEW);
        params.addBodyParameter("phone", username);
        params.addBodyParameter("password", password);
        doLogin(params, callback);
    }

    public void doLogin(String openid, String token, String type, String user_head, UserLoginCallBack callback) {
        RequestParams params = CommonUtils.initRequestParam(BaseUrl.USER_AUTHLOGIN_URL);
        params.addBodyParameter("type", "qqlogin");
        params.addBodyParameter("openid", openid);
        params.addBodyParameter("token", token);
        params.addBodyParameter("user_head", user_head);
        params.addBodyParameter("type", type);

        Log.i("xwx_login_platform",type);

        doLogin(params, callback);
    }

    /**
     * Posts asynchronously. Status 1 stores lb.data and then calls success, so the callback
     * already sees the new user through getInfo. Any other status gives failed(1, server info). A
     * parse error, a null body and a transport error all give failed(1) with a fixed message.
     * Cancellation calls neither method.
     */
    private void doLogin(RequestParams params, final UserLoginCallBack callback) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    Gson gson = new Gson();
                    LoginBean lb = gson.fromJson(result, new TypeToken<LoginBean>() {
                    }.getType());
                    if (lb.status == 1) {
                        UserInfoDataBean data = lb.data;
                        setInfo(data);
                        callback.success(data);
                    } else {
                        Log.e("xwx_login_failed", lb.info);
                        callback.failed(1, lb.info);
                    }
                } catch (Exception e) {
                    String ex = e.getMessage();
                    Log.e("xwx_login_success", ex + "");
                    callback.failed(1, "网络连接失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.e("xwx_login_failure", ex + "");
                callback.failed(1, "网络连接失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * With no stored id or token, clears the store and calls back at once. Otherwise it posts id,
     * token and push token and calls back after the reply. Status 1 replaces the stored user with
     * the server's copy and any other status logs out. An unparsable reply or a network error
     * leaves the stored user as it was. Cancellation never calls back.
     */
    public void checkUserLogin(final UserCallInterface callback) {
        UserInfoDataBean info = getInfo();
        if (info.id != 0 && !info.user_token.equals("")) {
            HashMap<String,String> hashMap = new HashMap<>();
            hashMap = id_and_token(hashMap);
            Log.i("xwx_check_login", BaseUrl.USER_CHECK_URL);
            RequestParams params = CommonUtils.initRequestParam(BaseUrl.USER_CHECK_URL);
            params.addBodyParameter("push_id", device_token);
            params.addBodyParameter("device_type", "1");
            params.addBodyParameter("id", info.id + "");
            params.addBodyParameter("token", info.user_token);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    LoginBean lb = new LoginBean();
                    try {
                        lb = gson.fromJson(result, new TypeToken<LoginBean>() {
                        }.getType());
                        // Gson returns null for an empty body. Throwing sends that case down the
                        // same keep-and-return path as a parse error.
                        if (lb == null) throw new Exception("blank result");
                    } catch (Exception e) {
                        callback.CallBack();
                        return;
                    }
                    if (lb.status == 1) {
                        UserInfoDataBean info = lb.data;
                        setInfo(info);
                    } else {
                        loginOut();
                    }
                    callback.CallBack();
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    callback.CallBack();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } else {
            // Reached for id 0 or an empty token. Saving an empty bean also syncs logout.
            UserInfoDataBean uid = new UserInfoDataBean();
            setInfo(uid);
            callback.CallBack();
        }
    }

    /**
     * Shows the server's info as a long toast for any status. A parse failure is only logged, and
     * a network error shows a fixed toast. Nothing is reported back to the caller.
     */
    public void userSign() {
        final UserInfoDataBean info = getInfo();
        RequestParams params = CommonUtils.initRequestParam(BaseUrl.USER_SIGN_URL);
        params.addBodyParameter("id", info.id + "");
        params.addBodyParameter("token", info.user_token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("xwx_sign", result);
                try {
                    Gson gson = new Gson();
                    LoginBean lb = gson.fromJson(result, new TypeToken<LoginBean>() {
                    }.getType());
                    if (lb.status == 1) {
                        Toast.makeText(mCtx, lb.info + "", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(mCtx, lb.info + "", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    String ex = e.getMessage();
                    Log.e("xwx_sign", ex + "");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(mCtx, "网络错误", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Only the stored id decides; the token is not checked.
     */
    public boolean isLogin() {
        return getInfo().id > 0;
    }

    /**
     * Fills the given map and returns that same map. When logged out it gives user_id "0" and an
     * empty token.
     */
    public HashMap<String, String> id_and_token(HashMap<String, String> map) {
        UserInfoDataBean info = getInfo();
        map.put("user_id", String.valueOf(info.id));
        map.put("token", info.user_token);
        return map;
    }

    /**
     * The signed-in user's id and token as JSON for a web page's action. With inDomainOnly, a page
     * whose host is outside the app's domain gets code 403 instead, as in BaseWebView.initwebdata.
     */
    public String getToken(String action, String host, boolean inDomainOnly) {
        if (inDomainOnly && !CommonUtils.urlInDomain("https://" + host)) return "{\"code\":403,\"message\":\"域名未授权\"}";
        HashMap<String, String> map = id_and_token(new HashMap<>());
        map.put("action", action);
        // Example: action "share" for user 5 gives code 200 with data holding user_id "5", the
        // token and action "share", with keys in HashMap order.
        return "{\"code\":200,\"message\":\"ok\",\"data\":" + new Gson().toJson(map) + "}";
    }
}
