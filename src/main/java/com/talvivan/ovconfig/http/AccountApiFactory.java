/*
 * Dagger-style provider that builds the AccountAPI by passing a Retrofit from the injected
 * provider to ApiModule.provideAccountApi. Each get call asks retrofitProvider for a Retrofit
 * again, so whether instances are shared is decided by that provider. A null from the module
 * raises a NullPointerException carrying the given message.
 */
package com.talvivan.ovconfig.http;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import retrofit2.Retrofit;

public final class AccountApiFactory implements Provider<AccountAPI> {
   private final ApiModule module;
   private final Provider<Retrofit> retrofitProvider;

   public AccountApiFactory(ApiModule module, Provider<Retrofit> retrofitProvider) {
      this.module = module;
      this.retrofitProvider = retrofitProvider;
   }

   public static AccountApiFactory create(ApiModule module, Provider<Retrofit> retrofitProvider) {
      return new AccountApiFactory(module, retrofitProvider);
   }

   public static AccountAPI provideAccountApi(ApiModule module, Retrofit retrofit) {
      return Preconditions.checkNotNull(module.provideAccountApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public AccountAPI get() {
      return provideAccountApi(this.module, this.retrofitProvider.get());
   }
}
