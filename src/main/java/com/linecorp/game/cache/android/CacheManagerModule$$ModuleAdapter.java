/*
 * Registers CacheManager with the dagger object graph: getBindings adds one binding whose key is
 * the interface's fully qualified name. The binding's provider hands every get() to the module's
 * providesCacheManager(), so the module decides which implementation is built.
 */
package com.linecorp.game.cache.android;

import dagger.internal.Binding;
import dagger.internal.ModuleAdapter;

import javax.inject.Provider;

import java.util.Map;

public final class CacheManagerModule$$ModuleAdapter extends ModuleAdapter<com.linecorp.game.cache.android.CacheManagerModule> {

    /**
     * This key string must match the one put into the bindings map in getBindings, or the
     * injection would find no binding.
     */
    public static final String[] INJECTS = { "com.linecorp.game.cache.android.CacheManager", };
    public static final Class<?>[] STATIC_INJECTIONS = {  };
    public static final Class<?>[] INCLUDES = {  };

    public CacheManagerModule$$ModuleAdapter() {
        super(com.linecorp.game.cache.android.CacheManagerModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, true, true);
    }

    @Override
    public void getBindings(Map<String, Binding<?>> bindings, com.linecorp.game.cache.android.CacheManagerModule module) {
        bindings.put("com.linecorp.game.cache.android.CacheManager", new ProvidesCacheManagerProvidesAdapter(module));
    }

    public static final class ProvidesCacheManagerProvidesAdapter extends Binding<com.linecorp.game.cache.android.CacheManager> implements Provider<com.linecorp.game.cache.android.CacheManager> {
        public final com.linecorp.game.cache.android.CacheManagerModule module;

        public ProvidesCacheManagerProvidesAdapter(com.linecorp.game.cache.android.CacheManagerModule module) {
            // The third argument marks the binding as a singleton, matching @Singleton on the
            // module's provider method.
            super("com.linecorp.game.cache.android.CacheManager", null, true, "com.linecorp.game.cache.android.CacheManagerModule.providesCacheManager()");
            this.module = module;
            setLibrary(true);
        }

        @Override
        public com.linecorp.game.cache.android.CacheManager get() {
            // Each call to the module builds a new AsyncSqlCacheManager, so sharing one instance
            // rests on the singleton flag.
            return module.providesCacheManager();
        }
    }
}
