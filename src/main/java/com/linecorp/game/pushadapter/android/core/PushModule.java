package com.linecorp.game.pushadapter.android.core;

import android.content.Context;

import dagger.Module;
import com.linecorp.game.commons.android.shaded.dagger.Provides;
import com.linecorp.game.pushadapter.android.service.Server;

import app.meta.CompositeAnnotation;

@Module(
        injects = {PushAdapterCore.class},
        complete = false,
        library = true
)
public class PushModule {
	
	public final PushAdapterCore push_adapter_core;
	
	// The core is built once here, so every provide call returns this same instance.
	public PushModule(String serverUrl, int connectionTimeout, Context context){
		this.push_adapter_core = new PushAdapterCore(serverUrl, connectionTimeout, context);
	}
	
	// Calls setServer on every provide, reconfiguring the shared core with the given server.
	@Provides @CompositeAnnotation public PushAdapterCore providesPresentCore(Server server){
		push_adapter_core.setServer(server);
		return push_adapter_core;
	}
}
