/*
 * Supplies a BluetoothAdapter from AppModule, using the Application from a separate provider.
 * Construction only stores both references. Each get() first asks applicationProvider for the
 * Application, then hands it to the module. The Application lookup and the module call therefore
 * repeat on every get(), unless the caller caches this provider, as DaggerAppComponent does with
 * DoubleCheck.
 */
package com.talvivan.ovconfig.di;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;

public final class BluetoothAdapterProvider implements Provider<BluetoothAdapter> {
    private final AppModule module;
    private final Provider<Application> applicationProvider;

    public BluetoothAdapterProvider(AppModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    public static BluetoothAdapterProvider create(AppModule module,
            Provider<Application> applicationProvider) {
        return new BluetoothAdapterProvider(module, applicationProvider);
    }

    /**
     * Unlike the sibling providers, the result is not passed through Preconditions.checkNotNull. Whatever the
     * module returns, null included, goes straight to callers.
     */
    public static BluetoothAdapter provideBluetoothAdapter(AppModule instance,
            Application context) {
        return instance.provideBluetoothAdapter(context);
    }

    @Override
    public BluetoothAdapter get() {
        return provideBluetoothAdapter(module, applicationProvider.get());
    }
}
