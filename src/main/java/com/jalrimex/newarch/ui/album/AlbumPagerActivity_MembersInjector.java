/*
 * Writes okHttpClient straight into the field, so that field must stay non-private and visible
 * within this package.
 */
package com.jalrimex.newarch.ui.album;

import okhttp3.OkHttpClient;

public abstract class AlbumPagerActivity_MembersInjector {
  public static void injectOkHttpClient(AlbumPagerActivity instance, OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }
}
