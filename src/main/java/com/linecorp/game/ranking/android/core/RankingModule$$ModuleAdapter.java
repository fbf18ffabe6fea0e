/*
 * Registers the one RankingCore binding that RankingModule supplies, keyed by its class name, and
 * links it to a Server binding. Dagger's linker calls attach to resolve Server, and only after
 * that does get work: it passes the resolved Server to the module's providesPresentCore. The
 * module is declared incomplete and as a library, and the only thing it can inject is
 * RankingCore's members.
 */
package com.linecorp.game.ranking.android.core;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import com.linecorp.game.ranking.android.service.Server;

import javax.inject.Provider;

import java.util.Map;
import java.util.Set;

/**
 * A manifest of {@code @Provides} methods for {@link RankingModule}.
 */
public final class RankingModule$$ModuleAdapter extends ModuleAdapter<RankingModule> {
  public static final String[] INJECTS = { "members/com.linecorp.game.ranking.android.core.RankingCore", };
  public static final Class<?>[] STATIC_INJECTIONS = { };
  public static final Class<?>[] INCLUDES = { };

  public RankingModule$$ModuleAdapter() {
    // Passing false for complete lets the Server dependency come from another module in the graph
    // instead of this one.
    super(RankingModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, false /*complete*/, true /*library*/);
  }

  @Override public void getBindings(Map<String, Binding<?>> map, RankingModule module) {
    // The key is the fully qualified RankingCore name, so every injection point for RankingCore
    // resolves to this adapter.
    map.put("com.linecorp.game.ranking.android.core.RankingCore", new ProvidesPresentCoreProvidesAdapter(module));
  }

  /**
   * A {@link Binding} for {@link RankingCore}.
   */
  public static final class ProvidesPresentCoreProvidesAdapter extends Binding<RankingCore> implements Provider<RankingCore> {
    public final RankingModule module;

    public Binding<Server> server;

    public ProvidesPresentCoreProvidesAdapter(RankingModule module) {
      // The arguments are the provide key, no members key, singleton true (matching @Singleton),
      // and the provider method named for diagnostics.
      super("com.linecorp.game.ranking.android.core.RankingCore", null, true, "com.linecorp.game.ranking.android.core.RankingModule.providesPresentCore()");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
      // This must run before get, because get dereferences server without checking it.
      server = (Binding<Server>) linker.requestBinding("com.linecorp.game.ranking.android.service.Server", RankingModule.class, ProvidesPresentCoreProvidesAdapter.class.getClassLoader());
    }

    @Override public RankingCore get() {
      // The module always returns its one prebuilt RankingCore, after giving it the Server passed
      // here.
      return module.providesPresentCore(server.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting server lets the graph validate this dependency and link it in order.
      getBindings.add(server);
    }
  }
}
