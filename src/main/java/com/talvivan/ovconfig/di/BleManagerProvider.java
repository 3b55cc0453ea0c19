/*
 * Adapts the module's provideBluetoothService method to the Provider interface, so the BleManager
 * is built only when asked for. get pulls the adapter, context and Moshi from their providers and
 * hands them to the static provideBleManager, which calls the module and rejects a null result. No
 * instance is cached here, so each get calls the module again. Any sharing of one manager depends
 * on the module or on whatever wraps this provider.
 */
package com.talvivan.ovconfig.di;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import ble.BleManager;
import com.squareup.moshi.Moshi;

/**
 * Builds the BleManager from three upstream providers: the Bluetooth adapter, the context and the
 * Moshi instance.
 */
public final class BleManagerProvider implements Provider<BleManager> {
    /**
     * The module does the actual construction; this class only gathers its arguments.
     */
    private final AppModule module;
    private final Provider<BluetoothAdapter> bluetoothAdapterProvider;
    private final Provider<Context> contextProvider;
    private final Provider<Moshi> moshiProvider;

    /**
     * Providers are only stored here; none is called until get.
     */
    public BleManagerProvider(AppModule module, Provider<BluetoothAdapter> bluetoothAdapterProvider,
            Provider<Context> contextProvider, Provider<Moshi> moshiProvider) {
        this.module = module;
        this.bluetoothAdapterProvider = bluetoothAdapterProvider;
        this.contextProvider = contextProvider;
        this.moshiProvider = moshiProvider;
    }

    /**
     * Static counterpart of the constructor with the same parameter order.
     */
    public static BleManagerProvider create(AppModule module,
            Provider<BluetoothAdapter> bluetoothAdapterProvider, Provider<Context> contextProvider,
            Provider<Moshi> moshiProvider) {
        return new BleManagerProvider(module, bluetoothAdapterProvider, contextProvider, moshiProvider);
    }

    /**
     * Arguments go to the module's provideBluetoothService in the order adapter, context, p. The
     * result passes through Preconditions.checkNotNull with the null-result message.
     */
    public static BleManager provideBleManager(AppModule instance, BluetoothAdapter adapter,
                                           Context context, Moshi moshi) {
        return Preconditions.checkNotNull(instance.provideBluetoothService(adapter, context, moshi), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * All three dependencies are fetched from their providers on each call, before the module is
     * asked.
     */
    @Override
    public BleManager get() {
        return provideBleManager(module, bluetoothAdapterProvider.get(), contextProvider.get(), moshiProvider.get());
    }
}
