/*
 * One static setter that stores the given OkHttpClient in an OtherNewsListActivity's okHttpClient
 * field.
 */
package com.jalrimex.newarch.ui.subject;

import okhttp3.OkHttpClient;

public abstract class OtherNewsListActivity_MembersInjector {
  public static void injectOkHttpClient(OtherNewsListActivity instance, OkHttpClient okHttpClient) {
    instance.okHttpClient = okHttpClient;
  }
}
