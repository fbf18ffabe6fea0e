package com.linecorp.game.present.android.service;

import dagger.internal.Binding;
import dagger.internal.Linker;
import com.linecorp.game.network.android.service.ServerCommunicator;

import javax.inject.Provider;

import java.util.Set;

/**
 * A {@code Binding} implementation for {@link Server}.
 */
public final class Server$$InjectAdapter extends Binding<Server> implements Provider<Server> {
  /**
   * Resolved in attach. It must be attached before get is called.
   */
  public Binding<ServerCommunicator> network;

  /** Creates a new binding to {@link Server}. */
  public Server$$InjectAdapter() {
	  // The false flag marks this binding as not singleton, so every get builds a new Server.
	  super("com.linecorp.game.present.android.service.Server", "members/com.linecorp.game.present.android.service.Server", false, Server.class);
  }

  /**
   * Links this binding with the {@link Linker} to retrieve the {@link ServerCommunicator} binding.
   *
   * @param linker The linker that resolves the required bindings.
   */
@Override
  public void attach(Linker linker) {
    // The key must equal ServerCommunicator's fully qualified name, or linking fails.
    network = (Binding<ServerCommunicator>)linker.requestBinding("com.linecorp.game.network.android.service.ServerCommunicator", Server.class, Server$$InjectAdapter.class.getClassLoader());
  }

  /**
   * Returns a new instance of {@link Server}.
   */
@Override
  public Server get() {
    // Each call creates a separate Server with its own serverUrl.
    return new Server(network.get());
  }

  /**
   * Adds the direct dependencies of this binding.
   *
   * @param getBindings A non-null {@code Set} that receives direct dependencies
   * @param injectMembersBindings A non-null {@code Set} for member-injected dependencies
   */
@Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only the constructor dependency is reported, since Server has no injected members.
    getBindings.add(network);
  }
  
}
