package com.talvivan.ovconfig.di;

import com.talvivan.ovconfig.StatusListener;

/**
 * Supplies the StatusListener from the module's provideApplicationListener.
 */
public final class ConfigProvider implements f.a.a<StatusListener> {
    private final AppModule module;

    public ConfigProvider(AppModule module) {
        this.module = module;
    }

    public static ConfigProvider create(AppModule module) {
        return new ConfigProvider(module);
    }

    public static StatusListener provideConfig(AppModule instance) {
        return e.a.e_2.c(instance.provideApplicationListener(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * No instance is kept here, so each get() asks the module again.
     */
    @Override
    public StatusListener get() {
        return provideConfig(module);
    }
}
