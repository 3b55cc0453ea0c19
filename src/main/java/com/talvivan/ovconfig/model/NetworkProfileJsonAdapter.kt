/*
 * Converts a NetworkProfile to and from a flat snake_case JSON object. fromJson reads each known
 * key into a local variable and marks the key as seen, then copies the values onto a newly built
 * NetworkProfile. Keys the JSON omits keep that instance's default values. Four numeric fields and
 * is_dhcp must be non-null when present, while the string fields and id accept JSON null. toJson
 * writes all 17 keys in a fixed order.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class NetworkProfileJsonAdapter(moshi: Moshi) : JsonAdapter<NetworkProfile>() {
    /**
     * The position of each name here is the index selectName returns, so the when branches in
     * fromJson depend on this order; adding or moving a key means renumbering them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "authentication_type_id",
        "dns_1",
        "dns_2",
        "gateway",
        "is_dhcp",
        "network_profile_type_id",
        "password",
        "security_key",
        "security_mode_id",
        "security_type_id",
        "ssid",
        "subnet_mask",
        "username",
        "uuid",
        "code",
        "id",
        "name"
    )

    /**
     * One non-null Long adapter serves authentication_type_id, network_profile_type_id,
     * security_mode_id and security_type_id.
     */
    private val longAdapter: JsonAdapter<Long> =
        moshi.adapter(Long::class.java, emptySet(), "authenticationTypeId")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "dns1")

    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "isDhcp")

    /**
     * javaObjectType gives the boxed Long adapter, which accepts JSON null for "id", unlike
     * longAdapter.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> =
        moshi.adapter(Long::class.javaObjectType, emptySet(), "id")

    /**
     * Each field is written into its local variable as its key is read, so if a key appears twice,
     * the later value wins.
     */
    override fun fromJson(reader: JsonReader): NetworkProfile {
        var authenticationTypeId: Long? = null
        var dns1: String? = null
        var dns2: String? = null
        var gateway: String? = null
        var isDhcp: Boolean? = null
        var networkProfileType: Long? = null
        var password: String? = null
        var securityKey: String? = null
        var securityModeId: Long? = null
        var securityTypeId: Long? = null
        var ssid: String? = null
        var subnetMask: String? = null
        var username: String? = null
        var uuid: String? = null
        var code: String? = null
        var id: Long? = null
        var name: String? = null
        // The non-null fields can use null to mean "not read", but a nullable field can be null
        // after reading an explicit JSON null. These flags separate "absent" from "explicitly
        // null".
        var dns1Set = false
        var dns2Set = false
        var gatewaySet = false
        var passwordSet = false
        var securityKeySet = false
        var ssidSet = false
        var subnetMaskSet = false
        var usernameSet = false
        var uuidSet = false
        var codeSet = false
        var idSet = false
        var nameSet = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for this required number is rejected with an exception instead of
                // being stored, so it can't erase the default.
                0 -> authenticationTypeId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "authenticationTypeId", "authentication_type_id", reader
                )

                // An explicit "dns_1": null still sets dns1Set, and the profile's dns1 then
                // becomes null even if its default was not.
                1 -> {
                    dns1 = nullableStringAdapter.fromJson(reader)
                    dns1Set = true
                }

                2 -> {
                    dns2 = nullableStringAdapter.fromJson(reader)
                    dns2Set = true
                }

                3 -> {
                    gateway = nullableStringAdapter.fromJson(reader)
                    gatewaySet = true
                }

                // is_dhcp is strict in the same way as the required numbers: a JSON null raises an
                // error.
                4 -> isDhcp = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "isDhcp", "is_dhcp", reader
                )

                5 -> networkProfileType = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "networkProfileType", "network_profile_type_id", reader
                )

                6 -> {
                    password = nullableStringAdapter.fromJson(reader)
                    passwordSet = true
                }

                7 -> {
                    securityKey = nullableStringAdapter.fromJson(reader)
                    securityKeySet = true
                }

                8 -> securityModeId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "securityModeId", "security_mode_id", reader
                )

                9 -> securityTypeId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "securityTypeId", "security_type_id", reader
                )

                10 -> {
                    ssid = nullableStringAdapter.fromJson(reader)
                    ssidSet = true
                }

                11 -> {
                    subnetMask = nullableStringAdapter.fromJson(reader)
                    subnetMaskSet = true
                }

                12 -> {
                    username = nullableStringAdapter.fromJson(reader)
                    usernameSet = true
                }

                13 -> {
                    uuid = nullableStringAdapter.fromJson(reader)
                    uuidSet = true
                }

                14 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    codeSet = true
                }

                15 -> {
                    id = nullableLongAdapter.fromJson(reader)
                    idSet = true
                }

                16 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    nameSet = true
                }

                -1 -> {
                    // Unknown keys are consumed along with their values and then ignored, so the
                    // reader stays in step for the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // endObject checks that the whole object has been consumed. A truncated object or one with
        // extra content fails here, before any profile is built.
        reader.endObject()

        // Properties absent from the JSON keep the defaults of a fresh instance
        val profile = NetworkProfile()
        // For required fields, null means the key never appeared. For example, JSON without
        // "authentication_type_id" leaves the default from NetworkProfile().
        profile.authenticationTypeId = authenticationTypeId ?: profile.authenticationTypeId
        // For nullable fields, the Set flag decides instead: {"dns_1": null} writes null, while a
        // JSON object with no dns_1 key keeps the default.
        profile.dns1 = if (dns1Set) dns1 else profile.dns1
        profile.dns2 = if (dns2Set) dns2 else profile.dns2
        profile.gateway = if (gatewaySet) gateway else profile.gateway
        profile.isDhcp = isDhcp ?: profile.isDhcp
        profile.networkProfileTypeId = networkProfileType ?: profile.networkProfileTypeId
        profile.password = if (passwordSet) password else profile.password
        profile.securityKey = if (securityKeySet) securityKey else profile.securityKey
        profile.securityModeId = securityModeId ?: profile.securityModeId
        profile.securityTypeId = securityTypeId ?: profile.securityTypeId
        profile.ssid = if (ssidSet) ssid else profile.ssid
        profile.subnetMask = if (subnetMaskSet) subnetMask else profile.subnetMask
        profile.username = if (usernameSet) username else profile.username
        profile.uuid = if (uuidSet) uuid else profile.uuid
        profile.code = if (codeSet) code else profile.code
        // id uses a flag like the strings, because "id": null is a valid value for the boxed Long.
        profile.id = if (idSet) id else profile.id
        profile.name = if (nameSet) name else profile.name
        return profile
    }

    /**
     * The output always uses the same key order, and the names match those read in fromJson, so a
     * written profile can be read back.
     */
    override fun toJson(writer: JsonWriter, value: NetworkProfile?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Whether the nullable fields show up as explicit nulls depends on the writer's
        // serializeNulls setting. With it off, Moshi drops the name together with the null value.
        writer.apply {
            beginObject()
            name("authentication_type_id")
            longAdapter.toJson(this, value.authenticationTypeId)
            name("dns_1")
            nullableStringAdapter.toJson(this, value.dns1)
            name("dns_2")
            nullableStringAdapter.toJson(this, value.dns2)
            name("gateway")
            nullableStringAdapter.toJson(this, value.gateway)
            name("is_dhcp")
            booleanAdapter.toJson(this, value.isDhcp)
            name("network_profile_type_id")
            longAdapter.toJson(this, value.networkProfileTypeId)
            name("password")
            nullableStringAdapter.toJson(this, value.password)
            name("security_key")
            nullableStringAdapter.toJson(this, value.securityKey)
            name("security_mode_id")
            longAdapter.toJson(this, value.securityModeId)
            name("security_type_id")
            longAdapter.toJson(this, value.securityTypeId)
            name("ssid")
            nullableStringAdapter.toJson(this, value.ssid)
            name("subnet_mask")
            nullableStringAdapter.toJson(this, value.subnetMask)
            name("username")
            nullableStringAdapter.toJson(this, value.username)
            name("uuid")
            nullableStringAdapter.toJson(this, value.uuid)
            name("code")
            nullableStringAdapter.toJson(this, value.code)
            name("id")
            nullableLongAdapter.toJson(this, value.id)
            name("name")
            nullableStringAdapter.toJson(this, value.name)
            endObject()
        }
    }

    /**
     * Capacity 36 is "GeneratedJsonAdapter(" (21) plus "NetworkProfile" (14) plus ')' (1).
     */
    override fun toString(): String = buildString(36) {
        append("GeneratedJsonAdapter(").append("NetworkProfile").append(')')
    }
}
