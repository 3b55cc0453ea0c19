package com.talvivan.ovconfig.viewmodel;

import android.app.Application;

import javax.inject.Provider;

/**
 * Each get builds a new ConfigViewModel from the current Application. No instance is reused.
 */
public final class SettingsStoreFactory implements Provider<ConfigViewModel> {
  private final Provider<Application> application;

  public SettingsStoreFactory(Provider<Application> application) {
    this.application = application;
  }

  public static ConfigViewModel provideSettingsStore(Application application) {
    return new ConfigViewModel(application);
  }

  @Override
  public ConfigViewModel get() {
    return provideSettingsStore(application.get());
  }

  public static SettingsStoreFactory create(Provider<Application> application) {
    return new SettingsStoreFactory(application);
  }
}
