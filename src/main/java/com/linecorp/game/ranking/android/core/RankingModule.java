/*
 * Builds one RankingCore from connection and user settings at construction and gives Dagger that
 * same instance, after attaching the injected Server.
 */
package com.linecorp.game.ranking.android.core;

import dagger.Module;
import dagger.Provides;
import com.linecorp.game.ranking.android.service.Server;

import javax.inject.Singleton;

@Module(injects = RankingCore.class, complete = false, library = true)
public class RankingModule {
    public final RankingCore	ranking_core;

    public RankingModule(String host, int connTimeout, int readTimeout, String userId, String accessToken, String appId, String countryCode, String acceptLanguage) {
        // The core exists before any Server does; it stays without a Server until
        // providesPresentCore runs.
        ranking_core = new RankingCore(host, connTimeout, readTimeout, userId, accessToken, appId, countryCode, acceptLanguage);
    }

    @Provides @Singleton
    public RankingCore providesPresentCore(Server service) {
        // Each call replaces the Server on the shared instance.
        ranking_core.setServer(service);
        return ranking_core;
    }
}
