/*
 * Declares the Retrofit HTTP endpoints for the devices of an account: add, read, list, update and
 * delete, an RMA update, lookup through a filter query, and a POST to a pwg sub-resource. Every
 * call takes the session token in the X-ONE-VUE-TOKEN header plus the account id as a path
 * segment, and most also take a device id. Each method returns an unexecuted Call that the caller
 * must run.
 */
package com.talvivan.ovconfig.http;

import com.talvivan.ovconfig.model.DeviceRequest;
import com.talvivan.ovconfig.model.OneVueDevice;
import com.talvivan.ovconfig.model.RmaRequest;

import okhttp3.RequestBody;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface DeviceAPI {
   @Headers({"Accept: application/json", "Content-Type: application/json"})
   @POST("/accounts/{account_id}/devices")
   Call<OneVueDevice> addDevice(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId, @Body DeviceRequest deviceRequest);

   /**
    * Call<Void> is used, so only the status code tells the caller whether the delete succeeded.
    */
   @DELETE("/accounts/{account_id}/devices/{device_id}")
   @Headers({"Accept: application/json", "Content-Type: application/json"})
   Call<Void> deleteDevice(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId, @Path("device_id") long deviceId);

   @PUT("/accounts/{account_id}/devices/{device_id}")
   @Headers({"Accept: application/json", "Content-Type: application/json"})
   Call<Void> updateDevice(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId, @Path("device_id") long deviceId, @Body DeviceRequest deviceRequest);

   @GET("/accounts/{account_id}/devices")
   @Headers({"Accept: application/json", "Content-Type: application/json"})
   Call<List<OneVueDevice>> listDevices(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId);

   @GET("/accounts/{account_id}/devices/{device_id}")
   @Headers({"Accept: application/json", "Content-Type: application/json"})
   Call<OneVueDevice> getDevice(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId, @Path("device_id") long deviceId);

   /**
    * The RmaRequest body is PUT to the device's rma sub-path, and the response body is discarded.
    */
   @PUT("/accounts/{account_id}/devices/{device_id}/rma")
   @Headers({"Accept: application/json", "Content-Type: application/json"})
   Call<Void> rmaDevice(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId, @Path("device_id") long deviceId, @Body RmaRequest rmaRequest);

   /**
    * Unlike listDevices, this path has a trailing slash. The filter string is added URL-encoded as
    * the filter_json[] query parameter, and Retrofit leaves out a null filter, which turns the
    * call into an unfiltered listing.
    */
   @GET("/accounts/{account_id}/devices/")
   @Headers({"Accept: application/json", "Content-Type: application/json"})
   Call<List<OneVueDevice>> findDeviceByMacAddress(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId, @Query("filter_json[]") String filter);

   /**
    * The body is a raw OkHttp RequestBody, which Retrofit sends as it stands without the JSON
    * converter. No Accept header is set, unlike the other methods here.
    */
   @Headers({"Content-Type: application/json"})
   @POST("/accounts/{account_id}/devices/{device_id}/pwg")
   Call<String> getDevicePWG(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId, @Path("device_id") long deviceId, @Body RequestBody requestBody);
}
