/*
 * Dagger-style provider that builds the OneVueAPI by passing a Retrofit from the injected provider
 * to ApiModule.provideOneVueApi. Each get fetches the Retrofit again, so sharing depends on that
 * provider's scope. A null from the module throws a NullPointerException with the given message.
 */
package com.talvivan.ovconfig.http;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import retrofit2.Retrofit;

public final class OneVueApiFactory implements Provider<OneVueAPI> {
   private final ApiModule module;
   private final Provider<Retrofit> retrofitProvider;

   public OneVueApiFactory(ApiModule module, Provider<Retrofit> retrofitProvider) {
      this.module = module;
      this.retrofitProvider = retrofitProvider;
   }

   public static OneVueApiFactory create(ApiModule module, Provider<Retrofit> retrofitProvider) {
      return new OneVueApiFactory(module, retrofitProvider);
   }

   public static OneVueAPI provideOneVueApi(ApiModule module, Retrofit retrofit) {
      return Preconditions.checkNotNull(module.provideOneVueApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public OneVueAPI get() {
      return provideOneVueApi(this.module, this.retrofitProvider.get());
   }
}
