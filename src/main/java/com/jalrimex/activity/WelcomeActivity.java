/*
 * Runs the splash screen: it may first show a blocking privacy-agreement dialog, then sends the
 * user on to MainActivity after a timed ad or straight away for a deep link. onCreate calls go(),
 * which either shows startDialog or calls goAhead; agreeing in the dialog also calls goAhead.
 * goAhead hands "zzjj" scheme intents to Scheme and finishes. Otherwise it gets ad JSON from
 * MyApplication.AdStr or from the server, and flashAD picks either the SplashAd SDK or an in-house
 * image ad. A Handler-posted mAdRunnable or the ad callbacks end the screen, and the
 * onResume/onPause pair gates the jump after an SDK ad closes.
 */
package com.jalrimex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.adhub.ads.AdListener;
import com.adhub.ads.SplashAd;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.jalrimex.activity.bean.AdsInfo;
import com.jalrimex.activity.bean.OpenAcitivtyEntity;
import com.jalrimex.activity.main.MainActivity;
import com.jalrimex.activity.webview.OpenWebView;
import com.jalrimex.base.BaseActivity;
import com.jalrimex.base.BaseDataConfig;
import com.jalrimex.base.BaseUrl;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.MyApplication;
import com.jalrimex.base.Scheme;
import com.jalrimex.base.utils.SpHelpUtils;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 闪屏页面
 */

public class WelcomeActivity extends BaseActivity {

    /**
     * Static, so a value written by flashZJAD (seconds from the ad JSON times 1000) carries over
     * to later instances in the same process; 4000 is only the starting value.
     */
    private static int ADTIME = 4000;//闪屏时长（毫秒）
    public static final String IS_PUSH_KEY = "is_push_key";//推送，判断是否跳转到主页
    /**
     * Set from the launching intent in goAhead and read by mAdRunnable to skip opening
     * MainActivity for push launches.
     */
    private static boolean ispush;
    private static String SchemeData = "";
    private static boolean isScheme;
    private Gson gson;

    /**
     * Container that flashADHub makes visible and passes to SplashAd to render the SDK splash.
     */
    private FrameLayout adsParent;

    /**
     * Only starts MainActivity; every caller calls finish() itself afterwards.
     */
    public void goMain() {
        Intent intent = new Intent();
        intent.setClass(WelcomeActivity.this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        gson = new Gson();
        go();
    }

    /**
     * Picks the dialog text variant: the full first-run text if the app has never been entered,
     * the shorter "updated" text if the agreement changed, and no dialog at all otherwise.
     */
    private void go() {
        if (MyApplication.isFirstEnterApp) {
            Log.i("xwx_privacy", "4");
            startDialog(false);//第一次进入应用
        } else {
            if (MyApplication.userAggrementModity) {
                Log.i("xwx_privacy", "5");
                startDialog(true);//隐私协议修改了
            } else {
                Log.i("xwx_privacy", "6");
                goAhead();
            }
        }
    }

    /**
     * Reached either straight from go() or from the agree button, so views and the Handler are set
     * up here rather than in onCreate.
     */
    private void goAhead() {
        Intent intent = getIntent();
        ispush = intent.getBooleanExtra(IS_PUSH_KEY, false);

        // On API 21+ the layout is drawn behind fully transparent status and navigation bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //全屏显示
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        mLoadingView = findViewById(R.id.loadingImageView);
        // 广告模块显示
        mBtnAdLink = findViewById(R.id.btn_ad_link);
        // The skip button removes the pending timeout first; otherwise mAdRunnable would still
        // fire after finish and open MainActivity a second time.
        mBtnAdLink.setOnClickListener(v -> {
            mAdHandler.removeCallbacks(mAdRunnable);
            goMain();
            finish();
        });
        mAdImage = findViewById(R.id.ad);
        mAdHandler = new Handler();
        adsParent = findViewById(R.id.adsFl);

        String scheme = intent.getScheme();
        if (scheme != null && scheme.equals("zzjj")) {
            isScheme = true;
            SchemeData = intent.getDataString();
            // The main screen is started under the deep-link target only when the app was not
            // already running, so returning from the target lands somewhere.
            if (!MyApplication.app_is_run) {
                goMain();//第三方跳转进来且应用没有运行，需要加载着主页
            }
            new Scheme(SchemeData, this);
            Log.i("xwx", "open scheme");
            Log.i("xwx", "scheme data:" + SchemeData);
            finish();
        } else {
            isScheme = false;
            // A non-empty cached AdStr skips the network call; an empty one makes the loading view
            // visible while the request runs.
            String adJson = MyApplication.AdStr;

            if (TextUtils.isEmpty(adJson)) {
                mLoadingView.setVisibility(View.VISIBLE);
                RequestParams params = CommonUtils.initRequestParam(BaseUrl.NEW_API_URL);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // Bad JSON becomes an empty object, so it ends in flashAD("") like a
                        // response without an "ad" key.
                        JsonObject json;
                        try {
                            json = gson.fromJson(result, JsonObject.class);
                        } catch (JsonSyntaxException e) {
                            json = new JsonObject();
                        }
                        if (json != null && json.has("ad")) {
                            // toString() turns the "ad" element back into JSON text, which flashAD
                            // parses again as an array.
                            flashAD(json.get("ad").toString());
                        } else {
                            flashAD("");
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        flashAD("");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                        // Runs after both success and error, so the loading view is hidden in
                        // either case.
                        mLoadingView.setVisibility(View.GONE);
                    }
                });
            } else {
                Log.i("xwx_adjson2", "" + adJson);
                flashAD(adJson);
            }
        }
    }

    private SplashAd splashAd;

    /**
     * With ads present and SDK config allowing it (no_ad_only false), Math.random() > 0.5 sends
     * about half of launches to the SDK; otherwise one in-house ad is shown. With an empty array
     * the SDK is used only if it is both open and has splash enabled.
     */
    private void flashAD(String adJson) {
        AdsInfo adsInfo = MyApplication.getAdInfo();

        if (!TextUtils.isEmpty(adJson)) {
            JsonArray jsonArray;
            try {
                jsonArray = gson.fromJson(adJson, JsonArray.class);
            } catch (JsonSyntaxException | ClassCastException e) {
                // A non-array value or bad JSON is treated like no ads: no clamp, just the plain
                // timeout.
                jsonArray = null;
            }
            if (jsonArray != null) {
                int adcount = jsonArray.size();
                if (adcount > 0) {
                    if (adsInfo != null && !adsInfo.adhub.getNo_ad_only()) {
                        if (Math.random() > 0.5) {
                            flashADHub();
                            return;
                        }
                    }
                    flashZJAD(jsonArray, adcount);
                } else {
                    if (adsInfo != null && adsInfo.adhub.getOpen()) {
                        if (adsInfo.adhub.getSplash()) {
                            flashADHub();
                            return;
                        }
                    }
                }
                // Runs after flashZJAD may have set ADTIME, so a "time" of 2 gives 2000 ms,
                // clamped here to 3000; a "time" of 5 stays 5000.
                if (ADTIME < 3000) {
                    ADTIME = 3000;
                }
            }
        }
        // Not reached on the SDK path, whose early returns leave closing to the SDK callbacks.
        mAdHandler.postDelayed(mAdRunnable, ADTIME);
    }

    /**
     * The SDK path hands the screen to SplashAd; the activity is ended by onAdFailedToLoad or by
     * onAdClosed through jumpWhenCanClick, not by the Handler.
     */
    private void flashADHub() {
        adsParent.setVisibility(View.VISIBLE);
        mAdHandler.removeCallbacks(mAdRunnable);
        // ADTIME is passed as the last argument; the instance is kept so onDestroy can cancel it.
        splashAd = new SplashAd(WelcomeActivity.this, adsParent, null, "104020", new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.i("xwxAdHubsDemo", "onAdLoaded");
            }

            @Override
            public void onAdShown() {
                Log.i("xwxAdHubsDemo", "onAdShown");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.i("xwxAdHubsDemo", "onAdFailedToLoad:" + i);
                // A failed SDK load goes straight to the main screen instead of waiting for any
                // timeout.
                goMain();
                finish();
            }

            @Override
            public void onAdClosed() {
                Log.i("xwxAdHubsDemo", "onAdClosed");
                jumpWhenCanClick();
            }

            @Override
            public void onAdTick(long millisUnitFinished) {
                Log.i("xwxAdHubsDemo", "onAdTick millisUnitFinished == " + millisUnitFinished);
            }

            @Override
            public void onAdClicked() {
                Log.i("xwxAdHubsDemo", "onAdClick");
            }
        }, ADTIME);
    }

    /**
     * Picks one entry, binds its "pic" image and optional "link" click, and reads its "time" in
     * seconds into ADTIME for flashAD to post.
     */
    private void flashZJAD(JsonArray jsonArray, int adcount) {
        mAdImage.setVisibility(View.VISIBLE);
        mBtnAdLink.setVisibility(View.VISIBLE);
        // Rounding random() * (adcount - 1) gives an index from 0 to adcount - 1; with 3 ads it is
        // 0, 1 or 2.
        int randomindex = (int) Math.round(Math.random() * (adcount - 1));
        JsonObject json_item = jsonArray.get(randomindex).getAsJsonObject();
        if (json_item.has("pic")) {
            x.image().bind(mAdImage, json_item.get("pic").getAsString());
        }
        try {
            final String ad_url;
            ad_url = json_item.has("link") ? json_item.get("link").getAsString() : "";
            if (!TextUtils.isEmpty(ad_url))
                mAdImage.setOnClickListener(v -> {
                    mAdHandler.removeCallbacks(mAdRunnable);
                    // MainActivity is started before the link page so the page opens on top and
                    // going back lands on the main screen.
                    goMain();
                    if (!TextUtils.isEmpty(ad_url)) {
                        OpenAcitivtyEntity openAcitivtyEntity = new OpenAcitivtyEntity();
                        openAcitivtyEntity.type = "normal";
                        openAcitivtyEntity.url = ad_url;
                        CommonUtils.openActivity(openAcitivtyEntity, this);
                    }
                    finish();
                });
        } catch (Exception e) {
            Log.i("xwx", e.getMessage());
        }
        // Read after the click setup, so a missing or bad "link" does not stop the display time
        // from being applied.
        if (json_item.has("time")) {
            ADTIME = json_item.get("time").getAsInt() * 1000;
        }
    }

    private static final String ad_sp = "ad_time";
    Handler mAdHandler;
    private View mLoadingView;
    private View mBtnAdLink;
    private ImageView mAdImage;
    /**
     * Timeout action shared by all non-SDK paths: it always finishes, and opens MainActivity only
     * for a normal launch (not push, not scheme).
     */
    Runnable mAdRunnable = () -> {
        if (!ispush && !isScheme) {//既不是推送，又不是第三方跳转
            goMain();
        }
        finish();
    };

    /**
     * The dialog cannot be cancelled, so the user must pick agree or cancel; show() is called
     * before setContentView so the custom layout replaces the dialog's own content.
     */
    private void startDialog(boolean isModified) {
        final AlertDialog dialog = new AlertDialog.Builder(WelcomeActivity.this).create();
        dialog.show();
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.first_enter_app);
            window.setGravity(Gravity.CENTER);
            TextView tv_content = window.findViewById(R.id.tv_content);
            TextView tv_cancel = window.findViewById(R.id.tv_cancel);
            TextView tv_agree = window.findViewById(R.id.tv_agree);

            String content;
            if (isModified) {
                content = "    感谢您对掌中九江的支持!我们非常重视您的个人信息和隐私保护。我们的《隐私政策》和《用户协议》有更新，您可以上述对于的标题点击查看，如您对以上协议有任何疑问，可通过拨打电话0000-1234567与我们联系。您点击“同意”并继续的行为即表示您已阅读完毕并同意以上协议的全部内容。\n所有相关条款，您后续可在客户端“我的”栏目中点击继续查阅。如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务!";
            } else {
                content = "    感谢您对掌中九江的支持!我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请务必审慎阅读《隐私政策》和《用户协议》内的所有条款，尤其是:\n" + " 1.我们对您的个人信息的收集/保存/使用/对外提供/保护等规则条款，以及您的用户权利等条款;\n" + " 2. 约定我们的限制责任、免责条款;\n" + " 3.其他以颜色或加粗进行标识的重要条款。\n" + "如您对以上协议有任何疑问，可通过拨打电话0000-1234567与我们联系。您点击“同意”并继续的行为即表示您已阅读完毕并同意以上协议的全部内容。\n所有相关条款，您后续可在客户端“我的”栏目中查阅。如您同意以上协议内容，请点击“同意”，开始使用我们的产品和服务!";
            }

            SpannableStringBuilder style = new SpannableStringBuilder();
            style.append(content);
            // The first "《" starts the privacy-policy title and the last "《" starts the
            // user-agreement title; each span covers 6 characters, the bracketed four-character
            // title.
            int startIndex = content.indexOf("《");
            //给这段字体设置点击事件，并响应点击后发生的动作
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // When the URL is not cached, this tap loads it from config and opens the page
                    // once a URL is found.
                    if (TextUtils.isEmpty(MyApplication.privaceStr)) {
                        BaseDataConfig.getInstance(WelcomeActivity.this, false);
                        String privacy_json = MyApplication.baseDataConfig.getInfo("key_privacy");
                        JsonObject jsonObject = gson.fromJson(privacy_json, JsonObject.class);
                        if (jsonObject != null) {
                            if (jsonObject.has("url")) {
                                MyApplication.privaceStr = jsonObject.get("url").getAsString();
                                OpenWebView.open(getApplicationContext(), 1, MyApplication.privaceStr, "隐私政策");
                            }
                        }
                    } else {
                        OpenWebView.open(getApplicationContext(), 1, MyApplication.privaceStr, "隐私政策");
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.red));
                    ds.setUnderlineText(false);
                }
            }, startIndex, startIndex + 6, 0);
            // Same lookup-and-cache flow as the privacy link, but using "key_user_agreement" and
            // MyApplication.userAgreementStr.
            int endIndex = content.lastIndexOf("《");
            //给这段字体设置点击事件，并响应点击后发生的动作
            style.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (TextUtils.isEmpty(MyApplication.userAgreementStr)) {
                        BaseDataConfig.getInstance(WelcomeActivity.this, false);
                        String user_agreement_json = MyApplication.baseDataConfig.getInfo("key_user_agreement");
                        JsonObject jsonObject = gson.fromJson(user_agreement_json, JsonObject.class);
                        if (jsonObject != null) {
                            if (jsonObject.has("url")) {
                                MyApplication.userAgreementStr = jsonObject.get("url").getAsString();
                                OpenWebView.open(getApplicationContext(), 1, MyApplication.userAgreementStr, "用户协议");
                            }
                        }
                    } else {
                        OpenWebView.open(getApplicationContext(), 1, MyApplication.userAgreementStr, "用户协议");
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.red));
                    ds.setUnderlineText(false);
                }
            }, endIndex, endIndex + 6, 0);

            // LinkMovementMethod is what makes the ClickableSpans respond to taps.
            tv_content.setMovementMethod(LinkMovementMethod.getInstance());
            tv_content.setText(style, TextView.BufferType.SPANNABLE);

            // Declining keeps the first-run flag true, so the dialog shows again next launch, then
            // ends the process.
            tv_cancel.setOnClickListener(v -> {
                SpHelpUtils.put("SP_IS_FIRST_ENTER_APP", true);
                dialog.cancel();
                System.exit(0);
            });
            // Agreeing clears both flags for this process, starts the push and social SDKs only
            // now, then continues the normal splash flow.
            tv_agree.setOnClickListener(v -> {
                SpHelpUtils.put("SP_IS_FIRST_ENTER_APP", false);
                MyApplication.isFirstEnterApp = false;
                MyApplication.userAggrementModity = false;
                //初始化U-MENG
                MyApplication app = (MyApplication) getApplication();
                app.startUmPush();
                app.setUmsocial();
                goAhead();
                dialog.cancel();
            });
        }
    }

    /**
     * True only while the activity is resumed, or when the SDK ad closed while paused; it makes
     * sure jumping happens in the foreground.
     */
    public boolean canJumpImmediately = false;

    /**
     * 用一个变量控制当前开屏页面是否可以跳转，
     * 以便在 {@link WelcomeActivity#onResume} 方法中调用跳转到App的方法。
     */
    private void jumpWhenCanClick() {
        Log.d("AdHubsDemo", "jumpWhenCanClick canJumpImmediately== " + canJumpImmediately);
        // Example: the ad is closed while in the foreground, so the flag is true and it jumps at
        // once. If the user left via an ad click, onPause made it false, so the close only sets it
        // true and the next onResume performs the jump.
        if (canJumpImmediately) {
            goMain();
            finish();
        } else {
            canJumpImmediately = true;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("AdHubsDemo", "onResume canJumpImmediately== " + canJumpImmediately);
        // On the first resume the flag is still false, so nothing jumps; it is then set true so a
        // later ad close can jump immediately.
        if (canJumpImmediately) {
            jumpWhenCanClick();
        }
        canJumpImmediately = true;
    }

    @Override
    protected void onDestroy() {
        // splashAd exists only if the SDK path ran.
        if (splashAd != null) {
            splashAd.cancel(this);
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("AdHubsDemo", "onPause canJumpImmediately== " + canJumpImmediately);
        // Clearing the flag here stops an ad close while the screen is hidden from starting
        // MainActivity in the background.
        canJumpImmediately = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back and Home key events so the splash cannot be left by those
        // keys.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
