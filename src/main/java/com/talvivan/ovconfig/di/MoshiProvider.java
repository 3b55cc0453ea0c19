/*
 * Supplies AppModule's Moshi instance as a javax.inject Provider. Building one only records the
 * module, and every get() asks the module again through provideMoshi. DaggerAppComponent wraps it
 * in DoubleCheck, so the whole graph shares the first Moshi returned.
 */
package com.talvivan.ovconfig.di;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import com.squareup.moshi.Moshi;

public final class MoshiProvider implements Provider<Moshi> {
    private final AppModule module;

    public MoshiProvider(AppModule module) {
        this.module = module;
    }

    public static MoshiProvider create(AppModule module) {
        return new MoshiProvider(module);
    }

    /**
     * Passes the module's Moshi instance through Preconditions.checkNotNull with the null-result message.
     */
    public static Moshi provideMoshi(AppModule instance) {
        return Preconditions.checkNotNull(instance.provideMoshi(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Moshi get() {
        return provideMoshi(module);
    }
}
