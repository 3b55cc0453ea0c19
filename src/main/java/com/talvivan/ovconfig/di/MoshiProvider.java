package com.talvivan.ovconfig.di;

import com.squareup.moshi.p;

public final class MoshiProvider implements f.a.a<p> {
    private final AppModule module;

    public MoshiProvider(AppModule module) {
        this.module = module;
    }

    public static MoshiProvider create(AppModule module) {
        return new MoshiProvider(module);
    }

    /**
     * Passes the module's p instance through e.a.e_2.c with the null-result message.
     */
    public static p provideMoshi(AppModule instance) {
        return e.a.e_2.c(instance.provideMoshi(), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Keeps no instance, so each get() calls the module again.
     */
    @Override
    public p get() {
        return provideMoshi(module);
    }
}
