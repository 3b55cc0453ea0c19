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

import k.d_2;
import k.a0.a;
import k.a0.f_2;
import k.a0.i_2;
import k.a0.k_2;
import k.a0.o;
import k.a0.p;
import k.a0.s;

/**
 * Every call except login and preLogin sends the session in the X-ONE-VUE-TOKEN header. Those two
 * take no token.
 */
public interface AccountAPI {
   @k_2({"Accept: application/json", "Content-Type: application/json"})
   @o("/tokens")
   d_2<LoginResponse> login(@a Login login);

   @k_2({"Accept: application/json", "Content-Type: application/json"})
   @o("/prelogin")
   d_2<PreLogin> preLogin(@a PreLoginRequest request);

   /**
    * accountId is substituted into the path. The same long id scopes every account call below.
    */
   @f_2("/accounts/{account_id}")
   @k_2({"Accept: application/json", "Content-Type: application/json"})
   d_2<Account> getAccount(@i_2("X-ONE-VUE-TOKEN") String token, @s("account_id") long accountId);

   @f_2("/accounts")
   @k_2({"Accept: application/json", "Content-Type: application/json"})
   d_2<List<Account>> getAllAccounts(@i_2("X-ONE-VUE-TOKEN") String token);

   /**
    * amco=true is fixed in the path, so callers cannot drop or change it.
    */
   @f_2("/accounts/{account_id}/assets?amco=true")
   @k_2({"Accept: application/json", "Content-Type: application/json"})
   d_2<List<Asset>> getAllAccountAssets(@i_2("X-ONE-VUE-TOKEN") String token, @s("account_id") long accountId);

   @f_2("/accounts/{account_id}/business_units")
   @k_2({"Accept: application/json", "Content-Type: application/json"})
   d_2<List<BusinessUnit>> getBusinessUnits(@i_2("X-ONE-VUE-TOKEN") String token, @s("account_id") long accountId);

   @f_2("/accounts/{account_id}/network_profiles")
   @k_2({"Accept: application/json", "Content-Type: application/json"})
   d_2<List<NetworkProfile>> getAccountNetworks(@i_2("X-ONE-VUE-TOKEN") String token, @s("account_id") long accountId);

   @f_2("/accounts/{account_id}/network_profiles/{profile_id}")
   @k_2({"Accept: application/json", "Content-Type: application/json"})
   d_2<NetworkProfile> getNetworkProfile(@i_2("X-ONE-VUE-TOKEN") String token, @s("account_id") long accountId, @s("profile_id") long profileId);

   /**
    * This shares its path with getAccountNetworks and differs only by annotation and request body.
    */
   @o("/accounts/{account_id}/network_profiles")
   @k_2({"Accept: application/json", "Content-Type: application/json"})
   d_2<NetworkProfile> createNetworkProfile(@i_2("X-ONE-VUE-TOKEN") String token, @s("account_id") long accountId, @a NetworkProfileRequest request);

   @o("/accounts/{account_id}/assets")
   @k_2({"Accept: application/json", "Content-Type: application/json"})
   d_2<Asset> createAsset(@i_2("X-ONE-VUE-TOKEN") String token, @s("account_id") long accountId, @a AssetRequest assetRequest);

   /**
    * The response type is Void, so callers learn the outcome from the status alone, not from an
    * updated asset.
    */
   @p("/accounts/{account_id}/assets/{asset_id}")
   @k_2({"Accept: application/json", "Content-Type: application/json"})
   d_2<Void> updateAsset(@i_2("X-ONE-VUE-TOKEN") String token, @s("account_id") long accountId, @s("asset_id") long assetId, @a AssetRequest assetRequest);

   /**
    * The current user is read by token alone, with no account id.
    */
   @f_2("/user_permissions/current_user")
   @k_2({"Accept: application/json", "Content-Type: application/json"})
   d_2<LoggedInUser> getUser(@i_2("X-ONE-VUE-TOKEN") String token);
}
