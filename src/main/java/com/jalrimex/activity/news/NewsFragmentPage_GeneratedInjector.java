/*
 * Declares one method that receives a NewsFragmentPage instance for an implementer to handle.
 */
package com.jalrimex.activity.news;

public interface NewsFragmentPage_GeneratedInjector {
  void injectNewsFragmentPage(NewsFragmentPage newsFragmentPage);
}
