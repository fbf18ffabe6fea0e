/*
 * Builds one PresentCore in its constructor and hands it out through a @Singleton provider that
 * first attaches the injected Server.
 */
package com.linecorp.game.present.android.core;

import dagger.Module;
import dagger.Provides;
import com.linecorp.game.present.android.service.Server;

import javax.inject.Singleton;

@Module(complete = false, injects = {PresentCore.class}, library = true)
public class PresentModule {
    public final PresentCore present_core;

    public PresentModule(
            final String serverUrl,
            final int connectionTimeout,
            final int asyncWaitTimeout,
            final String appId,
            final String countryCode,
            final String acceptLanguage) {
        this.present_core = new PresentCore(serverUrl, connectionTimeout, asyncWaitTimeout, appId, countryCode, acceptLanguage);
    }

    // Every call re-runs setServer on the same instance; @Singleton limits Dagger to one call per
    // object graph.
    @Provides @Singleton public PresentCore providesPresentCore(final Server server) {
        present_core.setServer(server);
        return present_core;
    }
}
