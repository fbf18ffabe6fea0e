/*
 * Dagger module that builds one PushAdapterCore when the module itself is constructed. When the
 * graph asks for the core, it attaches the injected Server and returns that same instance.
 */
package com.linecorp.game.pushadapter.android.core;

import android.content.Context;

import dagger.Module;
import dagger.Provides;
import com.linecorp.game.pushadapter.android.service.Server;

import javax.inject.Singleton;

@Module(
        injects = {PushAdapterCore.class},
        complete = false,
        library = true
)
public class PushModule {
	
	public final PushAdapterCore push_adapter_core;
	
	public PushModule(String serverUrl, int connectionTimeout, Context context){
		this.push_adapter_core = new PushAdapterCore(serverUrl, connectionTimeout, context);
	}
	
	// Every call reruns setServer on the same core, but the singleton scope has the graph make
	// this call once.
	@Provides @Singleton public PushAdapterCore providesPresentCore(Server server){
		push_adapter_core.setServer(server);
		return push_adapter_core;
	}
}
