/*
 * Static setter that stores the given OkHttpClient in the activity's okHttpClient field, replacing
 * any earlier value.
 */
package com.jalrimex.newarch.ui.video;

import okhttp3.OkHttpClient;

public abstract class VideoNewsListActivity_MembersInjector {

    public static void injectOkHttpClient(com.jalrimex.newarch.ui.video.VideoNewsListActivity instance,
            OkHttpClient okHttpClient) {
        instance.okHttpClient = okHttpClient;
    }
}
