/*
 * Injection contract for OtherNewsListActivity; Hilt_OtherNewsListActivity.inject calls it.
 */
package com.jalrimex.newarch.ui.subject;

public interface OtherNewsListActivity_GeneratedInjector {
  void injectOtherNewsListActivity(OtherNewsListActivity otherNewsListActivity);
}
