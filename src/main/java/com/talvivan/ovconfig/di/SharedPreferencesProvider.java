package com.talvivan.ovconfig.di;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import android.app.Application;
import android.content.SharedPreferences;

public final class SharedPreferencesProvider implements Provider<SharedPreferences> {
    private final AppModule module;
    private final Provider<Application> applicationProvider;

    public SharedPreferencesProvider(AppModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static SharedPreferencesProvider create(AppModule module,
            Provider<Application> applicationProvider) {
        return new SharedPreferencesProvider(module, applicationProvider);
    }

    /**
     * The Application is a parameter rather than fetched here, so a caller can supply one
     * directly. The result passes through Preconditions.checkNotNull with the null-result message.
     */
    public static SharedPreferences provideSharedPreferences(AppModule instance,
            Application application) {
        return Preconditions.checkNotNull(instance.provideSharedPreferences(application), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Resolves the Application from its provider on every call before asking the module.
     */
    @Override
    public SharedPreferences get() {
        return provideSharedPreferences(module, applicationProvider.get());
    }
}
