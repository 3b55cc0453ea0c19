/*
 * Supplies the Context held by AppModule as a javax.inject Provider. Creating one only stores the
 * module. Each get() calls the module again through provideContext, and a null Context makes
 * checkNotNull throw NullPointerException instead of being returned.
 */
package com.talvivan.ovconfig.di;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import android.content.Context;

public final class ContextProvider implements Provider<Context> {
    private final AppModule module;

    public ContextProvider(AppModule module) {
        this.module = module;
    }

    public static ContextProvider create(AppModule module) {
        return new ContextProvider(module);
    }

    /**
     * Returns the module's Context after passing it through Preconditions.checkNotNull with the null-result
     * message.
     */
    public static Context provideContext(AppModule instance) {
        return Preconditions.checkNotNull(instance.provideContext(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Context get() {
        return provideContext(module);
    }
}
