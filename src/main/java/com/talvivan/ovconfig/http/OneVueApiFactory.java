package com.talvivan.ovconfig.http;

import k.u;

/**
 * Nothing is cached here. Each get resolves retrofitProvider again before calling the module.
 */
public final class OneVueApiFactory implements f.a.a {
   private final ApiModule module;
   private final f.a.a<u> retrofitProvider;

   public OneVueApiFactory(ApiModule module, f.a.a<u> retrofitProvider) {
      this.module = module;
      this.retrofitProvider = retrofitProvider;
   }

   public static OneVueApiFactory create(ApiModule module, f.a.a<u> retrofitProvider) {
      return new OneVueApiFactory(module, retrofitProvider);
   }

   public static OneVueAPI provideOneVueApi(ApiModule module, u retrofit) {
      // The message records that a null from the module breaks this provider's contract.
      return e.a.e_2.c(module.provideOneVueApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public OneVueAPI get() {
      return provideOneVueApi(this.module, this.retrofitProvider.get());
   }
}
