package com.talvivan.ovconfig.http;

import com.talvivan.ovconfig.model.AvailableFirmware;
import com.talvivan.ovconfig.model.OneVueObject;
import com.talvivan.ovconfig.model.TimeZone;
import com.talvivan.ovconfigbluetooth.model.DeviceModel;

import h.g0;

import java.util.List;

import k.d_2;
import k.a0.f_2;
import k.a0.i_2;
import k.a0.k_2;
import k.a0.t;
import k.a0.y;

/**
 * codes gives callers access to the shared status values.
 */
public interface OneVueAPI {
   HttpCodes codes = HttpCodes.INSTANCE;

   /**
    * fileUrl supplies the whole target, so this call has no fixed path and no token header.
    */
   @k_2({"Accept: application/octet-stream", "Content-Type: application/octet-stream"})
   @f_2
   d_2<g0> getDeviceFirmwareFile(@y String fileUrl);

   @k_2({"Accept: application/json", "Content-Type: application/json"})
   @f_2("/info_board_time_sources")
   d_2<List<OneVueObject>> getTimeSources(@i_2("X-ONE-VUE-TOKEN") String token);

   /**
    * getAvailableFirmware and getTimezones send no token header, unlike the rest.
    */
   @k_2({"Accept: application/json", "Content-Type: application/json"})
   @f_2("/public/firmwares")
   d_2<List<AvailableFirmware>> getAvailableFirmware();

   /**
    * is_sellable=true is fixed in the path. getModelTypeForDeviceCode uses /models without it and
    * passes codes as a query parameter.
    */
   @k_2({"Content-Type: application/json"})
   @f_2("/models?is_sellable=true")
   d_2<List<DeviceModel>> getModelTypes(@i_2("X-ONE-VUE-TOKEN") String token);

   @k_2({"Content-Type: application/json"})
   @f_2("/network_profile_types")
   d_2<List<OneVueObject>> getNetworkProfileTypes(@i_2("X-ONE-VUE-TOKEN") String token);

   @k_2({"Content-Type: application/json"})
   @f_2("/security_types")
   d_2<List<OneVueObject>> getSecurityTypes(@i_2("X-ONE-VUE-TOKEN") String token);

   @k_2({"Content-Type: application/json"})
   @f_2("/security_modes")
   d_2<List<OneVueObject>> getSecurityModes(@i_2("X-ONE-VUE-TOKEN") String token);

   @k_2({"Content-Type: application/json"})
   @f_2("/authentication_types")
   d_2<List<OneVueObject>> getAuthenticationTypes(@i_2("X-ONE-VUE-TOKEN") String token);

   @k_2({"Content-Type: application/json"})
   @f_2("/models")
   d_2<List<DeviceModel>> getModelTypeForDeviceCode(@i_2("X-ONE-VUE-TOKEN") String token, @t("codes") String deviceCodes);

   @k_2({"Content-Type: application/json"})
   @f_2("/roles")
   d_2<List<OneVueObject>> getRoles(@i_2("X-ONE-VUE-TOKEN") String token);

   @k_2({"Content-Type: application/json"})
   @f_2("/time_zones")
   d_2<List<TimeZone>> getTimezones();

   // HTTP status codes the API responds with.
   public static final class HttpCodes {
      /**
       * This is the only instance, since the constructor is private.
       */
      static final HttpCodes INSTANCE = new HttpCodes();
      /**
       * The getters read static fields, so the instance carries no state of its own.
       */
      private static int OK = 200;
      private static int CREATED = 201;
      private static int NO_CONTENT = 204;
      private static int FOUND = 302;
      private static int UNAUTHORIZED = 401;

      private HttpCodes() {
      }

      public final int getOK() {
         return OK;
      }

      public final int getCREATED() {
         return CREATED;
      }

      public final int getNO_CONTENT() {
         return NO_CONTENT;
      }

      public final int getUNAUTHORIZED() {
         return UNAUTHORIZED;
      }
   }
}
