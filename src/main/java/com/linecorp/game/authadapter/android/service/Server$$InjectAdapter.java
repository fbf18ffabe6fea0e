package com.linecorp.game.authadapter.android.service;

import dagger.internal.Binding;
import dagger.internal.Linker;
import com.linecorp.game.network.android.service.ServerCommunicator;

import javax.inject.Provider;

import java.util.Set;

/**
 * DI用設定
 *
 */
public final class Server$$InjectAdapter extends Binding<Server> implements Provider<Server>
{
    public Binding<ServerCommunicator> network;

    public Server$$InjectAdapter()
    {
        // Provide key, members-injection key, then false for not singleton, so every get() builds
        // a new Server.
        super("com.linecorp.game.authadapter.android.service.Server", "members/com.linecorp.game.authadapter.android.service.Server",
            false, Server.class);
    }

    @Override
    public void attach(Linker linker)
    {
        // attach must run before get(), since network is null until then.
        network = (Binding<ServerCommunicator>) linker.requestBinding(
                "com.linecorp.game.network.android.service.ServerCommunicator", Server.class,
                Server$$InjectAdapter.class.getClassLoader());
    }

    @Override
    public Server get()
    {
        Server object = new Server(network.get());
        return object;
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
    {
        // Listed so the linker can check that a ServerCommunicator binding exists.
        getBindings.add(network);
    }
}
