/*
 * Starts WebViewActivity with type, url and title extras. From a FragmentActivity it starts for a
 * result with request code 9001. Any other context, even a plain Activity, gets
 * FLAG_ACTIVITY_NEW_TASK and no result. The shorter overloads fill in an empty title, and the
 * url-only overload also uses EXTRA_TYPE_DEFAULT.
 */
package com.jalrimex.activity.webview;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/**
 * description: 打开webview页面
 */
public class OpenWebView {
    public static final int EXTRA_TYPE_DEFAULT = 0;
    public static final int EXTRA_TYPE_NO_FOOT = 1;
    public static final int EXTRA_TYPE_NO_TITLE = 2;
    public static final int EXTRA_TYPE_NO_THING = 3;

    public static void open(Context ctx, int type, String url, String title) {

        Intent intent = new Intent();
        intent.setClass(ctx, WebViewActivity.class);
        intent.putExtra("web_type", type);
        intent.putExtra("web_url", url);
        intent.putExtra("web_title", title);
        if (ctx instanceof FragmentActivity) {
            ((FragmentActivity) ctx).startActivityForResult(intent, 9001);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    public static void open(Context ctx, int type, String url) {
        open(ctx, type, url, "");
    }

    public static void open(Context ctx, String url) {
        open(ctx, EXTRA_TYPE_DEFAULT, url, "");
    }
}
