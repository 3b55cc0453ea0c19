package com.talvivan.ovconfig.http;

import com.talvivan.ovconfig.model.DeviceRequest;
import com.talvivan.ovconfig.model.OneVueDevice;
import com.talvivan.ovconfig.model.RmaRequest;

import h.e0;

import java.util.List;

import k.d_2;
import k.a0.a;
import k.a0.b_2;
import k.a0.f_2;
import k.a0.i_2;
import k.a0.k_2;
import k.a0.o;
import k.a0.p;
import k.a0.s;
import k.a0.t;

/**
 * Every call carries the X-ONE-VUE-TOKEN header and an account_id path segment.
 */
public interface DeviceAPI {
   @k_2({"Accept: application/json", "Content-Type: application/json"})
   @o("/accounts/{account_id}/devices")
   d_2<OneVueDevice> addDevice(@i_2("X-ONE-VUE-TOKEN") String token, @s("account_id") long accountId, @a DeviceRequest deviceRequest);

   /**
    * deleteDevice, updateDevice and rmaDevice return Void, so only the status reports the outcome.
    */
   @b_2("/accounts/{account_id}/devices/{device_id}")
   @k_2({"Accept: application/json", "Content-Type: application/json"})
   d_2<Void> deleteDevice(@i_2("X-ONE-VUE-TOKEN") String token, @s("account_id") long accountId, @s("device_id") long deviceId);

   @p("/accounts/{account_id}/devices/{device_id}")
   @k_2({"Accept: application/json", "Content-Type: application/json"})
   d_2<Void> updateDevice(@i_2("X-ONE-VUE-TOKEN") String token, @s("account_id") long accountId, @s("device_id") long deviceId, @a DeviceRequest deviceRequest);

   @f_2("/accounts/{account_id}/devices")
   @k_2({"Accept: application/json", "Content-Type: application/json"})
   d_2<List<OneVueDevice>> listDevices(@i_2("X-ONE-VUE-TOKEN") String token, @s("account_id") long accountId);

   @f_2("/accounts/{account_id}/devices/{device_id}")
   @k_2({"Accept: application/json", "Content-Type: application/json"})
   d_2<OneVueDevice> getDevice(@i_2("X-ONE-VUE-TOKEN") String token, @s("account_id") long accountId, @s("device_id") long deviceId);

   @p("/accounts/{account_id}/devices/{device_id}/rma")
   @k_2({"Accept: application/json", "Content-Type: application/json"})
   d_2<Void> rmaDevice(@i_2("X-ONE-VUE-TOKEN") String token, @s("account_id") long accountId, @s("device_id") long deviceId, @a RmaRequest rmaRequest);

   /**
    * The trailing slash sets this path apart from listDevices. filter is sent as the filter_json[]
    * query parameter.
    */
   @f_2("/accounts/{account_id}/devices/")
   @k_2({"Accept: application/json", "Content-Type: application/json"})
   d_2<List<OneVueDevice>> findDeviceByMacAddress(@i_2("X-ONE-VUE-TOKEN") String token, @s("account_id") long accountId, @t("filter_json[]") String filter);

   /**
    * Unlike the other calls, only Content-Type is declared here, and the result is read as a
    * String.
    */
   @k_2({"Content-Type: application/json"})
   @o("/accounts/{account_id}/devices/{device_id}/pwg")
   d_2<String> getDevicePWG(@i_2("X-ONE-VUE-TOKEN") String token, @s("account_id") long accountId, @s("device_id") long deviceId, @a e0 requestBody);
}
