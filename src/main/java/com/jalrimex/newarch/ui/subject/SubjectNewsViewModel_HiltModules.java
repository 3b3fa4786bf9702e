/*
 * Two nested holders for SubjectNewsViewModel: BindsModule's abstract binds returns it as a
 * ViewModel, and KeyModule's provide returns true. Private constructors forbid instances.
 */
package com.jalrimex.newarch.ui.subject;

import androidx.lifecycle.ViewModel;

public final class SubjectNewsViewModel_HiltModules {
  private SubjectNewsViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(SubjectNewsViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
