/*
 * Chrome client for the X5 web view of a BaseWebView. It serves the page's file inputs with a
 * system chooser, sends links meant for a new window into the existing web view, passes page
 * titles to the BaseWebView callback, and shows video fullscreen. The file choosers store the
 * page's callback on the BaseWebView and start the chooser for a result with
 * FILECHOOSER_RESULTCODE. onShowCustomView and onHideCustomView share fullScreenView, so a hide
 * must follow its show.
 */
package com.jalrimex.activity.webview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WebServerViewChromeClient extends WebChromeClient{

    private final Activity mCtx;
    private final BaseWebView mBaseWebView;
    /**
     * Adds the fullscreen video view over the window and removes it again.
     */
    private WindowManager windowManager;
    /**
     * Set by onShowCustomView and cleared by onHideCustomView; it is null while no video is
     * fullscreen.
     */
    private View fullScreenView;

    public WebServerViewChromeClient(Activity activity, BaseWebView baseWebView) {
        mCtx = activity;
        mBaseWebView = baseWebView;
        this.windowManager = activity.getWindowManager();
    }

    // file upload callback
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // The single-Uri callback is kept on BaseWebView; this overload limits the chooser to
        // images.
        mBaseWebView.mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mCtx.startActivityForResult(Intent.createChooser(i, "File Chooser"),
                BaseWebView.FILECHOOSER_RESULTCODE);
    }

    // file upload callback
    public void openFileChooser(ValueCallback uploadMsg, String acceptType) {
        // This overload ignores acceptType and allows any MIME type, unlike the image-only
        // overloads.
        mBaseWebView.mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        mCtx.startActivityForResult(
                Intent.createChooser(i, "File Browser"), BaseWebView.FILECHOOSER_RESULTCODE);
    }

    // file upload callback
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                String capture) {
        mBaseWebView.mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mCtx.startActivityForResult(
                Intent.createChooser(i, "File Chooser"), BaseWebView.FILECHOOSER_RESULTCODE);
    }

    // file upload callback
    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {
        // The multi-Uri callback goes to a separate field; returning true tells the web view the
        // chooser is handled here, so that callback has to be invoked later.
        mBaseWebView.uploadMessageAboveL = filePathCallback;
        openImageChooserActivity();
        return true;
    }

    // 新窗口中打开的链接交给当前的webview加载
    @Override
    public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
                                  Message resultMsg) {
        // The new WebView only catches URLs the new window would load and sends them to the main
        // web view, so no second view is shown; handing it back through the transport and
        // sendToTarget lets the load start.
        WebView newWebView = new WebView(view.getContext());
        newWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                mBaseWebView.webView.loadUrl(url);
                return true;
            }
        });
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();

        return true;
    }

    // Choose File
    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        mCtx.startActivityForResult(Intent.createChooser(i, "Image Chooser"),
                BaseWebView.FILECHOOSER_RESULTCODE);
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // Every received title is forwarded to mCallback, which must be set.
        mBaseWebView.mCallback.getTitle(title);
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
        super.onShowCustomView(view, customViewCallback);

        // The video view is added over the whole application window rather than inside the layout,
        // and fullScreen then forces landscape.
        windowManager.addView(view,new WindowManager.LayoutParams(WindowManager.LayoutParams.TYPE_APPLICATION));

        fullScreen(view);

        fullScreenView = view;
    }

    @Override
    public void onHideCustomView() {
        super.onHideCustomView();
        mCtx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Removes the view stored by the last show, after the orientation has been released to
        // unspecified.
        windowManager.removeViewImmediate(fullScreenView);
        fullScreenView = null;
    }

    private void fullScreen(View view){
        // At API 19 or lower the flags include IMMERSIVE_STICKY; newer versions set the other
        // flags without it.
        if(android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT){
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }else{
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        mCtx.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
}
