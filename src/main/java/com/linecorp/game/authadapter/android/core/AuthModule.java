package com.linecorp.game.authadapter.android.core;

import android.content.Context;

import com.linecorp.game.authadapter.android.service.Server;
import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

/**
 * Library and incomplete: Dagger accepts the Server binding coming from another module and does
 * not flag the unused provider.
 */
@Module(
        injects = AuthAdapterCore.class,
        library = true,
        complete = false
)
public class AuthModule {
    /**
     * Built once in the constructor; every provide call hands back this same object.
     */
    public final AuthAdapterCore auth_adapter_core;

    public AuthModule(String serverUrl, Integer connectionTimeout, Integer asyncWaitTimeout, Context context, String appId, String countryCode, String acceptLanguage) {
        this.auth_adapter_core = new AuthAdapterCore(serverUrl, connectionTimeout, asyncWaitTimeout, context, appId, countryCode, acceptLanguage);
    }

    /**
     * Provider for the {@link AuthAdapterCore} object.
     *
     * @param server Server set on the core before it is returned.
     * @return {@link com.linecorp.game.authadapter.android.core.AuthAdapterCore} object.
     */
    @Provides
    @Singleton
    public AuthAdapterCore providesAuthAdapterCore(Server server) {
        // Each provide call sets the server again on the shared core, so the Server passed last
        // applies.
        auth_adapter_core.setServer(server);
        return auth_adapter_core;
    }
}
