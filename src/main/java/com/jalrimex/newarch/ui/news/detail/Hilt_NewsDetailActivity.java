/*
 * Gives NewsDetailActivity its dependency injection through Hilt's activity component manager. The
 * constructor registers a context-available listener, so inject runs when the activity's context
 * becomes available, and the injected flag stops a second run. The component manager is created
 * lazily under a lock and also manages the saved-state handle holders. These are set up after
 * super.onCreate and cleared after super.onDestroy. ViewModels requested through the default
 * factory go through Hilt's activity factory, which wraps the factory the superclass would return.
 */
package com.jalrimex.newarch.ui.news.detail;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_NewsDetailActivity extends ComponentActivity implements GeneratedComponentManagerHolder {

    public volatile ActivityComponentManager componentManager;

    public final Object componentManagerLock = new Object();

    public boolean injected = false;

    public Hilt_NewsDetailActivity() {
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

    /**
     * Public and non-final, so a subclass can supply a different manager; componentManager calls
     * it at most once per instance.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock, and the second
     * null check under the lock keeps two threads from creating separate managers.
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
        // Setting the flag before injecting means a repeated context callback does nothing.
        if (!injected) {
            injected = true;
            ((NewsDetailActivity_GeneratedInjector) generatedComponent()).injectNewsDetailActivity(
                    ((NewsDetailActivity) UnsafeCasts.<NewsDetailActivity>unsafeCast(this)));
        }
    }

    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(
                this, super.getDefaultViewModelProviderFactory());
    }
}
