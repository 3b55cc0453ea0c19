package com.talvivan.ovconfig.http;

import k.u;

/**
 * get resolves retrofitProvider on every call, then delegates to module.provideDeviceApi.
 */
public final class DeviceApiFactory implements f.a.a {
   private final ApiModule module;
   private final f.a.a<u> retrofitProvider;

   public DeviceApiFactory(ApiModule module, f.a.a<u> retrofitProvider) {
      this.module = module;
      this.retrofitProvider = retrofitProvider;
   }

   public static DeviceApiFactory create(ApiModule module, f.a.a<u> retrofitProvider) {
      return new DeviceApiFactory(module, retrofitProvider);
   }

   public static DeviceAPI provideDeviceApi(ApiModule module, u retrofit) {
      // The message states the rule that a null API is not allowed here.
      return e.a.e_2.c(module.provideDeviceApi(retrofit), "Cannot return null from a non-@Nullable @Provides method");
   }

   @Override
   public DeviceAPI get() {
      return provideDeviceApi(this.module, this.retrofitProvider.get());
   }
}
