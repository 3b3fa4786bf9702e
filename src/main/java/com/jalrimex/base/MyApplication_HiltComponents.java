/*
 * Declares the dependency-injection component tree for the application as one abstract class per
 * scope. Each class lists the injector interfaces for the classes it injects, plus the entry
 * points through which code outside injection asks it for objects. The classes link through
 * builder entry points: SingletonC builds retained-activity components, ActivityRetainedC builds
 * activity components, and ActivityC builds fragment components. ViewModelC supplies ViewModel
 * factories to the activities and fragments that request them. Any state lives in whatever
 * implements these classes; the classes themselves hold none.
 */
package com.jalrimex.base;

import com.jalrimex.activity.main.MainActivity_GeneratedInjector;
import com.jalrimex.activity.news.ListFragmentPage_GeneratedInjector;
import com.jalrimex.activity.news.NewsFragmentPage_GeneratedInjector;
import com.jalrimex.newarch.data.local.LegacyDbEntryPoint;
import com.jalrimex.newarch.data.remote.LegacyHttpEntryPoint;
import com.jalrimex.newarch.di.UserRepositoryEntryPoint;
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
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.internal.GeneratedComponent;

/**
 * An activity or fragment that uses field injection must have its injector interface listed on
 * ActivityC or FragmentC, or it cannot be injected. The three app interfaces LegacyDbEntryPoint,
 * LegacyHttpEntryPoint and UserRepositoryEntryPoint sit on SingletonC, so whatever they declare is
 * served from the single application-wide component. MyApplication_GeneratedInjector on the same
 * class is how MyApplication itself receives injected fields. FragmentGetContextFix's entry point
 * is likewise read from the application component, which makes its setting one value for the whole
 * app.
 */
public final class MyApplication_HiltComponents {
  /**
   * Never instantiated; the class exists only to group the nested component types.
   */
  private MyApplication_HiltComponents() {
  }

  /**
   * A component whose lifetime is the life of the application.
   */
  public abstract static class SingletonC implements MyApplication_GeneratedInjector,
      LegacyDbEntryPoint,
      LegacyHttpEntryPoint,
      UserRepositoryEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, GeneratedComponent {
  }

  /**
   * A component whose lifetime is an activity retained instance's life.
   */
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
  }

  /**
   * A component whose lifetime is a viewmodel's life.
   */
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
  }

  /**
   * A component whose lifetime is an activity's life.
   */
  public abstract static class ActivityC implements MainActivity_GeneratedInjector,
      AlbumPagerActivity_GeneratedInjector, BaoliaoActivity_GeneratedInjector,
      NewsDetailActivity_GeneratedInjector, SearchActivity_GeneratedInjector,
      OtherNewsListActivity_GeneratedInjector, CollsNewsListActivity_GeneratedInjector,
      UserCenterActivity_GeneratedInjector, UserLoginActivity_GeneratedInjector,
      VideoNewsListActivity_GeneratedInjector, WelcomeActivity_GeneratedInjector, ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint, GeneratedComponent {
  }

  /**
   * A component whose lifetime is a fragment's life.
   */
  public abstract static class FragmentC implements ListFragmentPage_GeneratedInjector,
      NewsFragmentPage_GeneratedInjector, FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint, GeneratedComponent {
  }
}
