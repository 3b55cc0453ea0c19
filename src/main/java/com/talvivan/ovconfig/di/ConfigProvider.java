package com.talvivan.ovconfig.di;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import com.talvivan.ovconfig.StatusListener;

/**
 * Supplies the StatusListener from the module's provideApplicationListener.
 */
public final class ConfigProvider implements Provider<StatusListener> {
    private final AppModule module;

    public ConfigProvider(AppModule module) {
        this.module = module;
    }

    public static ConfigProvider create(AppModule module) {
        return new ConfigProvider(module);
    }

    public static StatusListener provideConfig(AppModule instance) {
        return Preconditions.checkNotNull(instance.provideApplicationListener(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * No instance is kept here, so each get() asks the module again.
     */
    @Override
    public StatusListener get() {
        return provideConfig(module);
    }
}
