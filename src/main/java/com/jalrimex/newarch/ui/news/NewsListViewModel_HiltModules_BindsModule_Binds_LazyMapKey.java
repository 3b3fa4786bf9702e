/*
 * Holds NewsListViewModel's fully qualified class name in a mutable static string.
 */
package com.jalrimex.newarch.ui.news;

public abstract class NewsListViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.jalrimex.newarch.ui.news.NewsListViewModel";
}
