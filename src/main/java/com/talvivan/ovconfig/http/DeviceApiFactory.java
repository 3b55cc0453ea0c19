package com.talvivan.ovconfig.http;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import retrofit2.Retrofit;

/**
 * get resolves retrofitProvider on every call, then delegates to module.provideDeviceApi.
 */
public final class DeviceApiFactory implements Provider<DeviceAPI> {
   private final ApiModule module;
   private final Provider<Retrofit> retrofitProvider;

   public DeviceApiFactory(ApiModule module, Provider<Retrofit> retrofitProvider) {
      this.module = module;
      this.retrofitProvider = retrofitProvider;
   }

   public static DeviceApiFactory create(ApiModule module, Provider<Retrofit> retrofitProvider) {
      return new DeviceApiFactory(module, retrofitProvider);
   }

   public static DeviceAPI provideDeviceApi(ApiModule module, Retrofit retrofit) {
      // The message states the rule that a null API is not allowed here.
      return Preconditions.checkNotNull(module.provideDeviceApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public DeviceAPI get() {
      return provideDeviceApi(this.module, this.retrofitProvider.get());
   }
}
