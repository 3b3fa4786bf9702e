/*
 * Injection contract for CollsNewsListActivity; Hilt_CollsNewsListActivity.inject calls it.
 */
package com.jalrimex.newarch.ui.user;

public interface CollsNewsListActivity_GeneratedInjector {
  void injectCollsNewsListActivity(CollsNewsListActivity collsNewsListActivity);
}
