package com.talvivan.ovconfig.http;

import h.b0;

/**
 * The client depends only on the interceptor, which is resolved from its provider on each get.
 */
public final class OkHttpClientFactory implements f.a.a {
   private final ApiModule module;
   private final f.a.a<HostSelectionInterceptor> interceptorProvider;

   public OkHttpClientFactory(ApiModule module, f.a.a<HostSelectionInterceptor> interceptorProvider) {
      this.module = module;
      this.interceptorProvider = interceptorProvider;
   }

   public static OkHttpClientFactory create(ApiModule module, f.a.a<HostSelectionInterceptor> interceptorProvider) {
      return new OkHttpClientFactory(module, interceptorProvider);
   }

   public static b0 provideOkHttpClient(ApiModule module, HostSelectionInterceptor interceptor) {
      // The message states that the module must not return a null client.
      return e.a.e_2.c(module.provideOkHttpClient(interceptor), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public b0 get() {
      return provideOkHttpClient(this.module, this.interceptorProvider.get());
   }
}
