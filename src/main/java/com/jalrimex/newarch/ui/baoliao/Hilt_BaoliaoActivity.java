/*
 * Extends ComponentActivity and wires Hilt into BaoliaoActivity. A context listener registered by
 * the constructor triggers inject(). inject() casts the component from the lazily created
 * ActivityComponentManager and has it fill the activity's members. onCreate and onDestroy set up
 * and clear the manager's saved-state handle holders. The default ViewModel factory is wrapped by
 * Hilt's activity factory.
 */
package com.jalrimex.newarch.ui.baoliao;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Generated Hilt base class of {@link BaoliaoActivity}; injects its members once a context is available.
 */
public abstract class Hilt_BaoliaoActivity extends ComponentActivity implements
    GeneratedComponentManagerHolder {
  /**
   * Volatile, so the double-checked locking in componentManager() never hands another thread a
   * manager that is only partly built.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  /**
   * Guards inject(): once this is true, later calls do nothing.
   */
  public boolean injected = false;

  public Hilt_BaoliaoActivity() {
    super();
    // Registering here means ComponentActivity dispatches the listener during its own onCreate, so
    // members are set before a subclass's code that follows super.onCreate.
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  private void initSavedStateHandleHolders() {
    componentManager().initSavedStateHandleHolders();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Runs after super.onCreate, by which time the context listener has already triggered
    // injection.
    initSavedStateHandleHolders();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    componentManager().clearSavedStateHandleHolders();
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  public ActivityComponentManager createComponentManager() {
    return new ActivityComponentManager(this);
  }

  public final ActivityComponentManager componentManager() {
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  public void inject() {
    if (!injected) {
      // The flag is set before the injector call, so a re-entrant inject() during injection does
      // not inject a second time.
      injected = true;
      ((BaoliaoActivity_GeneratedInjector) this.generatedComponent()).injectBaoliaoActivity(UnsafeCasts.<BaoliaoActivity>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    // The superclass factory is passed in as the fallback that Hilt's activity factory wraps.
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
