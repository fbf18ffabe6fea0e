/*
 * Dagger binding that supplies Server instances. attach looks up the ServerCommunicator binding
 * through the linker, and get calls Server's constructor with a communicator taken from that
 * binding. attach must run before get, otherwise network is still null.
 */
package com.linecorp.game.pushadapter.android.service;

import dagger.internal.Binding;
import dagger.internal.Linker;
import com.linecorp.game.network.android.service.ServerCommunicator;

import javax.inject.Provider;

import java.util.Set;

/**
 * A {@code Binding<Server>} implementation that constructs {@link Server}.
 */
public final class Server$$InjectAdapter extends Binding<Server>
    implements Provider<Server> {
  public Binding<ServerCommunicator> network;

  public Server$$InjectAdapter() {
    // The false argument marks the binding as not a singleton, so each get builds a new Server.
    super("com.linecorp.game.pushadapter.android.service.Server",
        "members/com.linecorp.game.pushadapter.android.service.Server", false, Server.class);
  }

  @Override  public void attach(Linker linker) {
    network = (Binding<ServerCommunicator>) linker.requestBinding("com.linecorp.game.network.android.service.ServerCommunicator",
        Server.class, Server$$InjectAdapter.class.getClassLoader());
  }

  /**
   * @return The result of invoking the {@code @Inject} constructor of {@link Server}.
   */
  @Override public Server get() {
    return new Server(network.get());
  }

  @Override  public void getDependencies(Set<Binding<?>> injectMembersBindings,
      Set<Binding<?>> injectTypeBindings) {
    // Reporting the communicator binding here lets the object graph validate and link it as a
    // dependency of Server.
    injectMembersBindings.add(network);
  }
}
