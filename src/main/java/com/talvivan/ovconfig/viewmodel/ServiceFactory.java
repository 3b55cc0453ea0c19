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
public final class ServiceFactory implements Provider<DeviceSetupViewModel> {
  private final Provider<Application> application;

  private final Provider<SharedPreferences> preferences;

  private final Provider<BleManager> bluetoothClient;

  private final Provider<StatusListener> config;

  private final Provider<OneVueAPI> oneVueApi;

  private final Provider<DeviceAPI> deviceApi;

  private final Provider<AccountAPI> accountApi;

  private final Provider<Moshi> moshi;

  /**
   * The parameter order is the same in the constructor, create and provideService. The
   * bluetoothClient provider supplies the BleManager.
   */
  public ServiceFactory(Provider<Application> application, Provider<SharedPreferences> preferences,
                        Provider<BleManager> bluetoothClient, Provider<StatusListener> config,
                        Provider<OneVueAPI> oneVueApi, Provider<DeviceAPI> deviceApi,
                        Provider<AccountAPI> accountApi, Provider<Moshi> moshi) {
    this.application = application;
    this.preferences = preferences;
    this.bluetoothClient = bluetoothClient;
    this.config = config;
    this.oneVueApi = oneVueApi;
    this.deviceApi = deviceApi;
    this.accountApi = accountApi;
    this.moshi = moshi;
  }

  /**
   * The arguments must stay in the order the DeviceSetupViewModel constructor declares them.
   * Swapping same-typed neighbours would still compile.
   */
  public static DeviceSetupViewModel provideService(Application application,
                                                    SharedPreferences preferences,
                                                    BleManager bleManager, StatusListener config,
                                                    OneVueAPI oneVueApi, DeviceAPI deviceApi,
                                                    AccountAPI accountApi, Moshi moshi) {
    return new DeviceSetupViewModel(application, preferences, bleManager, config,
        oneVueApi, deviceApi, accountApi, moshi);
  }

  @Override
  public DeviceSetupViewModel get() {
    // The providers are resolved in constructor order. A provider that throws stops construction
    // before the view model exists.
    return provideService(application.get(), preferences.get(), bluetoothClient.get(), config.get(),
        oneVueApi.get(), deviceApi.get(), accountApi.get(), moshi.get());
  }

  public static ServiceFactory create(Provider<Application> application,
                                      Provider<SharedPreferences> preferences,
                                      Provider<BleManager> bluetoothClient, Provider<StatusListener> config,
                                      Provider<OneVueAPI> oneVueApi, Provider<DeviceAPI> deviceApi,
                                      Provider<AccountAPI> accountApi, Provider<Moshi> moshi) {
    return new ServiceFactory(application, preferences, bluetoothClient, config, oneVueApi,
        deviceApi, accountApi, moshi);
  }
}
