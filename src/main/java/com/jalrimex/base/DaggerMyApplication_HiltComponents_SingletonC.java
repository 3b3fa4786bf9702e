/*
 * Wires the application's object graph as a chain of nested containers: an application-wide one
 * built from the application context, a retained one per activity, one per activity, one per
 * fragment and one per view model. Each container keeps references to its ancestors and hands out
 * builders for its children, so an activity or view model reaches shared objects by reading
 * provider fields on the application-wide container. Application-wide objects are created lazily
 * on first request and then reused, while view models are built anew each time their provider is
 * asked. Construction requests go through integer-keyed switching providers, whose ids must match
 * the switch cases that build each type.
 */
package com.jalrimex.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.jalrimex.activity.main.MainActivity;
import com.jalrimex.activity.news.ListFragmentPage;
import com.jalrimex.activity.news.NewsFragmentPage;
import com.jalrimex.newarch.data.local.AppDatabase;
import com.jalrimex.newarch.data.local.LegacyDb;
import com.jalrimex.newarch.data.local.dao.UserDao;
import com.jalrimex.newarch.data.remote.LegacyHttp;
import com.jalrimex.newarch.data.remote.api.BaoliaoApi;
import com.jalrimex.newarch.data.remote.api.BaseInfoApi;
import com.jalrimex.newarch.data.remote.api.NewsApi;
import com.jalrimex.newarch.data.remote.interceptor.ZzjjHeaderInterceptor;
import com.jalrimex.newarch.data.repository.BaoliaoRepository;
import com.jalrimex.newarch.data.repository.BaseConfigRepository;
import com.jalrimex.newarch.data.repository.DeviceInfoRepository;
import com.jalrimex.newarch.data.repository.NewsRepository;
import com.jalrimex.newarch.data.repository.ReadStateRepository;
import com.jalrimex.newarch.data.repository.UserRepository;
import com.jalrimex.newarch.di.ApiModule_ProvideBaoliaoApiFactory;
import com.jalrimex.newarch.di.ApiModule_ProvideBaseInfoApiFactory;
import com.jalrimex.newarch.di.ApiModule_ProvideNewsApiFactory;
import com.jalrimex.newarch.di.DatabaseModule_ProvideAppDatabaseFactory;
import com.jalrimex.newarch.di.DatabaseModule_ProvideUserDaoFactory;
import com.jalrimex.newarch.di.NetworkModule_ProvideDownloadOkHttpClientFactory;
import com.jalrimex.newarch.di.NetworkModule_ProvideJsonFactory;
import com.jalrimex.newarch.di.NetworkModule_ProvideOkHttpClientFactory;
import com.jalrimex.newarch.di.NetworkModule_ProvideRetrofitFactory;
import com.jalrimex.newarch.domain.usecase.TemplateParseUseCase;
import com.jalrimex.newarch.ui.album.AlbumPagerActivity;
import com.jalrimex.newarch.ui.album.AlbumPagerActivity_MembersInjector;
import com.jalrimex.newarch.ui.baoliao.BaoliaoActivity;
import com.jalrimex.newarch.ui.baoliao.BaoliaoActivity_MembersInjector;
import com.jalrimex.newarch.ui.news.NewsListViewModel;
import com.jalrimex.newarch.ui.news.NewsListViewModel_HiltModules;
import com.jalrimex.newarch.ui.news.NewsListViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalrimex.newarch.ui.news.NewsListViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalrimex.newarch.ui.news.detail.NewsDetailActivity;
import com.jalrimex.newarch.ui.news.detail.NewsDetailActivity_MembersInjector;
import com.jalrimex.newarch.ui.search.SearchActivity;
import com.jalrimex.newarch.ui.search.SearchNewsViewModel;
import com.jalrimex.newarch.ui.search.SearchNewsViewModel_HiltModules;
import com.jalrimex.newarch.ui.search.SearchNewsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalrimex.newarch.ui.search.SearchNewsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalrimex.newarch.ui.subject.OtherNewsListActivity;
import com.jalrimex.newarch.ui.subject.OtherNewsListActivity_MembersInjector;
import com.jalrimex.newarch.ui.subject.SubjectNewsViewModel;
import com.jalrimex.newarch.ui.subject.SubjectNewsViewModel_HiltModules;
import com.jalrimex.newarch.ui.subject.SubjectNewsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import com.jalrimex.newarch.ui.subject.SubjectNewsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import com.jalrimex.newarch.ui.user.CollsNewsListActivity;
import com.jalrimex.newarch.ui.user.UserCenterActivity;
import com.jalrimex.newarch.ui.user.UserCenterActivity_MembersInjector;
import com.jalrimex.newarch.ui.user.UserLoginActivity;
import com.jalrimex.newarch.ui.user.UserLoginActivity_MembersInjector;
import com.jalrimex.newarch.ui.video.VideoNewsListActivity;
import com.jalrimex.newarch.ui.video.VideoNewsListActivity_MembersInjector;
import com.jalrimex.newarch.ui.welcome.WelcomeActivity;
import com.jalrimex.newarch.ui.welcome.WelcomeActivity_MembersInjector;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Holds only the static entry point and the nested container types; being abstract, it is not
 * instantiated directly, so callers start from builder().
 */
public abstract class DaggerMyApplication_HiltComponents_SingletonC {
  /**
   * Returns a fresh builder on each call, and nothing is shared between builders, so building
   * twice gives two independent graphs, each with its own database, HTTP clients and repositories.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Has no default and must be set before build, because every binding that needs a Context
     * reads it from this module.
     */
    public ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      // Rejects null at once with a NullPointerException, so a missing module surfaces here rather
      // than on the first request that needs a Context.
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    public MyApplication_HiltComponents.SingletonC build() {
      // Fails with an exception if applicationContextModule was never called, before any container
      // state exists.
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Builds the retained container for one activity; it is handed out by
   * SingletonCImpl.retainedComponentBuilder, which ties it to that application-wide container.
   */
  public static final class ActivityRetainedCBuilder implements ActivityRetainedComponentBuilder {
    public final SingletonCImpl singletonCImpl;

    /**
     * Required input; build refuses to proceed while it is still null.
     */
    public SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public MyApplication_HiltComponents.ActivityRetainedC build() {
      // Checked only at build time, so setter calls may come in any order before it.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Builds the per-activity container; both parent references come from the ActivityRetainedCImpl
   * that handed out this builder, so sibling activities under one retained container see the same
   * singletons and retained lifecycle.
   */
  public static final class ActivityCBuilder implements ActivityComponentBuilder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public MyApplication_HiltComponents.ActivityC build() {
      // Without an activity the build fails here, so no ActivityCImpl is ever created with a null
      // activity.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Builds a per-fragment container that carries all three ancestors, so the fragment container
   * can reach the host activity's view-model factory through activityCImpl.
   */
  public static final class FragmentCBuilder implements FragmentComponentBuilder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public MyApplication_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      // The fragment itself is passed on, though FragmentCImpl keeps only its ancestors.
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Assembles one view-model container; ActivityCImpl hands out a new one of these each time a
   * factory or builder is requested, and it needs both a SavedStateHandle and a ViewModelLifecycle
   * before build.
   */
  public static final class ViewModelCBuilder implements ViewModelComponentBuilder {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public SavedStateHandle savedStateHandle;

    public ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public MyApplication_HiltComponents.ViewModelC build() {
      // The two inputs are checked in this order, so a builder missing both reports the
      // SavedStateHandle first.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      // Each build creates a separate ViewModelCImpl, so reusing one builder still gives each view
      // model its own container.
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Supplies view models for one view-model scope. Its providers are not wrapped in DoubleCheck,
   * so every get builds a new view model, while the repositories and use case passed in come from
   * the memoized application-wide providers and are shared by all view models.
   */
  public static final class ViewModelCImpl extends MyApplication_HiltComponents.ViewModelC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Self reference handed to the switching providers so each one knows its owning container.
     */
    public final ViewModelCImpl viewModelCImpl = this;

    /**
     * Assigned in initialize during construction and null before that.
     */
    public Provider<NewsListViewModel> newsListViewModelProvider;

    public Provider<SearchNewsViewModel> searchNewsViewModelProvider;

    public Provider<SubjectNewsViewModel> subjectNewsViewModelProvider;

    public ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;

      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Builds the map of the three view-model providers keyed by class names held as strings, so
     * the map can be assembled without loading the view-model classes. The raw casts let a
     * Provider of a concrete view model stand in as a Provider of ViewModel.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<String, javax.inject.Provider<ViewModel>> hiltViewModelMapMapOfClassOfAndProviderOfViewModelBuilder() {
      // Capacity 3 matches the three put calls; adding a view model means raising it, adding a put
      // and adding a case in SwitchingProvider.get.
      MapBuilder<String, javax.inject.Provider<ViewModel>> builder = MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(3);
      builder.put(NewsListViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) newsListViewModelProvider));
      builder.put(SearchNewsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) searchNewsViewModelProvider));
      builder.put(SubjectNewsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) subjectNewsViewModelProvider));
      // Rebuilt on every call, so callers get a new map each time, but it holds the same provider
      // objects.
      return builder.build();
    }

    public final void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      // The id picks the case in SwitchingProvider.get: 0 for the news list, 1 for search, 2 for
      // subject. A mismatched id would return the wrong type, which would only show up as a
      // ClassCastException where the caller uses the result.
      this.newsListViewModelProvider = new SwitchingProvider<NewsListViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.searchNewsViewModelProvider = new SwitchingProvider<SearchNewsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.subjectNewsViewModelProvider = new SwitchingProvider<SubjectNewsViewModel>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Wraps the string-keyed map so it can be queried by Class, with LazyClassKeyMap matching a
      // Class against its stored class-name key.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(hiltViewModelMapMapOfClassOfAndProviderOfViewModelBuilder());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Empty, since none of the three view models here is built through an assisted factory.
      return Collections.<Class<?>, Object>emptyMap();
    }

    /**
     * One class serves all three view-model providers and picks what to construct by id, instead
     * of there being a separate provider class per type.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final SingletonCImpl singletonCImpl;

      public final ActivityRetainedCImpl activityRetainedCImpl;

      public final ViewModelCImpl viewModelCImpl;

      public final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Dependencies are read from singletonCImpl when get runs, not when the provider is built,
        // so the application-wide providers must already be assigned; SingletonCImpl assigns them
        // all in its constructor, before any child container can exist.
        switch (id) {
          case 0: // com.jalrimex.newarch.ui.news.NewsListViewModel
          // Trace of the first news-list request on a fresh graph: newsRepositoryProvider runs
          // case 11, which needs NewsApi (12), Retrofit (9), the main OkHttpClient (3) and Json
          // (10); readStateRepositoryProvider runs case 13; templateParseUseCaseProvider runs 14,
          // then 15 and 16, where 16 reuses the memoized Retrofit. Later requests reuse all of
          // these and only construct a new NewsListViewModel.
          return (T) new NewsListViewModel(singletonCImpl.newsRepositoryProvider.get(), singletonCImpl.readStateRepositoryProvider.get(), singletonCImpl.templateParseUseCaseProvider.get());

          case 1: // com.jalrimex.newarch.ui.search.SearchNewsViewModel
          // Gets the application Context, not an activity, so this view model keeps nothing tied
          // to a single activity instance.
          return (T) new SearchNewsViewModel(singletonCImpl.newsRepositoryProvider.get(), singletonCImpl.baseConfigRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 2: // com.jalrimex.newarch.ui.subject.SubjectNewsViewModel
          return (T) new SubjectNewsViewModel(singletonCImpl.newsRepositoryProvider.get(), singletonCImpl.baseConfigRepositoryProvider.get(), ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          // Reached only if the constructor was given an id outside 0 to 2.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Container for one activity that lives on across that activity's instances; it owns the
   * retained lifecycle and gives each activity instance a fresh ActivityCBuilder.
   */
  public static final class ActivityRetainedCImpl extends MyApplication_HiltComponents.ActivityRetainedC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl = this;

    public Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    public ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    @SuppressWarnings("unchecked")
    public final void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      // DoubleCheck memoizes the result, so getActivityRetainedLifecycle returns the same
      // lifecycle object for the life of this container.
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // New builder on each call, so every activity instance gets its own ActivityCImpl that
      // shares this retained parent.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    public static final class SwitchingProvider<T> implements Provider<T> {
      public final SingletonCImpl singletonCImpl;

      public final ActivityRetainedCImpl activityRetainedCImpl;

      public final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle
          // Takes nothing from this container; keeping it to one instance per container comes from
          // the DoubleCheck wrapper in initialize.
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Per-activity container that sets activity fields from the application-wide providers and is
   * the source of view-model factories for the activity and its fragments.
   */
  public static final class ActivityCImpl extends MyApplication_HiltComponents.ActivityC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl = this;

    public ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    /**
     * Maps each view-model class name to the flag from that view model's key module; the factory
     * uses this key set to tell which view models the graph can build. It must name the same three
     * classes as the provider map in ViewModelCImpl, and the capacity of 3 matches its entries.
     */
    public Map<String, Boolean> keySetMapOfClassOfAndBooleanBuilder() {
      MapBuilder<String, Boolean> builder = MapBuilder.<String, Boolean>newMapBuilder(3);
      builder.put(NewsListViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, NewsListViewModel_HiltModules.KeyModule.provide());
      builder.put(SearchNewsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SearchNewsViewModel_HiltModules.KeyModule.provide());
      builder.put(SubjectNewsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SubjectNewsViewModel_HiltModules.KeyModule.provide());
      return builder.build();
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Pairs the key set with a new ViewModelCBuilder on each call, so different factories never
      // share builder state.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // Rebuilds the string-keyed map each time and wraps it for lookup by Class, in the same way
      // as ViewModelCImpl.getHiltViewModelAssistedMap's sibling getHiltViewModelMap.
      return LazyClassKeyMap.<Boolean>of(keySetMapOfClassOfAndBooleanBuilder());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      // The fragment builder carries this activity container so fragments delegate to it for
      // view-model factories.
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Each public inject method forwards to the method of the same name ending in 2, which sets
     * the fields and returns the same instance.
     */
    @Override
    public void injectAlbumPagerActivity(AlbumPagerActivity albumPagerActivity) {
      injectAlbumPagerActivity2(albumPagerActivity);
    }

    @Override
    public void injectBaoliaoActivity(BaoliaoActivity baoliaoActivity) {
      injectBaoliaoActivity2(baoliaoActivity);
    }

    @Override
    public void injectNewsDetailActivity(NewsDetailActivity newsDetailActivity) {
      injectNewsDetailActivity2(newsDetailActivity);
    }

    @Override
    public void injectOtherNewsListActivity(OtherNewsListActivity otherNewsListActivity) {
      injectOtherNewsListActivity2(otherNewsListActivity);
    }

    @Override
    public void injectUserCenterActivity(UserCenterActivity userCenterActivity) {
      injectUserCenterActivity2(userCenterActivity);
    }

    @Override
    public void injectUserLoginActivity(UserLoginActivity userLoginActivity) {
      injectUserLoginActivity2(userLoginActivity);
    }

    @Override
    public void injectVideoNewsListActivity(VideoNewsListActivity videoNewsListActivity) {
      injectVideoNewsListActivity2(videoNewsListActivity);
    }

    @Override
    public void injectWelcomeActivity(WelcomeActivity welcomeActivity) {
      injectWelcomeActivity2(welcomeActivity);
    }

    public final AlbumPagerActivity injectAlbumPagerActivity2(AlbumPagerActivity instance) {
      // Receives the main client from case 3, not the download client from case 6; each carries
      // its own ZzjjHeaderInterceptor instance.
      AlbumPagerActivity_MembersInjector.injectOkHttpClient(instance, singletonCImpl.provideOkHttpClientProvider.get());
      return instance;
    }

    public final BaoliaoActivity injectBaoliaoActivity2(BaoliaoActivity instance) {
      // The repository is memoized, so every BaoliaoActivity instance gets the same
      // BaoliaoRepository and, through it, the shared Retrofit.
      BaoliaoActivity_MembersInjector.injectRepository(instance, singletonCImpl.baoliaoRepositoryProvider.get());
      return instance;
    }

    public final NewsDetailActivity injectNewsDetailActivity2(NewsDetailActivity instance) {
      // LegacyHttp is shared, so the first of these activities to be injected pays for building
      // the whole network stack and later ones reuse it.
      NewsDetailActivity_MembersInjector.injectLegacyHttp(instance, singletonCImpl.legacyHttpProvider.get());
      return instance;
    }

    public final OtherNewsListActivity injectOtherNewsListActivity2(OtherNewsListActivity instance) {
      OtherNewsListActivity_MembersInjector.injectOkHttpClient(instance, singletonCImpl.provideOkHttpClientProvider.get());
      return instance;
    }

    public final UserCenterActivity injectUserCenterActivity2(UserCenterActivity instance) {
      UserCenterActivity_MembersInjector.injectLegacyHttp(instance, singletonCImpl.legacyHttpProvider.get());
      return instance;
    }

    public final UserLoginActivity injectUserLoginActivity2(UserLoginActivity instance) {
      UserLoginActivity_MembersInjector.injectLegacyHttp(instance, singletonCImpl.legacyHttpProvider.get());
      return instance;
    }

    public final VideoNewsListActivity injectVideoNewsListActivity2(VideoNewsListActivity instance) {
      VideoNewsListActivity_MembersInjector.injectOkHttpClient(instance, singletonCImpl.provideOkHttpClientProvider.get());
      return instance;
    }

    public final WelcomeActivity injectWelcomeActivity2(WelcomeActivity instance) {
      WelcomeActivity_MembersInjector.injectLegacyHttp(instance, singletonCImpl.legacyHttpProvider.get());
      return instance;
    }

    /**
     * These three activities, like the two fragment pages below, receive no fields from this
     * container, so injecting them has no effect.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
    }

    @Override
    public void injectSearchActivity(SearchActivity searchActivity) {
    }

    @Override
    public void injectCollsNewsListActivity(CollsNewsListActivity collsNewsListActivity) {
    }
  }

  /**
   * Per-fragment container that adds no bindings of its own and only relays to its activity.
   */
  public static final class FragmentCImpl extends MyApplication_HiltComponents.FragmentC {
    public final SingletonCImpl singletonCImpl;

    public final ActivityRetainedCImpl activityRetainedCImpl;

    public final ActivityCImpl activityCImpl;

    public final FragmentCImpl fragmentCImpl = this;

    public FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity, so view models requested from a fragment come from the same key
      // set and the same retained parent as the host activity's.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public void injectNewsFragmentPage(NewsFragmentPage newsFragmentPage) {
    }

    @Override
    public void injectListFragmentPage(ListFragmentPage listFragmentPage) {
    }
  }

  /**
   * Application-wide container in which every provider field is wrapped in DoubleCheck, so each
   * type is created at most once per SingletonCImpl, on first request, and then shared by every
   * child container.
   */
  public static final class SingletonCImpl extends MyApplication_HiltComponents.SingletonC {
    public final ApplicationContextModule applicationContextModule;

    public final SingletonCImpl singletonCImpl = this;

    public Provider<AppDatabase> provideAppDatabaseProvider;

    public Provider<LegacyDb> legacyDbProvider;

    public Provider<UserRepository> userRepositoryProvider;

    public Provider<DeviceInfoRepository> deviceInfoRepositoryProvider;

    public Provider<OkHttpClient> provideOkHttpClientProvider;

    /**
     * Used only by LegacyHttp in case 2, alongside the main client from
     * provideOkHttpClientProvider.
     */
    public Provider<OkHttpClient> provideDownloadOkHttpClientProvider;

    public Provider<LegacyHttp> legacyHttpProvider;

    public Provider<Json> provideJsonProvider;

    public Provider<Retrofit> provideRetrofitProvider;

    public Provider<BaoliaoApi> provideBaoliaoApiProvider;

    public Provider<BaoliaoRepository> baoliaoRepositoryProvider;

    public Provider<NewsApi> provideNewsApiProvider;

    public Provider<NewsRepository> newsRepositoryProvider;

    public Provider<ReadStateRepository> readStateRepositoryProvider;

    public Provider<TemplateParseUseCase> templateParseUseCaseProvider;

    public Provider<BaseInfoApi> provideBaseInfoApiProvider;

    public Provider<BaseConfigRepository> baseConfigRepositoryProvider;

    /**
     * The module is stored before initialize runs, because the Context-needing cases read
     * singletonCImpl.applicationContextModule when they are first asked.
     */
    public SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);

    }

    /**
     * Not memoized: each call builds a new interceptor, so the main and download clients (cases 3
     * and 6) each get their own instance, while both share the single UserRepository and
     * DeviceInfoRepository.
     */
    public ZzjjHeaderInterceptor zzjjHeaderInterceptor() {
      return new ZzjjHeaderInterceptor(userRepositoryProvider.get(), deviceInfoRepositoryProvider.get());
    }

    /**
     * Asks the memoized database for a DAO on every call; the only caller is case 4, whose result
     * is memoized, so in practice this runs once per graph.
     */
    public UserDao userDao() {
      return DatabaseModule_ProvideUserDaoFactory.provideUserDao(provideAppDatabaseProvider.get());
    }

    @SuppressWarnings("unchecked")
    public final void initialize(final ApplicationContextModule applicationContextModuleParam) {
      // Example: legacyDb() runs case 0, which asks this provider and so runs case 1 with the
      // application Context; a later userRepository() call reaches the same AppDatabase through
      // userDao without building a second one.
      this.provideAppDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<AppDatabase>(singletonCImpl, 1));
      this.legacyDbProvider = DoubleCheck.provider(new SwitchingProvider<LegacyDb>(singletonCImpl, 0));
      this.userRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<UserRepository>(singletonCImpl, 4));
      this.deviceInfoRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<DeviceInfoRepository>(singletonCImpl, 5));
      this.provideOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 3));
      this.provideDownloadOkHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 6));
      this.legacyHttpProvider = DoubleCheck.provider(new SwitchingProvider<LegacyHttp>(singletonCImpl, 2));
      this.provideJsonProvider = DoubleCheck.provider(new SwitchingProvider<Json>(singletonCImpl, 10));
      this.provideRetrofitProvider = DoubleCheck.provider(new SwitchingProvider<Retrofit>(singletonCImpl, 9));
      this.provideBaoliaoApiProvider = DoubleCheck.provider(new SwitchingProvider<BaoliaoApi>(singletonCImpl, 8));
      this.baoliaoRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<BaoliaoRepository>(singletonCImpl, 7));
      this.provideNewsApiProvider = DoubleCheck.provider(new SwitchingProvider<NewsApi>(singletonCImpl, 12));
      this.newsRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<NewsRepository>(singletonCImpl, 11));
      this.readStateRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<ReadStateRepository>(singletonCImpl, 13));
      this.provideBaseInfoApiProvider = DoubleCheck.provider(new SwitchingProvider<BaseInfoApi>(singletonCImpl, 16));
      this.baseConfigRepositoryProvider = DoubleCheck.provider(new SwitchingProvider<BaseConfigRepository>(singletonCImpl, 15));
      this.templateParseUseCaseProvider = DoubleCheck.provider(new SwitchingProvider<TemplateParseUseCase>(singletonCImpl, 14));
    }

    @Override
    public void injectMyApplication(MyApplication myApplication) {
    }

    @Override
    public LegacyDb legacyDb() {
      // Exposed to callers outside the graph; repeated calls return the same instance.
      return legacyDbProvider.get();
    }

    @Override
    public LegacyHttp legacyHttp() {
      // The first call builds the network stack: case 2 needs both clients, and each of them
      // (cases 3 and 6) makes an interceptor that needs UserRepository (4), which needs the
      // database (1), plus DeviceInfoRepository (5).
      return legacyHttpProvider.get();
    }

    @Override
    public UserRepository userRepository() {
      return userRepositoryProvider.get();
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // Returns an empty set, so no binding supplies a value for this flag.
      return Collections.<Boolean>emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // New retained builder on each call, each tied to this same application-wide container.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    /**
     * One provider class covers all seventeen application-wide bindings, ids 0 to 16, and the ids
     * must stay in step with the assignments in initialize.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      public final SingletonCImpl singletonCImpl;

      public final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @SuppressWarnings("unchecked")
      @Override
      public T get() {
        // Each case runs at most once per graph, because every instance of this class built in
        // initialize is wrapped in DoubleCheck.
        switch (id) {
          case 0: // com.jalrimex.newarch.data.local.LegacyDb
          return (T) new LegacyDb(singletonCImpl.provideAppDatabaseProvider.get());

          case 1: // com.jalrimex.newarch.data.local.AppDatabase
          return (T) DatabaseModule_ProvideAppDatabaseFactory.provideAppDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 2: // com.jalrimex.newarch.data.remote.LegacyHttp
          return (T) new LegacyHttp(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideDownloadOkHttpClientProvider.get());

          case 3: // okhttp3.OkHttpClient
          // Main client, built with an interceptor made fresh here by zzjjHeaderInterceptor.
          return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(singletonCImpl.zzjjHeaderInterceptor());

          case 4: // com.jalrimex.newarch.data.repository.UserRepository
          return (T) new UserRepository(singletonCImpl.userDao());

          case 5: // com.jalrimex.newarch.data.repository.DeviceInfoRepository
          return (T) new DeviceInfoRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 6: // okhttp3.OkHttpClient (download client)
          // Download client from a separate factory method, with its own interceptor instance.
          return (T) NetworkModule_ProvideDownloadOkHttpClientFactory.provideDownloadOkHttpClient(singletonCImpl.zzjjHeaderInterceptor());

          case 7: // com.jalrimex.newarch.data.repository.BaoliaoRepository
          return (T) new BaoliaoRepository(singletonCImpl.provideBaoliaoApiProvider.get());

          case 8: // com.jalrimex.newarch.data.remote.api.BaoliaoApi
          return (T) ApiModule_ProvideBaoliaoApiFactory.provideBaoliaoApi(singletonCImpl.provideRetrofitProvider.get());

          case 9: // retrofit2.Retrofit
          // Retrofit takes the main client and the shared Json, so NewsApi, BaoliaoApi and
          // BaseInfoApi (cases 12, 8 and 16) all share one Retrofit and, through it, one client
          // and serializer.
          return (T) NetworkModule_ProvideRetrofitFactory.provideRetrofit(singletonCImpl.provideOkHttpClientProvider.get(), singletonCImpl.provideJsonProvider.get());

          case 10: // kotlinx.serialization.json.Json
          return (T) NetworkModule_ProvideJsonFactory.provideJson();

          case 11: // com.jalrimex.newarch.data.repository.NewsRepository
          return (T) new NewsRepository(singletonCImpl.provideNewsApiProvider.get());

          case 12: // com.jalrimex.newarch.data.remote.api.NewsApi
          return (T) ApiModule_ProvideNewsApiFactory.provideNewsApi(singletonCImpl.provideRetrofitProvider.get());

          case 13: // com.jalrimex.newarch.data.repository.ReadStateRepository
          return (T) new ReadStateRepository(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 14: // com.jalrimex.newarch.domain.usecase.TemplateParseUseCase
          // 14 needs 15, which needs 16, which needs 9; each step resolves through its memoized
          // provider whatever the numeric order of the ids.
          return (T) new TemplateParseUseCase(singletonCImpl.baseConfigRepositoryProvider.get());

          case 15: // com.jalrimex.newarch.data.repository.BaseConfigRepository
          return (T) new BaseConfigRepository(singletonCImpl.provideBaseInfoApiProvider.get());

          case 16: // com.jalrimex.newarch.data.remote.api.BaseInfoApi
          return (T) ApiModule_ProvideBaseInfoApiFactory.provideBaseInfoApi(singletonCImpl.provideRetrofitProvider.get());

          // Reached only if an id outside 0 to 16 is passed to the constructor.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
