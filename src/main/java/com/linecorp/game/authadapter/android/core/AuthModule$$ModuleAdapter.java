/*
 * Registers with Dagger a singleton binding that yields the AuthAdapterCore held by an AuthModule.
 * The linker calls attach to resolve a Server binding, then get passes that Server to the module,
 * which sets it on its one prebuilt core and returns that core.
 */
package com.linecorp.game.authadapter.android.core;

import com.linecorp.game.authadapter.android.service.Server;
import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;

import javax.inject.Provider;

import java.util.Map;
import java.util.Set;

/**
 * Module adapter for {@link AuthModule}. This class provides the binding
 * for {@link AuthModule#providesAuthAdapterCore}.
 */
public final class AuthModule$$ModuleAdapter extends ModuleAdapter<AuthModule> {

  public static final String[] INJECTS = new String[] {
          "members/com.linecorp.game.authadapter.android.core.AuthAdapterCore"
  };

  public static final Class<?>[] STATIC_INJECTIONS = new Class<?>[0];
  public static final Class<?>[] INCLUDES = new Class<?>[0];

  public AuthModule$$ModuleAdapter() {
    // Arguments follow Dagger's order: module class, injectable keys, static injections, overrides
    // false, includes, complete false, library true, the last two matching the @Module annotation.
    super(
      AuthModule.class,
      INJECTS, STATIC_INJECTIONS,
      false,
      INCLUDES,
      false,
      true);
  }

  @Override public void getBindings(Map<String, Binding<?>> map, AuthModule module) {
    map.put("com.linecorp.game.authadapter.android.core.AuthAdapterCore",
            new ProvidesAuthAdapterCoreProvidesAdapter(module));
  }

  public static final class ProvidesAuthAdapterCoreProvidesAdapter
      extends Binding<AuthAdapterCore> implements Provider<AuthAdapterCore> {
    public final AuthModule module;

    public Binding<Server> server;

    public ProvidesAuthAdapterCoreProvidesAdapter(AuthModule module) {
      // Provide key is the type name, no members key, singleton true to match @Singleton, and the
      // last string names the provider method requiring it.
      super("com.linecorp.game.authadapter.android.core.AuthAdapterCore", null, true,
              "com.linecorp.game.authadapter.android.core.AuthModule.providesAuthAdapterCore()");
      this.module = module;
      setLibrary(true);
    }

    @Override public void attach(Linker linker) {
        server = (Binding<Server>) linker.requestBinding("com.linecorp.game.authadapter.android.service.Server", AuthModule.class,
                ProvidesAuthAdapterCoreProvidesAdapter.class.getClassLoader());
    }

    @Override public AuthAdapterCore get() {
      // Relies on attach having set server first; every call returns the same core object.
      return module.providesAuthAdapterCore(server.get());
    }

    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Reporting server lets graph validation see this binding's dependency.
        getBindings.add(server);
    }
  }
}
