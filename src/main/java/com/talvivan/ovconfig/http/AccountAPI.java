/*
 * Declares the Retrofit HTTP endpoints for accounts: login and prelogin, then token-authenticated
 * reads and writes of accounts, assets, business units, network profiles and the current user's
 * permissions. All methods except login and preLogin send the session token in the X-ONE-VUE-TOKEN
 * header, and all send JSON Accept and Content-Type headers. Each method returns an unexecuted
 * Call, so nothing goes over the network until the caller runs execute or enqueue on it.
 */
package com.talvivan.ovconfig.http;

import com.talvivan.ovconfig.model.Account;
import com.talvivan.ovconfig.model.Asset;
import com.talvivan.ovconfig.model.AssetRequest;
import com.talvivan.ovconfig.model.BusinessUnit;
import com.talvivan.ovconfig.model.LoggedInUser;
import com.talvivan.ovconfig.model.Login;
import com.talvivan.ovconfig.model.LoginResponse;
import com.talvivan.ovconfig.model.NetworkProfile;
import com.talvivan.ovconfig.model.NetworkProfileRequest;
import com.talvivan.ovconfig.model.PreLogin;
import com.talvivan.ovconfig.model.PreLoginRequest;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface AccountAPI {
   /**
    * Posts the Login body to /tokens. Like preLogin, it needs no token header, so it can be called
    * before any session exists.
    */
   @Headers({"Accept: application/json", "Content-Type: application/json"})
   @POST("/tokens")
   Call<LoginResponse> login(@Body Login login);

   @Headers({"Accept: application/json", "Content-Type: application/json"})
   @POST("/prelogin")
   Call<PreLogin> preLogin(@Body PreLoginRequest request);

   /**
    * The long accountId is written into the {account_id} segment, so for example 42 requests
    * /accounts/42.
    */
   @GET("/accounts/{account_id}")
   @Headers({"Accept: application/json", "Content-Type: application/json"})
   Call<Account> getAccount(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId);

   @GET("/accounts")
   @Headers({"Accept: application/json", "Content-Type: application/json"})
   Call<List<Account>> getAllAccounts(@Header("X-ONE-VUE-TOKEN") String token);

   /**
    * The amco=true query is fixed in the path literal, so every asset listing sends it and callers
    * cannot turn it off.
    */
   @GET("/accounts/{account_id}/assets?amco=true")
   @Headers({"Accept: application/json", "Content-Type: application/json"})
   Call<List<Asset>> getAllAccountAssets(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId);

   @GET("/accounts/{account_id}/business_units")
   @Headers({"Accept: application/json", "Content-Type: application/json"})
   Call<List<BusinessUnit>> getBusinessUnits(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId);

   @GET("/accounts/{account_id}/network_profiles")
   @Headers({"Accept: application/json", "Content-Type: application/json"})
   Call<List<NetworkProfile>> getAccountNetworks(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId);

   @GET("/accounts/{account_id}/network_profiles/{profile_id}")
   @Headers({"Accept: application/json", "Content-Type: application/json"})
   Call<NetworkProfile> getNetworkProfile(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId, @Path("profile_id") long profileId);

   @POST("/accounts/{account_id}/network_profiles")
   @Headers({"Accept: application/json", "Content-Type: application/json"})
   Call<NetworkProfile> createNetworkProfile(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId, @Body NetworkProfileRequest request);

   @POST("/accounts/{account_id}/assets")
   @Headers({"Accept: application/json", "Content-Type: application/json"})
   Call<Asset> createAsset(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId, @Body AssetRequest assetRequest);

   /**
    * Call<Void> discards any response body, so the caller can judge success only from the HTTP
    * status.
    */
   @PUT("/accounts/{account_id}/assets/{asset_id}")
   @Headers({"Accept: application/json", "Content-Type: application/json"})
   Call<Void> updateAsset(@Header("X-ONE-VUE-TOKEN") String token, @Path("account_id") long accountId, @Path("asset_id") long assetId, @Body AssetRequest assetRequest);

   /**
    * The account id is not part of this path, so the result depends only on the token sent.
    */
   @GET("/user_permissions/current_user")
   @Headers({"Accept: application/json", "Content-Type: application/json"})
   Call<LoggedInUser> getUser(@Header("X-ONE-VUE-TOKEN") String token);
}
