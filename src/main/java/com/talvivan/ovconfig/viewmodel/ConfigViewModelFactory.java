/*
 * Wraps the ConfigViewModel constructor as a Provider that needs only the Application.
 */
package com.talvivan.ovconfig.viewmodel;

import android.app.Application;

import javax.inject.Provider;

/**
 * Each get builds a new ConfigViewModel from the current Application. No instance is reused.
 */
public final class ConfigViewModelFactory implements Provider<ConfigViewModel> {
  private final Provider<Application> application;

  public ConfigViewModelFactory(Provider<Application> application) {
    this.application = application;
  }

  /**
   * Static, so the view model can be built from an Application without any provider; no null check
   * is made.
   */
  public static ConfigViewModel provideConfigViewModel(Application application) {
    return new ConfigViewModel(application);
  }

  @Override
  public ConfigViewModel get() {
    return provideConfigViewModel(application.get());
  }

  public static ConfigViewModelFactory create(Provider<Application> application) {
    return new ConfigViewModelFactory(application);
  }
}
