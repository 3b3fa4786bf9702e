/*
 * Declares the one method Hilt_NewsDetailActivity calls, after casting its component, to inject
 * the activity.
 */
package com.jalrimex.newarch.ui.news.detail;

public interface NewsDetailActivity_GeneratedInjector {
  void injectNewsDetailActivity(NewsDetailActivity newsDetailActivity);
}
