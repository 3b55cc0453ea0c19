/*
 * Carries one network profile for JSON binding: the ssid, security key, username and password, the
 * IP settings (subnet mask, gateway, two DNS servers and a DHCP flag), and four numeric type ids.
 * The constructor seeds those ids from AntennaConstants, so each new profile starts from the same
 * defaults before setters fill it in. The empty static methods at the end each hold the snake_case
 * JSON key for one property and are named after its accessor.
 */
package com.talvivan.ovconfig.model;

import com.talvivan.ovconfigbluetooth.model.xr.AntennaConstants;
import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public final class NetworkProfile extends OneVueObject {
    private String username;
    private String securityKey;
    private long authenticationTypeId;
    private long networkProfileTypeId;
    private String password;
    private String ssid;
    private String subnetMask;
    private String uuid;
    /**
     * Left false by the constructor, so a new profile reads as not using DHCP until setDhcp(true)
     * is called.
     */
    private boolean isDhcp;
    private String dns2;
    private String gateway;
    private String dns1;
    private long securityModeId;
    private long securityTypeId;

    /**
     * Only the four long ids get defaults here, and every String field starts null. Their values
     * come from the AntennaConstants companion getters and are not fixed in this class.
     */
    public NetworkProfile() {
        this.securityModeId = AntennaConstants.Companion.getONE_SECOND();
        this.networkProfileTypeId = AntennaConstants.Companion.getFOUR_SECONDS();
        this.authenticationTypeId = AntennaConstants.Companion.getDEFAULT_AUTHENTICATION_TYPE_ID();
        this.securityTypeId = AntennaConstants.Companion.getDEFAULT_SECURITY_TYPE_ID();
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }

    public final void setAuthenticationTypeId(long authenticationTypeId) {
        this.authenticationTypeId = authenticationTypeId;
    }

    public final void setNetworkProfileTypeId(long networkProfileTypeId) {
        this.networkProfileTypeId = networkProfileTypeId;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public final void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public final void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public final long getSecurityTypeId() {
        return this.securityTypeId;
    }

    public final String getDns2() {
        return this.dns2;
    }

    public final String getGateway() {
        return this.gateway;
    }

    public final String getDns1() {
        return this.dns1;
    }

    public final long getSecurityModeId() {
        return this.securityModeId;
    }

    public final String getUsername() {
        return this.username;
    }

    public final String getSecurityKey() {
        return this.securityKey;
    }

    public final long getAuthenticationTypeId() {
        return this.authenticationTypeId;
    }

    public final long getNetworkProfileTypeId() {
        return this.networkProfileTypeId;
    }

    public final String getPassword() {
        return this.password;
    }

    public final String getSsid() {
        return this.ssid;
    }

    public final String getSubnetMask() {
        return this.subnetMask;
    }

    public final String getUuid() {
        return this.uuid;
    }

    public final boolean isDhcp() {
        return this.isDhcp;
    }

    public final void setSecurityTypeId(long securityTypeId) {
        this.securityTypeId = securityTypeId;
    }

    public final void setDhcp(boolean isDhcp) {
        this.isDhcp = isDhcp;
    }

    public final void setDns2(String dns2) {
        this.dns2 = dns2;
    }

    public final void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public final void setDns1(String dns1) {
        this.dns1 = dns1;
    }

    public final void setSecurityModeId(long securityModeId) {
        this.securityModeId = securityModeId;
    }

    @Json(name = "username")
    public static void getUsername$annotations() {
    }

    @Json(name = "security_key")
    public static void getSecurityKey$annotations() {
    }

    @Json(name = "authentication_type_id")
    public static void getAuthenticationTypeId$annotations() {
    }

    /**
     * Holds the network_profile_type_id key, which belongs with the networkProfileTypeId field and
     * getNetworkProfileTypeId.
     */
    @Json(name = "network_profile_type_id")
    public static void getNetworkProfileType$annotations() {
    }

    @Json(name = "password")
    public static void getPassword$annotations() {
    }

    @Json(name = "ssid")
    public static void getSsid$annotations() {
    }

    @Json(name = "subnet_mask")
    public static void getSubnetMask$annotations() {
    }

    @Json(name = "uuid")
    public static void getUuid$annotations() {
    }

    /**
     * The JSON key is is_dhcp, while the accessors are isDhcp and setDhcp.
     */
    @Json(name = "is_dhcp")
    public static void isDhcp$annotations() {
    }

    /**
     * The keys dns_1 and dns_2 use underscores, unlike the field names dns1 and dns2.
     */
    @Json(name = "dns_2")
    public static void getDns2$annotations() {
    }

    @Json(name = "gateway")
    public static void getGateway$annotations() {
    }

    @Json(name = "dns_1")
    public static void getDns1$annotations() {
    }

    @Json(name = "security_mode_id")
    public static void getSecurityModeId$annotations() {
    }

    @Json(name = "security_type_id")
    public static void getSecurityTypeId$annotations() {
    }
}
