/*
 * Sets up an X5 WebView found inside a given layout and exposes app actions to its pages. init
 * configures settings, cookies, the web and chrome clients, a JavaScript interface named "api" and
 * a share callback, and hands this object to the clients and the interface. initwebdata and
 * init_webdata pass the user id and token into the page only when the current URL is inside the
 * app's domain, then run page functions or fire DOM events. Methods that take a HashMap read their
 * arguments from it by key. PopupTip drives a tips overlay for progress, success and error
 * messages, and timed tips hide themselves.
 */
package com.jalrimex.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.jalrimex.activity.R;
import com.jalrimex.activity.bean.NewsWebViewSettingBean;
import com.jalrimex.activity.libs.progressbar.IndeterminateProgressBar;
import com.jalrimex.activity.user.UserLoginActivity;
import com.jalrimex.activity.user.base.UserInfo;
import com.jalrimex.activity.user.base.UserInfoDataBean;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.MyApplication;
import com.jalrimex.base.UmShare;
import com.jalrimex.layout.ObservableWebView;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseWebView {
    /**
     * Found by R.id.webView in the parent given to the constructor, so the parent must contain it.
     */
    public ObservableWebView webView;
    public ViewGroup contentParentView;
    public ValueCallback<Uri> mUploadMessage;
    public ValueCallback<Uri[]> uploadMessageAboveL;
    public final static int FILECHOOSER_RESULTCODE = 999;

    /**
     * Set once in init to the default agent plus " zzjj.app/" and the app version name.
     */
    public String userAgent;
    private String title;
    public PopupTip popuptip;
    public Activity activity;
    public JsApiCallback mCallback;

    /**
     * Snapshot of the user taken in init; initwebdata reads a fresh copy instead.
     */
    UserInfoDataBean mUser;
    UserInfo mInfo;
    /**
     * Set in init and shared by all four share methods.
     */
    UmShare.UmShareShareInterface shareCallback;

    /**
     * init runs before mCallback and contentParentView are assigned, so nothing it calls
     * synchronously can use them.
     */
    public BaseWebView(Activity _activity, ViewGroup parent, JsApiCallback callback) {
        init(_activity, parent);
        mCallback = callback;
        contentParentView = parent;
    }

    public static final String WEBVIEW = "view";
    /**
     * Request code that openLogin passes to startActivityForResult.
     */
    public static final int OPEN_LOGIN = 4003;

    private void init(Activity activity, ViewGroup parent) {
        Log.i("xwx", "baseWebView on Init");
        mInfo = new UserInfo(activity);
        mUser = mInfo.getInfo();
        this.activity = activity;
        webView = (ObservableWebView) parent.findViewById(R.id.webView);
        LinearLayout tipsLayout = (LinearLayout) parent.findViewById(R.id.tips_layout);
        popuptip = new PopupTip(tipsLayout);
        // The overlay starts as a spinner with no text.
        popuptip.showProgress();
        WebSettings webSettings = webView.getSettings();
        WebServerViewClient client = new WebServerViewClient(this.activity, this);
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new WebServerViewChromeClient(this.activity, this));
        PostInterceptJavascriptInterface piji = new PostInterceptJavascriptInterface(this);
        webView.addJavascriptInterface(piji, "api");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);  //设置可以访问文件
        webSettings.setJavaScriptEnabled(true);  //设置允许执行JavaScript脚本
        // Example: with version name 2.3 the agent ends in " zzjj.app/2.3".
        userAgent = webSettings.getUserAgentString() + " zzjj.app/" + MyApplication.PI.versionName;
        webSettings.setUserAgentString(userAgent);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(false);
        // Network images stay blocked until some later call sets this back to false.
        webSettings.setBlockNetworkImage(true);
        webSettings.setAppCacheEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager instance = CookieManager.getInstance();
            instance.setAcceptCookie(true);
            // Third-party cookies are enabled per view, and this call exists from Lollipop on.
            instance.setAcceptThirdPartyCookies(webView, true);
        }
        // No-cache mode sends every load to the network even though the app cache is enabled
        // above.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);

        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        // 隐藏X5内核显示的"QQ浏览器"提示
        this.activity.getWindow().getDecorView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                // Runs on every layout change of the whole window and hides only the first view
                // whose text matches.
                ArrayList<View> xwx = new ArrayList<View>();
                BaseWebView.this.activity.getWindow().getDecorView().findViewsWithText(xwx, "QQ浏览器", View.FIND_VIEWS_WITH_TEXT);
                if (xwx.size() > 0) {
                    View tmp = xwx.get(0);
                    tmp.setVisibility(View.GONE);
                }
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets pages start media playback without a tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets https pages load some http subresources.
            webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // A finished share fires a zzjjAppOnShare DOM event in the page. A failed share only shows
        // a toast.
        shareCallback = new UmShare.UmShareShareInterface() {
            @Override
            public void shareCallback() {
                String js = "javascript:(function(){document.dispatchEvent(new Event('zzjjAppOnShare'));})()";
                webView.loadUrl(js);
                Log.i("xwx_sharecallback", js);
            }

            @Override
            public void onShareFailed(String error) {
                Toast.makeText(BaseWebView.this.activity, "分享失败。", Toast.LENGTH_LONG).show();
            }
        };
    }

    /**
     * Fires a bubbling, cancelable DOM event on document through inline script. name is placed
     * inside single quotes, so it must not contain one.
     */
    private void disJsEvent(WebView view, String name) {
        view.loadUrl("javascript:(function(){" +
                "var e = document.createEvent('Event');" +
                "e.initEvent('" + name + "',true,true);" +
                "document.dispatchEvent(e);})()");
    }

    /**
     * The map is not read. Example: user 42 on an in-domain page, with WeChat installed and QQ
     * not, gives webviewinit('42', token, '1', '0', version) followed by app_init(). An off-domain
     * page gets '0' and an empty token.
     */
    public void initwebdata(HashMap<String, String> map) {
        Log.i("xwx", "initwebdata");
        String QQinstalled = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ) ? "1" : "0";
        String WechatInstalled = UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN) ? "1" : "0";
        UserInfoDataBean info = this.mInfo.getInfo();
        // A null URL, for example before any page has loaded, gets no credentials.
        String currentUrl = webView.getUrl();
        String userId = "0";
        String userToken = "";
        if (currentUrl != null && CommonUtils.urlInDomain(currentUrl)) {
            userId = String.valueOf(info.id);
            userToken = info.user_token;
        }
        String initfunction = "javascript:webviewinit('" + userId + "','" + userToken + "','" + WechatInstalled + "','" + QQinstalled + "','" + MyApplication.PI.versionName + "')";
        webView.loadUrl(initfunction);
        webView.loadUrl("javascript:app_init()");
    }

    /**
     * Resends the page data and fires zzjjAppOnLogin. Only for a URL inside the app's domain does
     * it also write the zzjj-header cookie for that URL and reload the page.
     */
    public void init_webdata(String url) {
        Log.i("xwx_WebViewinit_webdata", url);
        initwebdata(null);
        disJsEvent(webView, "zzjjAppOnLogin");
        if (CommonUtils.urlInDomain(url)) {
            CommonUtils.flushCookie(url, "zzjj-header", CommonUtils.GetExtraHttpRequestHeaderStr(""), activity);
            webView.reload();
        }
    }

    /**
     * The map is not read. The login screen is told it was opened from "view" and returns its
     * result under OPEN_LOGIN.
     */
    public void openLogin(HashMap<String, String> map) {
        Log.i("xwx", "openLogin");
        Intent userlogin = new Intent();
        userlogin.putExtra("intent_name", WEBVIEW);
        userlogin.setClass(activity, UserLoginActivity.class);
        activity.startActivityForResult(userlogin, OPEN_LOGIN);
    }

    /**
     * Clears the stored user; the page itself is not notified here.
     */
    public void Loginout(HashMap<String, String> map) {
        mInfo.loginOut();
    }
    //分享QQ

    public void shareQQ(HashMap<String, String> map) {
        // Reads url, title and img from the map, so a missing key yields null. The result comes
        // back through shareCallback.
        String url = map.get("url");
        String title = map.get("title");
        String img = map.get("img");
        UmShare share = new UmShare(activity, title, url, img);
        share.Share(SHARE_MEDIA.QQ, shareCallback);
    }

    //分享微信好友
    public void shareWechat(HashMap<String, String> map) {
        String url = map.get("url");
        String title = map.get("title");
        String img = map.get("img");
        UmShare share = new UmShare(activity, title, url, img);
        share.Share(SHARE_MEDIA.WEIXIN, shareCallback);
    }

    //分享微信朋友圈
    public void shareWechattime(HashMap<String, String> map) {
        String url = map.get("url");
        String title = map.get("title");
        String img = map.get("img");
        UmShare share = new UmShare(activity, title, url, img);
        share.Share(SHARE_MEDIA.WEIXIN_CIRCLE, shareCallback);
    }

    //分享微博
    public void shareSina(HashMap<String, String> map) {
        // Same pattern as the other share methods with the Weibo target; only this one logs.
        Log.i("xwx_share_legacy", "sina");
        String url = map.get("url");
        String title = map.get("title");
        String img = map.get("img");
        UmShare share = new UmShare(activity, title, url, img);
        share.Share(SHARE_MEDIA.SINA, shareCallback);
    }
    //webView显示提示信息

    public void showMsg(HashMap<String, String> map) {
        // type must be present. "success" and "error" show an icon tip for 2000 ms, "status" shows
        // a spinner with text and sets no timer, "close" hides the overlay, and any other value
        // shows plain text for 2000 ms.
        String type = map.get("type");
        String info = map.get("info");
        if (type.equals("success")) {
            popuptip.showSuccess(info);
        } else if (type.equals("error")) {
            popuptip.showError(info);
        } else if (type.equals("status")) {
            popuptip.showProgress(info);
        } else if (type.equals("close")) {
            popuptip.dismiss();
        } else {
            popuptip.show(info);
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Passed in by the creator and kept in mCallback; no method in this class calls it.
     */
    public interface JsApiCallback {
        void getTitle(String title);
        void hideControlGroup(String data);
        void switchChannel(String channel);
        void openComment(String data, String relateType);
        void getBaseDataCallback(NewsWebViewSettingBean data);
    }

    /**
     * One layout holds an icon, a spinner and a text line, and each show mode makes a different
     * subset visible. Timed shows post a delayed message that calls dismiss.
     */
    public class PopupTip {
        /**
         * Milliseconds before a timed tip hides.
         */
        private final int DEFAULT_TIME = 2000;
        /**
         * The field is named Handler, so Handler.xxx inside PopupTip means this instance. It is
         * built with the no-argument constructor and so binds to the Looper of the thread that
         * creates it, which must have one.
         */
        private dismissHandler Handler = new dismissHandler();
        private final int HANDLER_WHAT = 0;
        private LinearLayout layout;
        private ImageView image;
        private IndeterminateProgressBar progressBar;
        private TextView titleView;

        public PopupTip(LinearLayout layout) {
            init(layout);
        }

        /**
         * The layout must contain all three child views by id.
         */
        public void init(LinearLayout layout) {
            this.layout = layout;
            this.image = (ImageView) layout.findViewById(R.id.tips_image);
            this.progressBar = (IndeterminateProgressBar) layout.findViewById(R.id.tips_progressbar);
            this.titleView = (TextView) layout.findViewById(R.id.tips_title);
        }
        //显示提示信息

        private void show(int delay) {
            show();
            // Drops any pending hide so the new tip gets its full delay, not what is left of an
            // earlier timer.
            Handler.removeMessages(HANDLER_WHAT);
            Handler.sendEmptyMessageDelayed(HANDLER_WHAT, delay);
        }

        private void show() {
            this.layout.setVisibility(View.VISIBLE);
        }

        public void show(String info) {
            show(info, DEFAULT_TIME);
        }

        public void show(String info, int delay) {
            // Text-only mode hides the spinner and the icon.
            progressBar.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(info);
            show(delay);
        }

        public void show(int resId, String info) {
            show(resId, info, DEFAULT_TIME);
        }

        public void show(int resId, String info, int delay) {
            progressBar.setVisibility(View.GONE);
            // Icon mode, used by showError and showSuccess with their drawables.
            image.setVisibility(View.VISIBLE);
            image.setImageResource(resId);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(info);
            show(delay);
        }

        //支持ERROR,SUCCESS,PROGRESSING Tip消息，分别有成功Tip,错误Tip,加载Tip
        public void showError(String info) {
            showError(info, DEFAULT_TIME);
        }

        public void showError(String info, int delay) {
            show(R.drawable.error, info, delay);
        }

        public void showSuccess(String info) {
            showSuccess(info, DEFAULT_TIME);
        }

        public void showSuccess(String info, int delay) {
            show(R.drawable.success, info, delay);
        }

        public void showProgress(String info) {
            // Spinner with text, and no timer of its own.
            image.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.start();
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(info);
            show();
        }

        public void showProgress() {
            // Same without text; init uses this for the first display.
            image.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.start();
            titleView.setVisibility(View.GONE);
            show();
        }

        public void dismiss() {
            this.layout.setVisibility(View.GONE);
        }

        private class dismissHandler extends Handler {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only HANDLER_WHAT is ever sent, and any message received hides the layout.
                dismiss();
            }
        }
    }
}
