/*
 * Holds SearchNewsViewModel's fully qualified class name in one static string field.
 */
package com.jalrimex.newarch.ui.search;

public abstract class SearchNewsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.jalrimex.newarch.ui.search.SearchNewsViewModel";
}
