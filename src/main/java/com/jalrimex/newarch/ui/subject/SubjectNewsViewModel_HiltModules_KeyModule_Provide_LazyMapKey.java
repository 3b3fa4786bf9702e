/*
 * Holds the same SubjectNewsViewModel class name as the Binds key holder, in a static field.
 */
package com.jalrimex.newarch.ui.subject;

public abstract class SubjectNewsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "com.jalrimex.newarch.ui.subject.SubjectNewsViewModel";
}
