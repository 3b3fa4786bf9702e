/*
 * Two nested holders for SearchNewsViewModel: BindsModule's abstract binds returns it as a
 * ViewModel, and KeyModule's provide returns true. Private constructors forbid instances.
 */
package com.jalrimex.newarch.ui.search;

import androidx.lifecycle.ViewModel;

public final class SearchNewsViewModel_HiltModules {
  private SearchNewsViewModel_HiltModules() {
  }

  public abstract static class BindsModule {
    private BindsModule() {
    }

    public abstract ViewModel binds(SearchNewsViewModel vm);
  }

  public static final class KeyModule {
    private KeyModule() {
    }

    public static boolean provide() {
      return true;
    }
  }
}
