package com.talvivan.ovconfig.http;

import k.u;

/**
 * Each get calls retrofitProvider again and hands the result to module.provideAccountApi.
 */
public final class AccountApiFactory implements f.a.a {
   private final ApiModule module;
   private final f.a.a<u> retrofitProvider;

   public AccountApiFactory(ApiModule module, f.a.a<u> retrofitProvider) {
      this.module = module;
      this.retrofitProvider = retrofitProvider;
   }

   public static AccountApiFactory create(ApiModule module, f.a.a<u> retrofitProvider) {
      return new AccountApiFactory(module, retrofitProvider);
   }

   public static AccountAPI provideAccountApi(ApiModule module, u retrofit) {
      // The message states that this method must not yield null.
      return e.a.e_2.c(module.provideAccountApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public AccountAPI get() {
      return provideAccountApi(this.module, this.retrofitProvider.get());
   }
}
