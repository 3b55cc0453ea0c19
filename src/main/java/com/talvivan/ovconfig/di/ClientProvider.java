package com.talvivan.ovconfig.di;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import ble.BleManager;
import com.squareup.moshi.p;

/**
 * Builds the BleManager from three upstream providers: the Bluetooth adapter, the context and the
 * p instance.
 */
public final class ClientProvider implements f.a.a<BleManager> {
    private final AppModule module;
    private final f.a.a<BluetoothAdapter> bluetoothAdapterProvider;
    private final f.a.a<Context> contextProvider;
    private final f.a.a<p> moshiProvider;

    public ClientProvider(AppModule module, f.a.a<BluetoothAdapter> bluetoothAdapterProvider,
            f.a.a<Context> contextProvider, f.a.a<p> moshiProvider) {
        this.module = module;
        this.bluetoothAdapterProvider = bluetoothAdapterProvider;
        this.contextProvider = contextProvider;
        this.moshiProvider = moshiProvider;
    }

    public static ClientProvider create(AppModule module,
            f.a.a<BluetoothAdapter> bluetoothAdapterProvider, f.a.a<Context> contextProvider,
            f.a.a<p> moshiProvider) {
        return new ClientProvider(module, bluetoothAdapterProvider, contextProvider, moshiProvider);
    }

    /**
     * Arguments go to the module's provideBluetoothService in the order adapter, context, p. The
     * result passes through e.a.e_2.c with the null-result message.
     */
    public static BleManager provideClient(AppModule instance, BluetoothAdapter adapter,
                                           Context context, p moshi) {
        return e.a.e_2.c(instance.provideBluetoothService(adapter, context, moshi), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * All three dependencies are fetched from their providers on each call, before the module is
     * asked.
     */
    @Override
    public BleManager get() {
        return provideClient(module, bluetoothAdapterProvider.get(), contextProvider.get(), moshiProvider.get());
    }
}
