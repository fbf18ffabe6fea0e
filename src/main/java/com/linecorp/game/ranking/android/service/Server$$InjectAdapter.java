/*
 * Lets Dagger build a Server by constructor injection. attach resolves the ServerCommunicator
 * binding, get builds a Server with it, and getDependencies reports that single dependency so the
 * graph can check it.
 */
package com.linecorp.game.ranking.android.service;

import dagger.internal.Binding;
import dagger.internal.Linker;
import com.linecorp.game.network.android.service.ServerCommunicator;

import javax.inject.Provider;

import java.util.Set;

/**
 * A {@code Binding<Server>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the fields of Server</li>
 * <li>Linking dependencies together</li>
 * </ul>
 */
public final class Server$$InjectAdapter extends Binding<Server> implements Provider<Server> {
  public Binding<ServerCommunicator> network;

  public Server$$InjectAdapter() {
    // The arguments are the provide key, the members key, singleton false, and Server as the class
    // requiring it.
    super("com.linecorp.game.ranking.android.service.Server", "members/com.linecorp.game.ranking.android.service.Server", false, Server.class);
  }

  @Override public void attach(Linker linker) {
    // This must run before get, which dereferences network without a check.
    network = (Binding<ServerCommunicator>) linker.requestBinding("com.linecorp.game.network.android.service.ServerCommunicator", Server.class, Server$$InjectAdapter.class.getClassLoader());
  }

  @Override public Server get() {
    // Because the binding is not a singleton, each call creates a new Server.
    return new Server(network.get());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(network);
  }
}
