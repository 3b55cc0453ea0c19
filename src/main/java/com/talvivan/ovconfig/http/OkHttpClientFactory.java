/*
 * Dagger-style provider that builds the OkHttpClient by passing the HostSelectionInterceptor from
 * the injected provider to ApiModule.provideOkHttpClient. Because get fetches the interceptor
 * before every build, an unscoped interceptor provider yields a new interceptor for each client. A
 * null client throws a NullPointerException with the given message.
 */
package com.talvivan.ovconfig.http;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import okhttp3.OkHttpClient;

public final class OkHttpClientFactory implements Provider<OkHttpClient> {
   private final ApiModule module;
   private final Provider<HostSelectionInterceptor> interceptorProvider;

   public OkHttpClientFactory(ApiModule module, Provider<HostSelectionInterceptor> interceptorProvider) {
      this.module = module;
      this.interceptorProvider = interceptorProvider;
   }

   public static OkHttpClientFactory create(ApiModule module, Provider<HostSelectionInterceptor> interceptorProvider) {
      return new OkHttpClientFactory(module, interceptorProvider);
   }

   /**
    * The static form lets generated code build a client from an interceptor it already holds,
    * without creating a factory.
    */
   public static OkHttpClient provideOkHttpClient(ApiModule module, HostSelectionInterceptor interceptor) {
      return Preconditions.checkNotNull(module.provideOkHttpClient(interceptor), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public OkHttpClient get() {
      return provideOkHttpClient(this.module, this.interceptorProvider.get());
   }
}
