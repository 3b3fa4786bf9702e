/*
 * Declares the one method a component calls to fill BaoliaoActivity's injected members.
 */
package com.jalrimex.newarch.ui.baoliao;

public interface BaoliaoActivity_GeneratedInjector {
  void injectBaoliaoActivity(BaoliaoActivity baoliaoActivity);
}
