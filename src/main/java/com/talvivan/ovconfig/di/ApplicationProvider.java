/*
 * Supplies the Application from AppModule through the javax.inject Provider interface. Creating
 * one only stores the module, and nothing reaches the module until get(). Each get() asks the
 * module again through provideApplication, and a null result makes checkNotNull throw
 * NullPointerException.
 */
package com.talvivan.ovconfig.di;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import android.app.Application;

public final class ApplicationProvider implements Provider<Application> {
    private final AppModule module;

    public ApplicationProvider(AppModule module) {
        this.module = module;
    }

    public static ApplicationProvider create(AppModule module) {
        return new ApplicationProvider(module);
    }

    /**
     * The module's Application goes through Preconditions.checkNotNull together with the message used for a null
     * result.
     */
    public static Application provideApplication(AppModule instance) {
        return Preconditions.checkNotNull(instance.provideApplication(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public Application get() {
        return provideApplication(module);
    }
}
