/*
 * Base activity that injects dependencies into VideoNewsListActivity. The constructor registers a
 * context listener that calls inject(). inject() asks a lazily created ActivityComponentManager
 * for its component and hands the activity to VideoNewsListActivity_GeneratedInjector. onCreate
 * and onDestroy set up and clear the manager's saved-state handle holders. The default ViewModel
 * factory is wrapped by DefaultViewModelFactories.
 */
package com.jalrimex.newarch.ui.video;

import android.content.Context;
import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

public abstract class Hilt_VideoNewsListActivity extends ComponentActivity implements GeneratedComponentManagerHolder {
    /**
     * Created on first use by componentManager(); volatile so the double-checked lock there
     * publishes a fully built manager to other threads.
     */
    public volatile ActivityComponentManager componentManager;
    public final Object componentManagerLock = new Object();
    /**
     * Set before the injector runs, so a repeated call to inject() returns without injecting
     * again.
     */
    public boolean injected = false;

    public Hilt_VideoNewsListActivity() {
        _initHiltInternal();
    }

    private void _initHiltInternal() {
        // The listener fires when ComponentActivity.onCreate runs, so injection happens inside the
        // super.onCreate call, before code that follows it in a subclass's onCreate.
        addOnContextAvailableListener(new OnContextAvailableListener() {
            @Override
            public void onContextAvailable(Context context) {
                Hilt_VideoNewsListActivity.this.inject();
            }
        });
    }

    private void initSavedStateHandleHolders() {
        componentManager().initSavedStateHandleHolders();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, by which point inject() has already created the component
        // manager.
        initSavedStateHandleHolders();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the holders set up in onCreate; componentManager() creates the manager if it does
        // not exist yet, so this call never sees null.
        componentManager().clearSavedStateHandleHolders();
    }

    @Override
    public final Object generatedComponent() {
        return componentManager().generatedComponent();
    }

    /**
     * Called once by componentManager(); it is public and not final, so a subclass can supply a
     * different manager.
     */
    public ActivityComponentManager createComponentManager() {
        return new ActivityComponentManager(this);
    }

    /**
     * The unlocked null test keeps later calls lock-free, and the second test under
     * componentManagerLock stops two threads from each creating a manager.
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
     * Casts the component to the injector interface and passes this activity cast to
     * VideoNewsListActivity.
     */
    public void inject() {
        if (!injected) {
            injected = true;
            ((VideoNewsListActivity_GeneratedInjector) generatedComponent())
                    .injectVideoNewsListActivity((VideoNewsListActivity) UnsafeCasts.unsafeCast(this));
        }
    }

    /**
     * The stock factory from super is passed as the fallback for ViewModels that the wrapping
     * factory does not build.
     */
    @Override
    public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
        return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
    }
}
