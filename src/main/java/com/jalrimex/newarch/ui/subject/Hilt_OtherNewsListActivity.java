/*
 * Base activity that performs injection for OtherNewsListActivity. Its constructor hooks inject to
 * the context-available event. inject runs once, guarded by the injected flag, and passes the
 * activity to injectOtherNewsListActivity on the component obtained from a lazily created
 * ActivityComponentManager. The same manager opens saved-state handle holders in onCreate and
 * clears them in onDestroy. getDefaultViewModelProviderFactory wraps the inherited factory so Hilt
 * view models resolve.
 */
package com.jalrimex.newarch.ui.subject;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_OtherNewsListActivity extends ComponentActivity implements GeneratedComponentManagerHolder {
  /**
   * Created lazily; volatile lets the unlocked first check in componentManager skip locking once
   * it is set.
   */
  public volatile ActivityComponentManager componentManager;

  public final Object componentManagerLock = new Object();

  public boolean injected = false;

  public Hilt_OtherNewsListActivity() {
    _initHiltInternal();
  }

  private void _initHiltInternal() {
    // Runs inside ComponentActivity.onCreate before its body, so injected fields are ready when
    // subclass code runs.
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

  /**
   * Double-checked locking: a second null test under the lock keeps two threads from creating two
   * managers.
   */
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
    // Set before injecting, so a second context-available event or direct call does nothing.
    if (!injected) {
      injected = true;
      ((OtherNewsListActivity_GeneratedInjector) generatedComponent()).injectOtherNewsListActivity(UnsafeCasts.<OtherNewsListActivity>unsafeCast(this));
    }
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
