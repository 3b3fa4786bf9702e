/*
 * Lets a logged-in user bind a promotion code. On creation it GETs the current promotion status
 * and shows one of three states: a message (clickable to the user centre when a URL is present), a
 * panel saying a binding already exists, or an enabled code field and submit button. Submitting
 * POSTs the code, the user id, the push device token and a millisecond timestamp, plus a "sign"
 * value made by RSA-encrypting those four values joined together. The server's info text is then
 * shown in mProMotionInfo.
 */
package com.jalrimex.activity.user;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.PromotionCheckBean;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.activity.user.base.UserInfoDataBean;
import com.jalrimex.activity.webview.OpenWebView;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.push.PushTokenManager;
import com.jalrimex.base.utils.BaseActivityWithToolBar;
import com.jalrimex.base.utils.Rsa;

import java.util.Date;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * The activity itself is the click listener, and only the submit button is registered with it.
 */
public class UserPromotionAct extends BaseActivityWithToolBar implements View.OnClickListener {
    private View mBtnPromote;
    private View mSubmitBtn;
    private View mSubmitLayout;
    private EditText mETPromoteCode;
    private TextView mCheckInfo;
    private TextView mProMotionInfo;

    /**
     * Panel shown instead of the submit layout when the status says a binding already exists.
     */
    private View mPromoteDuplicateInfo;
    private TextView mTvDuplicateInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_promotion_activity);
        findView();
        init();
    }

    /**
     * Non-empty info takes priority over is_extension; the code field and button are enabled only
     * when info is empty and is_extension is 0.
     */
    private void init(){
        RequestParams params = CommonUtils.initRequestParam(BaseUrl.PROMOTION_CHECK_URL);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                PromotionCheckBean promotionCheckBean = gson.fromJson(result,PromotionCheckBean.class);
                String info = promotionCheckBean.info;
                //设置绑定信息
                if(!TextUtils.isEmpty(promotionCheckBean.info)){
                    if(!TextUtils.isEmpty(promotionCheckBean.url)){
                        mProMotionInfo.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                        mProMotionInfo.getPaint().setAntiAlias(true);//抗锯齿
                        // The URL's value is unused and only its presence matters, so info "abc"
                        // with a URL becomes "abc，请点击绑定。" underlined and opening the fixed
                        // user-centre page.
                        info += "，请点击绑定。";
                        mProMotionInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String childUrl = BaseUrl.HOST + "Web/User/index.html";
                                OpenWebView.open(UserPromotionAct.this,1,childUrl,"用户中心");
                            }
                        });
                    }
                    mProMotionInfo.setText(info);
                } else {
                    if(promotionCheckBean.is_extension != 0){
                        mSubmitLayout.setVisibility(View.GONE);
                        mPromoteDuplicateInfo.setVisibility(View.VISIBLE);
                        // Renders as a tab, the duplicate_promote string, a colon, the existing
                        // extension_id, a blank line, then a tab and duplicate_promote_1.
                        mTvDuplicateInfo.setText(
                            String.format("\t%1$s:%2$s\n\n\t%3$s",
                                getResources().getString(R.string.duplicate_promote),
                                promotionCheckBean.extension_id+"",
                                getResources().getString(R.string.duplicate_promote_1)
                            )
                        );
                    } else {
                        // This is the only place the input and the button are enabled, so they
                        // stay in their layout state until the status request succeeds with this
                        // result.
                        mETPromoteCode.setEnabled(true);
                        mSubmitBtn.setEnabled(true);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mProMotionInfo.setText("获取推广状态失败，请稍后重试。");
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
     * Must run before init(), because the status callback writes to the views looked up here.
     */
    private void findView(){
        mSubmitLayout = findViewById(R.id.submit_layout);

        mETPromoteCode = (EditText) findViewById(R.id.promotion_code);
        mSubmitBtn = findViewById(R.id.promote_submit);


        mPromoteDuplicateInfo = findViewById(R.id.promotion_duplicate_layout);
        mTvDuplicateInfo = (TextView) findViewById(R.id.tv_promotion_duplicate);

        mProMotionInfo = (TextView) findViewById(R.id.promote_info);

        mSubmitBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.promote_submit){
            // Trimmed but not checked for emptiness, so an empty code is still submitted.
            String promoteCode = mETPromoteCode.getText().toString().trim();
            UserInfo user = new UserInfo(this);
            // The bean from getInfo() is dereferenced for its id, so this click assumes a stored
            // logged-in user.
            UserInfoDataBean bean = user.getInfo();
            RequestParams params = CommonUtils.initRequestParam(BaseUrl.PROMOTION_URL);
            String userId = "" + bean.id;
            String deviceToken = PushTokenManager.getInstance().getDeviceToken(this);
            String device = deviceToken;
            // Milliseconds since the epoch as decimal text, sent as "time" and included in the
            // signed string.
            String timeStamp = new Date().getTime()+"";

            params.addBodyParameter("eid",promoteCode);
            params.addBodyParameter("userid",userId);
            params.addBodyParameter("device",device);
            params.addBodyParameter("time",timeStamp);
            // Joined with no separators in the order eid, userid, device, time, so "123", "45",
            // "tok" and "999" give "12345tok999", and the server must rebuild the same string to
            // check it.
            String originData = promoteCode+userId+device+timeStamp;
            // The result is sent as the "sign" body parameter next to the plain values it was
            // built from.
            String encryptinData = Rsa.encryptByPublic(originData, "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDXZykZOreBSkEdHe06aukeKSGK\nQPeOh+4czeiNfqxL64kc1M2bFvLKyKptpaKMrWGNLs/HZGAxMlqsX3DiyS77Yuf+\nfU1z8ECnNZy9kQIIuANnlwETbNcwW+3hGD5pG8TSiUo+oQCas0muDxoUZ2K5a5wj\n2zyFiXGB8t0H9m0ldQIDAQAB");
            params.addBodyParameter("sign", encryptinData);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    PromotionCheckBean promotionCheckBean = gson.fromJson(result,PromotionCheckBean.class);
                    // The server's info is shown whether or not the binding succeeded; the status
                    // fields of the response are not checked.
                    mProMotionInfo.setText(promotionCheckBean.info);
                    Log.i("xwx_pro",result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    mProMotionInfo.setText("提交失败，请稍后重试。");
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }
    }
}
