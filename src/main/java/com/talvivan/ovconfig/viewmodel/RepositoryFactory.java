package com.talvivan.ovconfig.viewmodel;

import android.app.Application;
import android.content.SharedPreferences;

import com.talvivan.ovconfig.StatusListener;
import com.talvivan.ovconfig.http.AccountAPI;
import com.talvivan.ovconfig.http.HostSelectionInterceptor;
import com.talvivan.ovconfig.http.OneVueAPI;
import com.squareup.moshi.Moshi;

import javax.inject.Provider;

/**
 * Builds a new AccountViewModel on every get. Nothing is cached, so two requests yield two
 * instances.
 */
public final class RepositoryFactory implements Provider<AccountViewModel> {
  private final Provider<Application> application;

  private final Provider<SharedPreferences> preferences;

  private final Provider<AccountAPI> accountApi;

  private final Provider<OneVueAPI> oneVueApi;

  private final Provider<HostSelectionInterceptor> httpClient;

  private final Provider<StatusListener> config;

  private final Provider<Moshi> moshi;

  /**
   * The parameter order is the same in the constructor, create and provideRepository.
   */
  public RepositoryFactory(Provider<Application> application, Provider<SharedPreferences> preferences,
                           Provider<AccountAPI> accountApi, Provider<OneVueAPI> oneVueApi,
                           Provider<HostSelectionInterceptor> httpClient, Provider<StatusListener> config,
                           Provider<Moshi> moshi) {
    this.application = application;
    this.preferences = preferences;
    this.accountApi = accountApi;
    this.oneVueApi = oneVueApi;
    this.httpClient = httpClient;
    this.config = config;
    this.moshi = moshi;
  }

  /**
   * The arguments must stay in the order the AccountViewModel constructor declares them.
   */
  public static AccountViewModel provideRepository(Application application,
                                                   SharedPreferences preferences,
                                                   AccountAPI accountApi, OneVueAPI oneVueApi,
                                                   HostSelectionInterceptor client,
                                                   StatusListener statusListener,
                                                   Moshi moshi) {
    return new AccountViewModel(application, preferences, accountApi, oneVueApi, client, statusListener, moshi);
  }

  @Override
  public AccountViewModel get() {
    // All seven providers are resolved on each call, in constructor order. The field named
    // httpClient supplies the HostSelectionInterceptor.
    return provideRepository(application.get(), preferences.get(), accountApi.get(), oneVueApi.get(), httpClient.get(), config.get(), moshi.get());
  }

  public static RepositoryFactory create(Provider<Application> application,
                                         Provider<SharedPreferences> preferences,
                                         Provider<AccountAPI> accountApi, Provider<OneVueAPI> oneVueApi,
                                         Provider<HostSelectionInterceptor> client,
                                         Provider<StatusListener> statusListener, Provider<Moshi> moshi) {
    return new RepositoryFactory(application, preferences, accountApi, oneVueApi, client, statusListener, moshi);
  }
}
