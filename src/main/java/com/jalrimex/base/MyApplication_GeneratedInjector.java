package com.jalrimex.base;

/**
 * Injects the members of the application; implemented by the singleton component.
 */
public interface MyApplication_GeneratedInjector {
  /**
   * Sets the application's injectable members; called at most once, from hiltInternalInject.
   */
  void injectMyApplication(MyApplication myApplication);
}
