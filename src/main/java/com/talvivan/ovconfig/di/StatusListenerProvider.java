/*
 * Wraps the module's provideApplicationListener as a Provider, with get delegating to the static
 * provideStatusListener.
 */
package com.talvivan.ovconfig.di;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import com.talvivan.ovconfig.StatusListener;

/**
 * Supplies the StatusListener from the module's provideApplicationListener.
 */
public final class StatusListenerProvider implements Provider<StatusListener> {
    private final AppModule module;

    /**
     * Only stores the module; nothing is built until get.
     */
    public StatusListenerProvider(AppModule module) {
        this.module = module;
    }

    public static StatusListenerProvider create(AppModule module) {
        return new StatusListenerProvider(module);
    }

    /**
     * Throws NullPointerException with the given message if the module returns null, so callers
     * never receive a null listener.
     */
    public static StatusListener provideStatusListener(AppModule instance) {
        return Preconditions.checkNotNull(instance.provideApplicationListener(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * No instance is kept here, so each get() asks the module again.
     */
    @Override
    public StatusListener get() {
        return provideStatusListener(module);
    }
}
