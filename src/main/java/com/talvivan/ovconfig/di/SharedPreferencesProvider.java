package com.talvivan.ovconfig.di;

import android.app.Application;
import android.content.SharedPreferences;

public final class SharedPreferencesProvider implements f.a.a<SharedPreferences> {
    private final AppModule module;
    private final f.a.a<Application> applicationProvider;

    public SharedPreferencesProvider(AppModule module, f.a.a<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static SharedPreferencesProvider create(AppModule module,
            f.a.a<Application> applicationProvider) {
        return new SharedPreferencesProvider(module, applicationProvider);
    }

    /**
     * The Application is a parameter rather than fetched here, so a caller can supply one
     * directly. The result passes through e.a.e_2.c with the null-result message.
     */
    public static SharedPreferences provideSharedPreferences(AppModule instance,
            Application application) {
        return e.a.e_2.c(instance.provideSharedPreferences(application), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Resolves the Application from its provider on every call before asking the module.
     */
    @Override
    public SharedPreferences get() {
        return provideSharedPreferences(module, applicationProvider.get());
    }
}
