/*
 * Static setters that each assign one dependency to a MainConfigActivity field; the app
 * component's activity injector calls all four on an activity that already exists. Each one only
 * assigns what it is given, null included, with no check or order of its own.
 */
package com.talvivan.ovconfig;

import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;

import com.talvivan.ovconfig.device.StepIndicator;
import com.talvivan.ovconfig.viewmodel.ViewModelFactory;

public final class MainConfigInjector {

    public static void injectBluetoothAdapter(MainConfigActivity target,
                                              BluetoothAdapter bluetoothAdapter) {
        target.bluetoothAdapter = bluetoothAdapter;
    }

    public static void injectProgressView(MainConfigActivity target, StepIndicator progressView) {
        target.progressView = progressView;
    }

    public static void injectPreferences(MainConfigActivity target,
                                         SharedPreferences sharedPreferences) {
        target.sharedPreferences = sharedPreferences;
    }

    public static void injectViewModelFactory(MainConfigActivity target,
                                    ViewModelFactory viewModelFactory) {
        target.viewModelFactory = viewModelFactory;
    }
}
