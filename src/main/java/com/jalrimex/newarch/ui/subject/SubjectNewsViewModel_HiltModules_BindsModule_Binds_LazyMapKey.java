/*
 * Holds SubjectNewsViewModel's fully qualified class name in one static string field.
 */
package com.jalrimex.newarch.ui.subject;

public abstract class SubjectNewsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.jalrimex.newarch.ui.subject.SubjectNewsViewModel";
}
