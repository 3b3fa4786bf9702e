/*
 * Base activity that injects dependencies into WelcomeActivity. A context listener added in the
 * constructor calls inject(). inject() takes the component from a lazily built
 * ActivityComponentManager and passes the activity to WelcomeActivity_GeneratedInjector. onCreate
 * and onDestroy initialise and clear the manager's saved-state handle holders. The default
 * ViewModel factory is wrapped by DefaultViewModelFactories.
 */
package com.jalrimex.newarch.ui.welcome;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_WelcomeActivity extends ComponentActivity implements GeneratedComponentManagerHolder {
    /**
     * Volatile so that a manager created under the lock in componentManager() is seen fully built
     * by other threads.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    /**
     * Set to true before injection starts, so later calls to inject() do nothing.
     */
    public boolean injected = false;

    public Hilt_WelcomeActivity() {
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        // Context-available listeners run inside ComponentActivity.onCreate, so fields are
        // injected before a subclass's code after super.onCreate.
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_WelcomeActivity.this.inject();
            }
        });
    }

    private void initSavedStateHandleHolders() {
        componentManager().initSavedStateHandleHolders();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // By this point inject() has already created the component manager through
        // generatedComponent().
        initSavedStateHandleHolders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the holders initialised in onCreate.
        componentManager().clearSavedStateHandleHolders();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * Used once by componentManager(); a subclass may override it because it is neither private
     * nor final.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    /**
     * Double-checked locking: the first null test avoids the lock once the manager exists, and the
     * second stops two threads from both creating one.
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

    /**
     * The component is cast to the injector interface, and this activity is cast to
     * WelcomeActivity before being injected.
     */
    public void inject() {
        if (!injected) {
            injected = true;
            ((WelcomeActivity_GeneratedInjector) generatedComponent())
                    .injectWelcomeActivity((WelcomeActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        // Uses the superclass factory as the fallback wrapped by getActivityFactory.
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
