/*
 * Declares one method that receives a MainActivity instance for an implementer to handle.
 */
package com.jalrimex.activity.main;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
