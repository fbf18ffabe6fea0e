/*
 * Registers PresentModule with Dagger's runtime. getBindings adds one binding, keyed by
 * PresentCore's class name, whose attach asks the Linker for the Server binding. getDependencies
 * reports that binding, and get calls module.providesPresentCore with the resolved Server.
 * Constructor flags match the @Module attributes: not complete, library.
 */
package com.linecorp.game.present.android.core;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import com.linecorp.game.present.android.service.Server;

import javax.inject.Provider;

import java.util.Map;
import java.util.Set;

/**
 * A manager of modules and provides method implementations.
 */
public final class PresentModule$$ModuleAdapter extends ModuleAdapter<PresentModule> {
  /**
   * The "members/" prefix keys members injection of PresentCore, matching injects on
   * PresentModule.
   */
  public static final String[] INJECTS = { "members/com.linecorp.game.present.android.core.PresentCore" };
  public static final Class<?>[] STATIC_INJECTIONS = { };
  public static final Class<?>[] INCLUDES = { };

  public PresentModule$$ModuleAdapter() {
    super(PresentModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false /*complete*/, true /*library*/);
  }

  @Override public void getBindings(Map<String, Binding<?>> map, PresentModule module) {
    map.put("com.linecorp.game.present.android.core.PresentCore", new ProvidesPresentCoreProvidesAdapter(module));
  }

  /**
   * Provides method for com.linecorp.game.present.android.core.PresentCore.
   */
  public static final class ProvidesPresentCoreProvidesAdapter extends Binding<PresentCore> implements Provider<PresentCore> {
    public final PresentModule module;

    public Binding<Server> server;

    public ProvidesPresentCoreProvidesAdapter(PresentModule module) {
      // No members key is given; true marks the binding as singleton, matching @Singleton on the
      // provides method.
      super("com.linecorp.game.present.android.core.PresentCore", null, true, "com.linecorp.game.present.android.core.PresentModule.providesPresentCore()");
      this.module = module;
      setLibrary(true);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
      // attach must run before get, or server is still null when get dereferences it.
      server = (Binding<Server>) linker.requestBinding("com.linecorp.game.present.android.service.Server", PresentModule.class, getClass().getClassLoader());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(server);
    }

    /**
     * Each call delegates to the module, which returns its one PresentCore.
     */
    @Override public PresentCore get() {
      return module.providesPresentCore(server.get());
    }
  }
}
