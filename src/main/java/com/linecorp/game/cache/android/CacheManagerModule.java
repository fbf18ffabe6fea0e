/*
 * Supplies AsyncSqlCacheManager as the CacheManager implementation, built on the Context given to
 * the constructor.
 */
package com.linecorp.game.cache.android;

import android.content.Context;

import dagger.Provides;

import javax.inject.Singleton;

/**
 * Provides the CacheManager instance.
 */
@dagger.Module(
	injects = {
	        CacheManager.class
	},
	library = true,
	complete = true
)
public class CacheManagerModule {

    public final Context context;

    public static final String CACHE_MANAGER_CONTEXT_NAME = "cache_manager_context";


    public CacheManagerModule(Context context) {
        this.context = context;
	}

    @Provides
    @Singleton
    public CacheManager providesCacheManager() {
        // Construction opens the database and starts a writer thread, so @Singleton keeps this to
        // one per graph.
        return new AsyncSqlCacheManager(context);
    }
}
