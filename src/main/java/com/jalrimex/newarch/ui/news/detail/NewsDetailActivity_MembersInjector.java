/*
 * A static method assigns a LegacyHttp instance straight into NewsDetailActivity's legacyHttp
 * field.
 */
package com.jalrimex.newarch.ui.news.detail;

import com.jalrimex.newarch.data.remote.LegacyHttp;

public abstract class NewsDetailActivity_MembersInjector {
  public static void injectLegacyHttp(NewsDetailActivity instance, LegacyHttp legacyHttp) {
    instance.legacyHttp = legacyHttp;
  }
}
