/*
 * Dagger-style provider for the HostSelectionInterceptor, which the OkHttpClient provider
 * consumes. The provider has no dependencies besides ApiModule. Each get call invokes
 * module.provideHostSelectionInterceptor again, and a null result throws a NullPointerException
 * with the given message.
 */
package com.talvivan.ovconfig.http;

import javax.inject.Provider;
import dagger.internal.Preconditions;
public final class HostSelectionInterceptorFactory implements Provider<HostSelectionInterceptor> {
   private final ApiModule module;

   public HostSelectionInterceptorFactory(ApiModule module) {
      this.module = module;
   }

   public static HostSelectionInterceptorFactory create(ApiModule module) {
      return new HostSelectionInterceptorFactory(module);
   }

   public static HostSelectionInterceptor provideHostSelectionInterceptor(ApiModule module) {
      return Preconditions.checkNotNull(module.provideHostSelectionInterceptor(), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public HostSelectionInterceptor get() {
      return provideHostSelectionInterceptor(this.module);
   }
}
