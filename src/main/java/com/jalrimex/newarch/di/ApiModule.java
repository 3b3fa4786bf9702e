/*
 * Supplies BaseInfoApi, NewsApi and BaoliaoApi to the application-wide component. Each one is
 * built by Retrofit.create on the injected Retrofit instance, so all three share its client and
 * settings. INSTANCE gives the static factory classes a module object to call these methods on.
 */
package com.jalrimex.newarch.di;

import com.jalrimex.newarch.data.remote.api.BaoliaoApi;
import com.jalrimex.newarch.data.remote.api.BaseInfoApi;
import com.jalrimex.newarch.data.remote.api.NewsApi;

import retrofit2.Retrofit;

@dagger.Module
@dagger.hilt.InstallIn(value = {dagger.hilt.components.SingletonComponent.class})
public final class ApiModule {
    public static final ApiModule INSTANCE = new ApiModule();
    
    @dagger.Provides
    @org.jetbrains.annotations.NotNull
    public final BaseInfoApi provideBaseInfoApi(@org.jetbrains.annotations.NotNull
    Retrofit retrofit) {
        return retrofit.create(BaseInfoApi.class);
    }
    
    @dagger.Provides
    @org.jetbrains.annotations.NotNull
    public final NewsApi provideNewsApi(@org.jetbrains.annotations.NotNull
    Retrofit retrofit) {
        return retrofit.create(NewsApi.class);
    }
    
    @dagger.Provides
    @org.jetbrains.annotations.NotNull
    public final BaoliaoApi provideBaoliaoApi(@org.jetbrains.annotations.NotNull
    Retrofit retrofit) {
        return retrofit.create(BaoliaoApi.class);
    }
}
