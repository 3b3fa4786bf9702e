package com.jalrimex.base;

import com.jalrimex.activity.news.ListFragmentPage_GeneratedInjector;
import com.jalrimex.activity.news.NewsFragmentPage_GeneratedInjector;

import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.internal.GeneratedComponent;

/**
 * A component whose lifetime is a fragment's life.
 */
public abstract class MyApplication_HiltComponents$FragmentC implements ListFragmentPage_GeneratedInjector,
    NewsFragmentPage_GeneratedInjector, FragmentComponent,
    DefaultViewModelFactories.FragmentEntryPoint, GeneratedComponent {
}
