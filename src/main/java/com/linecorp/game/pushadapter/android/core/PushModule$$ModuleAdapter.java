/*
 * Connects PushModule to Dagger's object graph. Its single binding, keyed by PushAdapterCore, asks
 * the linker for a Server binding in attach, and get passes the resolved Server to
 * providesPresentCore. The Server binding has to come from elsewhere in the graph, because the
 * module is declared incomplete.
 */
package com.linecorp.game.pushadapter.android.core;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import com.linecorp.game.pushadapter.android.service.Server;

import javax.inject.Provider;

import java.util.Map;
import java.util.Set;

public final class PushModule$$ModuleAdapter extends ModuleAdapter<PushModule> {
  /**
   * The members/ prefix is Dagger's key form for members injection of PushAdapterCore.
   */
  public static final String[] INJECTS = { "members/com.linecorp.game.pushadapter.android.core.PushAdapterCore", };
  public static final Class<?>[] STATIC_INJECTIONS = { };
  public static final Class<?>[] INCLUDES = { };

  public PushModule$$ModuleAdapter() {
    // The three flags are overrides false, complete false and library true, matching the @Module
    // attributes.
    super(com.linecorp.game.pushadapter.android.core.PushModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  @Override public void getBindings(Map<String, Binding<?>> map, com.linecorp.game.pushadapter.android.core.PushModule module) {
    // The key is PushAdapterCore's class name, the key the graph looks up when PushAdapterCore is
    // requested.
    map.put("com.linecorp.game.pushadapter.android.core.PushAdapterCore", new ProvidesPresentCoreProvidesAdapter(module));
  }

  public static final class ProvidesPresentCoreProvidesAdapter extends Binding<com.linecorp.game.pushadapter.android.core.PushAdapterCore> implements Provider<com.linecorp.game.pushadapter.android.core.PushAdapterCore> {
    public final com.linecorp.game.pushadapter.android.core.PushModule module;
    public Binding<com.linecorp.game.pushadapter.android.service.Server> server;

    public ProvidesPresentCoreProvidesAdapter(com.linecorp.game.pushadapter.android.core.PushModule module) {
      // The members key is null, true marks the binding as a singleton so the graph keeps one
      // instance, and the last string names the provider method for error reports.
      super("com.linecorp.game.pushadapter.android.core.PushAdapterCore", null, true, "com.linecorp.game.pushadapter.android.core.PushModule.providesPresentCore()");
      this.module = module;
      // As a library binding it is not reported when nothing in the graph uses it.
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // attach must run before get; until then server is null.
      server = (Binding<com.linecorp.game.pushadapter.android.service.Server>) linker.requestBinding("com.linecorp.game.pushadapter.android.service.Server", com.linecorp.game.pushadapter.android.core.PushModule.class, getClass().getClassLoader());
    }

    @Override public com.linecorp.game.pushadapter.android.core.PushAdapterCore get() {
      return module.providesPresentCore(server.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Declaring server here lets graph validation see that PushAdapterCore depends on Server.
      getBindings.add(server);
    }
  }
}
