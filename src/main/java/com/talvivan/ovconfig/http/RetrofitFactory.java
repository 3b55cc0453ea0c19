/*
 * Dagger-style provider that builds the Retrofit instance from a Moshi, an OkHttpClient and an
 * Android Context, each taken from its own injected provider and passed to
 * ApiModule.provideRetrofit. It sits in the middle of the chain: the interceptor feeds
 * OkHttpClientFactory, whose client feeds this factory, whose Retrofit feeds the AccountAPI,
 * DeviceAPI and OneVueAPI factories. A null Retrofit throws a NullPointerException with the given
 * message.
 */
package com.talvivan.ovconfig.http;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import android.content.Context;

import com.squareup.moshi.Moshi;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class RetrofitFactory implements Provider<Retrofit> {
   private final ApiModule module;
   private final Provider<Moshi> moshiProvider;
   private final Provider<OkHttpClient> clientProvider;
   private final Provider<Context> contextProvider;

   public RetrofitFactory(ApiModule module, Provider<Moshi> moshiProvider, Provider<OkHttpClient> clientProvider, Provider<Context> contextProvider) {
      this.module = module;
      this.moshiProvider = moshiProvider;
      this.clientProvider = clientProvider;
      this.contextProvider = contextProvider;
   }

   public static RetrofitFactory create(ApiModule module, Provider<Moshi> moshiProvider, Provider<OkHttpClient> clientProvider, Provider<Context> contextProvider) {
      return new RetrofitFactory(module, moshiProvider, clientProvider, contextProvider);
   }

   public static Retrofit provideRetrofit(ApiModule module, Moshi moshi, OkHttpClient client, Context context) {
      return Preconditions.checkNotNull(module.provideRetrofit(moshi, client, context), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public Retrofit get() {
      // The three providers are called in argument order on every get, so each call can also
      // trigger a new OkHttpClient build upstream.
      return provideRetrofit(this.module, this.moshiProvider.get(), this.clientProvider.get(), this.contextProvider.get());
   }
}
