/*
 * Declares one method that receives a ListFragmentPage instance for an implementer to handle.
 */
package com.jalrimex.activity.news;

public interface ListFragmentPage_GeneratedInjector {
  void injectListFragmentPage(ListFragmentPage listFragmentPage);
}
