/*
 * Runs the login screen, which offers phone-and-password login, an SMS verification-code request
 * with a 60-second resend countdown, and third-party login through UMShareAPI for the WEIXIN, QQ
 * and SINA platforms. Every action first requires the privacy checkbox to be ticked. Phone login
 * and platform login both end in UserInfo.doLogin with the shared loginCallBack. On a full
 * success, that callback clears web cookies when the screen was opened with intent_name "view",
 * reports the sign-in, posts a LiveEventBus event and finishes. The lifecycle overrides forward
 * activity results and saved state to UMShareAPI, and onDestroy cancels the timer and releases it.
 */
package com.jalrimex.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.tencent.smtt.sdk.CookieManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.VerifyBean;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.activity.user.base.UserInfoDataBean;
import com.jalrimex.activity.user.base.UserLoginCallBack;
import com.jalrimex.activity.webview.OpenWebView;
import com.jalrimex.base.BaseDataConfig;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.PopupTip;
import com.jalrimex.base.utils.BaseActivityWithToolBar;

import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
 * 登录操作：
 * 调用登录方法
 */
public class UserLoginActivity extends BaseActivityWithToolBar {

    //登录
    private EditText et_tel;
    private EditText password;
    private Button verifyCode;
    private CheckBox mCbxPravicy;
    /**
     * Stays null until the first code request, and a new timer is made on each request; onDestroy
     * checks for null before cancelling.
     */
    private VerifyCountDown verifyCountDown;
    /**
     * openid and token are reset at the start of every auth completion, so a failed platform login
     * cannot reuse values from an earlier one.
     */
    private String openid = "";
    private String token = "";

    private PopupTip popupTip;

    /**
     * Channel name and payload posted on LiveEventBus after a successful login; listeners must
     * subscribe to KEY_LOGIN with String as the type.
     */
    public static final String KEY_LOGIN = "key_login";
    public static final String KEY_LOGIN_SUCCESS = "success";

    /**
     * Comes from the launching intent's "intent_name" extra; only the exact value "view" triggers
     * cookie clearing and RESULT_OK.
     */
    String mType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_login_activity);
        popupTip = new PopupTip(this);

        mType = getIntent().getStringExtra("intent_name");
        findView();
    }

    private void findView() {
        et_tel = (EditText) findViewById(R.id.login_tel);
        password = (EditText) findViewById(R.id.login_password);
        verifyCode = (Button) findViewById(R.id.verifyCode);
        mCbxPravicy = (CheckBox) findViewById(R.id.ckx_privacy);
        Button btSubmit = (Button) findViewById(R.id.login_submit);
        //WX
        ImageView wx_login = (ImageView) findViewById(R.id.wechat_login);
        //Sina
        ImageView sina_login = (ImageView) findViewById(R.id.sina_login);
        //QQ
        ImageView qq_login = (ImageView) findViewById(R.id.qq_login);
        TextView tvBindPhone = (TextView) findViewById(R.id.bind_phone);

        TextView tvUserAgree = (TextView) findViewById(R.id.tv_useragree);
        TextView tvPrivary = (TextView) findViewById(R.id.tv_privary);

        Gson gson = new Gson();
        // The agreement and privacy settings are stored as JSON text; when a setting is absent
        // Gson returns null, the URL stays "", and the link still opens with an empty address.
        JsonObject userAgreeObj = gson.fromJson(BaseDataConfig.getInstance(this).getInfo("key_user_agreement"), JsonObject.class);
        JsonObject privaryObj = gson.fromJson(BaseDataConfig.getInstance(this).getInfo("key_privacy"), JsonObject.class);
        String privaryUrl = "";
        String userAgreeUrl = "";
        if (privaryObj != null) {
            privaryUrl = privaryObj.get("url").getAsString();
        }
        if (userAgreeObj != null) {
            userAgreeUrl = userAgreeObj.get("url").getAsString();
        }

        // Copied into final locals because lambdas may only capture effectively final variables,
        // and privaryUrl is reassigned above.
        final String privary = privaryUrl;
        tvPrivary.setOnClickListener(v -> OpenWebView.open(this, 1, privary, "隐私政策"));

        final String agree = userAgreeUrl;

        tvUserAgree.setOnClickListener(v -> OpenWebView.open(this, 1, agree, "用户政策"));

        // The WEIXIN and QQ icons are hidden when their app is not installed, while the SINA icon
        // below is always wired.
        if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
            wx_login.setOnClickListener(v -> login(SHARE_MEDIA.WEIXIN));
        } else {
            wx_login.setVisibility(View.GONE);
        }

        sina_login.setOnClickListener(v -> login(SHARE_MEDIA.SINA));

        if (UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ)) {
            qq_login.setOnClickListener(v -> login(SHARE_MEDIA.QQ));
        } else {
            qq_login.setVisibility(View.GONE);
        }

        tvBindPhone.setOnClickListener(v -> {
            OpenWebView.open(this,1, BaseUrl.USER_PHONE_BIND,"绑定手机");
        });

        verifyCode.setOnClickListener(v->{
            if (!mCbxPravicy.isChecked()){
               popupTip.showError("尚未同意《用户协议》和《隐私政策》！");
               return;
            }
            String tel = et_tel.getText().toString();
            if(tel.equals("")){
                popupTip.showError("请填写手机号！");
            }
            else if(tel.matches("(^1\\d{10})$")){

                // The button is disabled before the request and is re-enabled only by the
                // countdown's onFinish, so even a failed send makes the user wait the full 60
                // seconds.
                verifyCode.setClickable(false);
                popupTip.showProgress("验证码发送中，请稍候...");
                RequestParams requestParams = CommonUtils.initRequestParam(BaseUrl.USER_VERIFYCODE);
                requestParams.addBodyParameter("phone",tel);
                // 1000*60 gives a 60000 ms total with a tick every 1000 ms.
                verifyCountDown = new VerifyCountDown(1000*60,1000);
                verifyCountDown.start();
                x.http().post(requestParams, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.i("xwx_verify_code",result);
                        try {
                            Gson gson = new Gson();
                            VerifyBean verifyBean = gson.fromJson(result, new TypeToken<VerifyBean>(){}.getType());
                            // A non-zero status counts as sent, and zero shows the server's info
                            // as the reason; parse errors are only logged and show no toast.
                            if(verifyBean.status != 0){
                                Toast.makeText(UserLoginActivity.this,"发送成功。",Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(UserLoginActivity.this,"发送失败:"+verifyBean.info,Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e){
                            Log.e("xwx_verify_code",e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        Log.e("xwx_verify_Code",""+ex);
                        Toast.makeText(UserLoginActivity.this,"发送失败:错误代码08988",Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinished() {
                        // Runs after both onSuccess and onError, so the progress popup is closed
                        // either way.
                        popupTip.dismiss();
                    }


                    @Override
                    public void onCancelled(CancelledException cex) {

                    }
                });
            }
            else{
                popupTip.showError("手机格式不正确！");
            }
        });

        // The checks run in order: consent, empty phone, phone format, empty password; only the
        // first failure is shown.
        btSubmit.setOnClickListener(v -> {
            if (!mCbxPravicy.isChecked()){
                popupTip.showError("尚未同意《用户协议》和《隐私政策》！");
                return;
            }
            String tel = et_tel.getText().toString();
            String pwd = password.getText().toString();
            //非空验证
            if (tel.equals("")) {
                popupTip.showError("请填写手机号！");
            } else if (!tel.matches("(^1\\d{10})$")) {
                popupTip.showError("手机格式不正确！");
            } else if (pwd.equals("")) {
                popupTip.showError("请填写密码");
            } else {
                popupTip.showProgress("正在登录，请稍候...");
                // The progress popup stays up until loginCallBack either dismisses it on success
                // or replaces it with the error message.
                new UserInfo(this).doLogin(tel, pwd,loginCallBack);
            }
        });
    }

    /**
     * Sends an app-wide broadcast with action "UserLoginActivity_LOGIN" and no extras.
     */
    private void sendBoardCast() {
        Intent intent = new Intent();
        intent.setAction("UserLoginActivity_LOGIN");
        sendBroadcast(intent);
    }

    private void login(SHARE_MEDIA platform) {
        if (!mCbxPravicy.isChecked()){
            popupTip.showError("尚未同意《用户协议》和《隐私政策》！");
            return;
        }
        // Only these three platforms start authorization, and any other value returns silently.
        if (platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.SINA) {

            UMShareAPI.get(this).getPlatformInfo(UserLoginActivity.this, platform, new UMAuthListener() {

                @Override
                public void onStart(SHARE_MEDIA share_media) {
                    popupTip.showProgress("正在登录，请稍候...");
                }

                @Override
                public void onComplete(SHARE_MEDIA platform, int i, Map<String, String> map) {

                    openid = "";
                    token = "";

                    if (platform == SHARE_MEDIA.WEIXIN) {
                        openid = map.get("openid");
                        token = map.get("accessToken");
                    } else if (platform == SHARE_MEDIA.QQ) {
                        openid = map.get("uid");
                        token = map.get("accessToken");
                    } else if (platform == SHARE_MEDIA.SINA) {
                        openid = map.get("uid");
                        token = map.get("accessToken");
                    }

                    // A missing or empty id is treated as a failed authorization and no server
                    // login is attempted.
                    if (TextUtils.isEmpty(openid) || openid.equals("")) {
                        popupTip.showError("授权失败");
                    } else {
                        popupTip.showProgress("正在登录，请稍候...");
                        String avatar_url = "";
                        if (platform == SHARE_MEDIA.WEIXIN) {
                            map.get("name").toString();
                            avatar_url = map.get("iconurl").toString();
                        } else if (platform == SHARE_MEDIA.QQ) {
                            map.get("name").toString();
                            avatar_url = map.get("iconurl").toString();
                        } else if (platform == SHARE_MEDIA.SINA) {
                            map.get("name").toString();
                            avatar_url = map.get("iconurl").toString();
                        }
                        // The platform's toString() is sent as the login type, alongside the id,
                        // the token and the avatar URL taken from "iconurl".
                        new UserInfo(UserLoginActivity.this).doLogin(openid, token, platform.toString(),  avatar_url,loginCallBack);

                    }
                }

                @Override
                public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                    popupTip.showError("授权错误");
                }

                @Override
                public void onCancel(SHARE_MEDIA share_media, int i) {
                    popupTip.showError("取消授权");
                }
            });
        }
    }


    /**
     * A single instance is shared by the phone and platform logins, so changes here affect both
     * paths.
     */
    private UserLoginCallBack loginCallBack = new UserLoginCallBack() {
        @Override
        public void success(String message) {
          if (mType != null && mType.equals("view")){
              //清除登录前的cookie
              CookieManager cookieManager = CookieManager.getInstance();
              cookieManager.removeAllCookie();
              cookieManager.flush();

              setResult(RESULT_OK);
          }
        }

        @Override
        public void failed(int code, String message) {
            popupTip.showError(message);
        }

        @Override
        public void success(UserInfoDataBean userInfo) {
            popupTip.dismiss();
            Toast.makeText(UserLoginActivity.this,"登录成功",Toast.LENGTH_LONG).show();
            if (mType != null && mType.equals("view")){
                //清除登录前的cookie
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                cookieManager.flush();

                setResult(RESULT_OK);
            }
            MobclickAgent.onProfileSignIn(""+userInfo.id);
            LiveEventBus.get(KEY_LOGIN,String.class).post(KEY_LOGIN_SUCCESS);
            finish();
        }
    };

    @Override
    public void onPause() {
        // Checks the stored login state each time the screen pauses and closes it if the user is
        // already logged in.
        UserInfo userInfo = new UserInfo(this);
        if (userInfo.isLogin()) {//如果已经成功登录，则直接退出
            finish();
        }
        super.onPause();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI needs this forwarded result to deliver the authorization outcome to the
        // UMAuthListener in login().
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (verifyCountDown != null) {
            verifyCountDown.cancel();
        }
        // Releases UMShareAPI's hold on this activity once the screen is destroyed.
        UMShareAPI.get(this).release();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets UMShareAPI keep its pending authorization state across activity recreation.
        UMShareAPI.get(this).onSaveInstanceState(outState);
    }

    /**
     * An inner class so it can update the verifyCode button directly; the label and clickability
     * it sets run on each tick and at the end.
     */
    class VerifyCountDown extends CountDownTimer{

        public VerifyCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
              verifyCode.setText("重新发送");
              verifyCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45300 ms remaining shows as 45 seconds.
            verifyCode.setText("请等待"+(millisUntilFinished/1000)+"秒...");
        }
    }
}
