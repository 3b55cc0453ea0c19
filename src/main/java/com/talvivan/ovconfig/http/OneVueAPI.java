/*
 * Declares Retrofit endpoints for shared reference data: time sources, model types, network
 * profile, security and authentication types, roles and time zones. It also declares a firmware
 * list and a firmware file download. getAvailableFirmware and getTimezones send no token, and the
 * rest send it in X-ONE-VUE-TOKEN. The nested HttpCodes holder gives callers the status numbers
 * they compare responses against, reached through the codes constant.
 */
package com.talvivan.ovconfig.http;

import com.talvivan.ovconfig.model.AvailableFirmware;
import com.talvivan.ovconfig.model.OneVueObject;
import com.talvivan.ovconfig.model.TimeZone;
import com.talvivan.ovconfigbluetooth.model.DeviceModel;

import okhttp3.ResponseBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface OneVueAPI {
   /**
    * Interface fields are implicitly public static final, so every implementer and caller shares
    * this one HttpCodes instance.
    */
   HttpCodes codes = HttpCodes.INSTANCE;

   @Headers({"Accept: application/octet-stream", "Content-Type: application/octet-stream"})
   @GET
   Call<ResponseBody> getDeviceFirmwareFile(@Url String fileUrl);

   @Headers({"Accept: application/json", "Content-Type: application/json"})
   @GET("/info_board_time_sources")
   Call<List<OneVueObject>> getTimeSources(@Header("X-ONE-VUE-TOKEN") String token);

   /**
    * This public path takes no token, so it can be called before login.
    */
   @Headers({"Accept: application/json", "Content-Type: application/json"})
   @GET("/public/firmwares")
   Call<List<AvailableFirmware>> getAvailableFirmware();

   /**
    * is_sellable=true is fixed in the path literal. getModelTypeForDeviceCode uses the same
    * /models path without that filter.
    */
   @Headers({"Content-Type: application/json"})
   @GET("/models?is_sellable=true")
   Call<List<DeviceModel>> getModelTypes(@Header("X-ONE-VUE-TOKEN") String token);

   @Headers({"Content-Type: application/json"})
   @GET("/network_profile_types")
   Call<List<OneVueObject>> getNetworkProfileTypes(@Header("X-ONE-VUE-TOKEN") String token);

   @Headers({"Content-Type: application/json"})
   @GET("/security_types")
   Call<List<OneVueObject>> getSecurityTypes(@Header("X-ONE-VUE-TOKEN") String token);

   @Headers({"Content-Type: application/json"})
   @GET("/security_modes")
   Call<List<OneVueObject>> getSecurityModes(@Header("X-ONE-VUE-TOKEN") String token);

   @Headers({"Content-Type: application/json"})
   @GET("/authentication_types")
   Call<List<OneVueObject>> getAuthenticationTypes(@Header("X-ONE-VUE-TOKEN") String token);

   /**
    * deviceCodes is sent as one codes query value and is not split, so any list format must
    * already be in the string.
    */
   @Headers({"Content-Type: application/json"})
   @GET("/models")
   Call<List<DeviceModel>> getModelTypeForDeviceCode(@Header("X-ONE-VUE-TOKEN") String token, @Query("codes") String deviceCodes);

   @Headers({"Content-Type: application/json"})
   @GET("/roles")
   Call<List<OneVueObject>> getRoles(@Header("X-ONE-VUE-TOKEN") String token);

   @Headers({"Content-Type: application/json"})
   @GET("/time_zones")
   Call<List<TimeZone>> getTimezones();

   // HTTP status codes the API responds with.
   public static final class HttpCodes {
      /**
       * The constructor is private, so this is the only instance and the one that OneVueAPI.codes
       * refers to.
       */
      static final HttpCodes INSTANCE = new HttpCodes();
      /**
       * The values are private static fields and can be read only through the getters below. For
       * example, getOK returns 200 and getUNAUTHORIZED returns 401.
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
