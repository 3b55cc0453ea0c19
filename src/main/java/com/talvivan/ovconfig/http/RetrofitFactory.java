package com.talvivan.ovconfig.http;

import android.content.Context;

import com.squareup.moshi.p;

import h.b0;

import k.u;

/**
 * get resolves moshi, client and context in that order on every call.
 */
public final class RetrofitFactory implements f.a.a {
   private final ApiModule module;
   private final f.a.a<p> moshiProvider;
   private final f.a.a<b0> clientProvider;
   private final f.a.a<Context> contextProvider;

   public RetrofitFactory(ApiModule module, f.a.a<p> moshiProvider, f.a.a<b0> clientProvider, f.a.a<Context> contextProvider) {
      this.module = module;
      this.moshiProvider = moshiProvider;
      this.clientProvider = clientProvider;
      this.contextProvider = contextProvider;
   }

   public static RetrofitFactory create(ApiModule module, f.a.a<p> moshiProvider, f.a.a<b0> clientProvider, f.a.a<Context> contextProvider) {
      return new RetrofitFactory(module, moshiProvider, clientProvider, contextProvider);
   }

   /**
    * The argument order must match module.provideRetrofit: moshi, client, then context.
    */
   public static u provideRetrofit(ApiModule module, p moshi, b0 client, Context context) {
      // The message states that a null result from the module is not allowed.
      return e.a.e_2.c(module.provideRetrofit(moshi, client, context), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public u get() {
      return provideRetrofit(this.module, this.moshiProvider.get(), this.clientProvider.get(), this.contextProvider.get());
   }
}
