package com.jalrimex.base;

import com.jalrimex.activity.main.MainActivity_GeneratedInjector;
import com.jalrimex.newarch.ui.album.AlbumPagerActivity_GeneratedInjector;
import com.jalrimex.newarch.ui.baoliao.BaoliaoActivity_GeneratedInjector;
import com.jalrimex.newarch.ui.news.detail.NewsDetailActivity_GeneratedInjector;
import com.jalrimex.newarch.ui.search.SearchActivity_GeneratedInjector;
import com.jalrimex.newarch.ui.subject.OtherNewsListActivity_GeneratedInjector;
import com.jalrimex.newarch.ui.user.CollsNewsListActivity_GeneratedInjector;
import com.jalrimex.newarch.ui.user.UserCenterActivity_GeneratedInjector;
import com.jalrimex.newarch.ui.user.UserLoginActivity_GeneratedInjector;
import com.jalrimex.newarch.ui.video.VideoNewsListActivity_GeneratedInjector;
import com.jalrimex.newarch.ui.welcome.WelcomeActivity_GeneratedInjector;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.internal.GeneratedComponent;

/**
 * A component whose lifetime is an activity's life.
 */
public abstract class MyApplication_HiltComponents$ActivityC implements MainActivity_GeneratedInjector,
    AlbumPagerActivity_GeneratedInjector, BaoliaoActivity_GeneratedInjector,
    NewsDetailActivity_GeneratedInjector, SearchActivity_GeneratedInjector,
    OtherNewsListActivity_GeneratedInjector, CollsNewsListActivity_GeneratedInjector,
    UserCenterActivity_GeneratedInjector, UserLoginActivity_GeneratedInjector,
    VideoNewsListActivity_GeneratedInjector, WelcomeActivity_GeneratedInjector, ActivityComponent,
    DefaultViewModelFactories.ActivityEntryPoint,
    HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
    FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent {
}
