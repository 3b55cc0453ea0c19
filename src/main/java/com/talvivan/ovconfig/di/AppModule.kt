package com.talvivan.ovconfig.di

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.SharedPreferences
import ble.BleManager
import com.talvivan.ovconfig.StatusListener
import com.talvivan.ovconfig.R
import com.talvivan.ovconfigbluetooth.model.xr.XRDeviceRequestAdapter
import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides

/**
 * A [dagger.Module] that is used by our [dagger.Component] to provide dependencies
 * using the [Provides] annotation.
 *
 * @see AppComponent
 * @param application The [Application] instance for the currently-running app.
 */
@Module
class AppModule(private val application: Application) {

    @Provides
    fun provideApplication(): Application = application

    @Provides
    fun provideContext(): Context = application.applicationContext

    /**
     * Relies on the application implementing StatusListener, as ConfigApplication does. Any
     * other Application makes this cast throw ClassCastException.
     */
    @Provides
    fun provideApplicationListener(): StatusListener = application as StatusListener

    @Provides
    fun provideSharedPreferences(app: Application): SharedPreferences = app.getSharedPreferences(
        app.getString(R.string.prefs_name),
        Context.MODE_PRIVATE
    )

    @Provides
    fun provideBluetoothAdapter(app: Application): BluetoothAdapter? {
        val btManager = app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        return btManager.adapter
    }

    @Provides
    fun provideBluetoothService(
        adapter: BluetoothAdapter?,
        context: Context,
        moshi: Moshi
    ): BleManager {
        return BleManager(
            context,
            adapter,
            moshi
        )
    }

    /**
     * Unscoped, so each injection builds a new Moshi carrying XRDeviceRequestAdapter; BleManager
     * receives one of these.
     */
    @Provides
    fun provideMoshi(): Moshi = Moshi.Builder()
        .add(XRDeviceRequestAdapter())
        .build()
}
