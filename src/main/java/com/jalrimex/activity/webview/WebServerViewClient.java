/*
 * Handles navigation for the in-app browser. Clicked links that Scheme reports as isZZJJ are
 * consumed, http links are reloaded in the same view with extra request headers, and other schemes
 * go to Android as ACTION_VIEW. While a page loads, the BaseWebView popup shows progress; when
 * loading finishes the popup is dismissed and two DOM events are fired into the page. On each page
 * start inside CommonUtils' domain, the header cookie is written, and the page is reloaded when a
 * non-empty cookie string still lacks it.
 */
package com.jalrimex.activity.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.jalrimex.base.CommonUtils;
import com.jalrimex.base.Scheme;

import java.net.URI;

public class WebServerViewClient extends WebViewClient {
	public final static String TAG = "xwx_WebViewClient";
	public WebView mWebView = null;
	public Context mContext;
	public BaseWebView mBaseWebView = null;
	public BaseWebView.PopupTip mPopup = null;
	
	private final String mHeaderStr;

	/**
	 * Reads webView, popuptip and, later, mCallback from the given BaseWebView. The context must
	 * be an Activity, because shouldOverrideUrlLoading casts it.
	 */
	public WebServerViewClient(Context context, BaseWebView webview) {
		super();
		mContext = context;
		mWebView = webview.webView;
		mBaseWebView = webview;
		mPopup = webview.popuptip;
		mHeaderStr = CommonUtils.GetExtraHttpRequestHeaderStr("");
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		try {
			// java.net.URI rejects a raw space, so "a b.html" becomes "a%20b.html" first. Any
			// other illegal character still throws into the outer catch.
			url = url.replaceAll(" ", "%20");
			
			URI uri = new URI(url);
			Scheme um = new Scheme(uri, (Activity) mContext);
			if (um.isZZJJ()) {
				return true;
			}
			if (um.isHttp()) {
				// The load goes through this view so that every navigation, not just the first,
				// carries the extra headers.
				view.loadUrl(url, CommonUtils.GetExtraHttpRequestHeader(url));
			}
			else {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				try {
					mContext.startActivity(intent);
				} catch (Exception e) {
					// No app takes this scheme: the page stays, as in ComposeWebViewClient.
					Log.w(TAG, "no activity for " + url, e);
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "shouldOverrideUrlLoading failed: " + url, e);
			return false;
		}
		// True once handled above; after a failure the WebView falls back to its default
		// loading.
		return true;
	}

	/**
	 * Builds a javascript: URL that creates a bubbling, cancelable Event with the given name and
	 * dispatches it on document. The name is pasted inside single quotes, so it must not contain
	 * one.
	 */
	private void disJsEvent(WebView view, String e){
		String url = "javascript:(function(){var e = document.createEvent('Event');e.initEvent('" + e
				+ "',true,true);document.dispatchEvent(e);})()";
		view.loadUrl(url);
	}
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

		Log.i(TAG, "polling:onReceivedSslError");
		// Cancelling stops the load of any page whose certificate raised an error.
		handler.cancel();
	}
	
	
	@Override
    public void onPageFinished(WebView view, String url) { 
		Log.i("xwx_pagefinish", url);
		view.getSettings().setBlockNetworkImage(false);
		mPopup.dismiss();
		
		// The page receives the bridge-ready event before the login event.
		disJsEvent(view, "zzjjAppJSBridgeReady");
		disJsEvent(view, "zzjjAppOnLogin");
    }  

	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.i("xwx_pagestart", url);
		
		mPopup.showProgress();
		
		// Lets the host hide its controls for this URL, so mCallback must be set on the
		// BaseWebView.
		mBaseWebView.mCallback.hideControlGroup(url);
		
		if (CommonUtils.urlInDomain(url)) {			
			// The header cookie is written before it is read back below.
			CommonUtils.flushCookie(url, "zzjj-header", CommonUtils.GetExtraHttpRequestHeaderStr(""), mContext);
			
			String cookie = CookieManager.getInstance().getCookie(url);
			Log.i("xwx_WebViewClientgeta", (!TextUtils.isEmpty(cookie) && !cookie.contains("zzjj-header")) + "|" + cookie);
			
			// A non-empty cookie string without the header means this request went out without it,
			// so the page is reloaded to send it.
			if (!TextUtils.isEmpty(cookie) && !cookie.contains("zzjj-header")) {
				
				Log.i("xwx_WebViewClientgetc", cookie);
				
				// 始终将cookie带过去
				mWebView.reload();
			}
		}
    }
	
	@Override
	public void onScaleChanged(WebView view, float oldScale, float newScale) {
		super.onScaleChanged(view, oldScale, newScale);
		// Focus is taken back after every zoom change.
		view.requestFocus();
		view.requestFocusFromTouch();
	}
}
