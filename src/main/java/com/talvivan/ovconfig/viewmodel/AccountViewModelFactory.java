/*
 * Supplies AccountViewModel instances from seven upstream providers. get resolves every provider
 * and passes the values to the static provideAccountViewModel, which calls the AccountViewModel
 * constructor directly. create is a static shortcut for the constructor. The constructor only
 * stores the providers, so nothing upstream runs until get.
 */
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
public final class AccountViewModelFactory implements Provider<AccountViewModel> {
  /**
   * Each field holds a provider, not a value, so a provider that yields new objects gives each
   * view model its own.
   */
  private final Provider<Application> application;

  private final Provider<SharedPreferences> preferences;

  private final Provider<AccountAPI> accountApi;

  private final Provider<OneVueAPI> oneVueApi;

  private final Provider<HostSelectionInterceptor> hostSelectionInterceptor;

  private final Provider<StatusListener> statusListener;

  private final Provider<Moshi> moshi;

  /**
   * The parameter order is the same in the constructor, create and provideAccountViewModel.
   */
  public AccountViewModelFactory(Provider<Application> application, Provider<SharedPreferences> preferences,
                           Provider<AccountAPI> accountApi, Provider<OneVueAPI> oneVueApi,
                           Provider<HostSelectionInterceptor> hostSelectionInterceptor, Provider<StatusListener> statusListener,
                           Provider<Moshi> moshi) {
    // No provider is called during construction, so an upstream failure surfaces at get rather
    // than when the factory is made.
    this.application = application;
    this.preferences = preferences;
    this.accountApi = accountApi;
    this.oneVueApi = oneVueApi;
    this.hostSelectionInterceptor = hostSelectionInterceptor;
    this.statusListener = statusListener;
    this.moshi = moshi;
  }

  /**
   * The arguments must stay in the order the AccountViewModel constructor declares them.
   */
  public static AccountViewModel provideAccountViewModel(Application application,
                                                   SharedPreferences preferences,
                                                   AccountAPI accountApi, OneVueAPI oneVueApi,
                                                   HostSelectionInterceptor client,
                                                   StatusListener statusListener,
                                                   Moshi moshi) {
    // Unlike the module-backed providers, the result is not null-checked; a constructor call
    // cannot return null.
    return new AccountViewModel(application, preferences, accountApi, oneVueApi, client, statusListener, moshi);
  }

  @Override
  public AccountViewModel get() {
    // All seven providers are resolved on each call, in constructor order.
    return provideAccountViewModel(application.get(), preferences.get(), accountApi.get(), oneVueApi.get(), hostSelectionInterceptor.get(), statusListener.get(), moshi.get());
  }

  /**
   * The interceptor parameter is named client here and in provideAccountViewModel, but
   * hostSelectionInterceptor in the constructor; only its position counts.
   */
  public static AccountViewModelFactory create(Provider<Application> application,
                                         Provider<SharedPreferences> preferences,
                                         Provider<AccountAPI> accountApi, Provider<OneVueAPI> oneVueApi,
                                         Provider<HostSelectionInterceptor> client,
                                         Provider<StatusListener> statusListener, Provider<Moshi> moshi) {
    return new AccountViewModelFactory(application, preferences, accountApi, oneVueApi, client, statusListener, moshi);
  }
}
