/*
 * Supplies DeviceSetupViewModel instances from eight upstream providers, including the BleManager
 * provider. The constructor and create only store the providers. get resolves all eight and hands
 * the values to the static provideDeviceSetupViewModel, which calls the view model's constructor.
 * Because the BleManager comes through its provider, whether view models share one manager depends
 * on how that provider is scoped, not on this class.
 */
package com.talvivan.ovconfig.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;

import com.talvivan.ovconfig.StatusListener;
import com.talvivan.ovconfig.http.AccountAPI;
import com.talvivan.ovconfig.http.DeviceAPI;
import com.talvivan.ovconfig.http.OneVueAPI;
import ble.BleManager;
import com.squareup.moshi.Moshi;

import javax.inject.Provider;

/**
 * Builds a new DeviceSetupViewModel on every get. All eight dependencies are resolved again each
 * time.
 */
public final class DeviceSetupViewModelFactory implements Provider<DeviceSetupViewModel> {
  private final Provider<Application> application;

  private final Provider<SharedPreferences> preferences;

  /**
   * If this is a BleManagerProvider used unwrapped, each get makes a fresh call to the module.
   */
  private final Provider<BleManager> bleManager;

  private final Provider<StatusListener> statusListener;

  private final Provider<OneVueAPI> oneVueApi;

  private final Provider<DeviceAPI> deviceApi;

  private final Provider<AccountAPI> accountApi;

  private final Provider<Moshi> moshi;

  /**
   * The parameter order is the same in the constructor, create and provideDeviceSetupViewModel.
   */
  public DeviceSetupViewModelFactory(Provider<Application> application, Provider<SharedPreferences> preferences,
                        Provider<BleManager> bleManager, Provider<StatusListener> statusListener,
                        Provider<OneVueAPI> oneVueApi, Provider<DeviceAPI> deviceApi,
                        Provider<AccountAPI> accountApi, Provider<Moshi> moshi) {
    // Storing only, so upstream failures surface at get, not when the factory is made.
    this.application = application;
    this.preferences = preferences;
    this.bleManager = bleManager;
    this.statusListener = statusListener;
    this.oneVueApi = oneVueApi;
    this.deviceApi = deviceApi;
    this.accountApi = accountApi;
    this.moshi = moshi;
  }

  /**
   * The arguments must stay in the order the DeviceSetupViewModel constructor declares them.
   * Swapping same-typed neighbours would still compile.
   */
  public static DeviceSetupViewModel provideDeviceSetupViewModel(Application application,
                                                    SharedPreferences preferences,
                                                    BleManager bleManager, StatusListener statusListener,
                                                    OneVueAPI oneVueApi, DeviceAPI deviceApi,
                                                    AccountAPI accountApi, Moshi moshi) {
    // No null check is made on the result, unlike the module-backed providers.
    return new DeviceSetupViewModel(application, preferences, bleManager, statusListener,
        oneVueApi, deviceApi, accountApi, moshi);
  }

  @Override
  public DeviceSetupViewModel get() {
    // The providers are resolved in constructor order. A provider that throws stops construction
    // before the view model exists.
    return provideDeviceSetupViewModel(application.get(), preferences.get(), bleManager.get(), statusListener.get(),
        oneVueApi.get(), deviceApi.get(), accountApi.get(), moshi.get());
  }

  /**
   * Static counterpart of the constructor with identical parameter order, so either can build the
   * factory.
   */
  public static DeviceSetupViewModelFactory create(Provider<Application> application,
                                      Provider<SharedPreferences> preferences,
                                      Provider<BleManager> bleManager, Provider<StatusListener> statusListener,
                                      Provider<OneVueAPI> oneVueApi, Provider<DeviceAPI> deviceApi,
                                      Provider<AccountAPI> accountApi, Provider<Moshi> moshi) {
    return new DeviceSetupViewModelFactory(application, preferences, bleManager, statusListener, oneVueApi,
        deviceApi, accountApi, moshi);
  }
}
