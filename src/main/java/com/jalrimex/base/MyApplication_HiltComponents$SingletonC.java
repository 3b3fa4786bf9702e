package com.jalrimex.base;

import com.jalrimex.newarch.data.local.LegacyDbEntryPoint;
import com.jalrimex.newarch.data.remote.LegacyHttpEntryPoint;
import com.jalrimex.newarch.di.UserRepositoryEntryPoint;

import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * A component whose lifetime is the life of the application.
 */
public abstract class MyApplication_HiltComponents$SingletonC implements MyApplication_GeneratedInjector,
    LegacyDbEntryPoint,
    LegacyHttpEntryPoint,
    UserRepositoryEntryPoint,
    FragmentGetContextFix.FragmentGetContextFixEntryPoint,
    ActivityRetainedComponentManager.ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent {
}
