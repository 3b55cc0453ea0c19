/*
 * Reads and writes the one-key envelope {"network_profile": ...} for NetworkProfileRequest. It
 * hands the inner object to the NetworkProfile adapter that Moshi provides. A missing key or a
 * JSON null gives a request whose networkProfile is null.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class NetworkProfileRequestJsonAdapter(moshi: Moshi) : JsonAdapter<NetworkProfileRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("network_profile")
    private val nullableNetworkProfileAdapter: JsonAdapter<NetworkProfile?> =
        moshi.adapter(NetworkProfile::class.java, emptySet(), "networkProfile")
    /**
     * 43 equals "GeneratedJsonAdapter(" (21) plus "NetworkProfileRequest" (21) plus ')' (1).
     */
    override fun toString() = buildString(43) {
        append("GeneratedJsonAdapter(").append("NetworkProfileRequest").append(')')
    }

    override fun fromJson(reader: JsonReader): NetworkProfileRequest {
        var networkProfile: NetworkProfile? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // The nested object is handed to the NetworkProfile adapter obtained from moshi,
                // so its rules for missing and null fields apply inside.
                0 -> networkProfile = nullableNetworkProfileAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return NetworkProfileRequest(
            networkProfile = networkProfile
        )
    }

    override fun toJson(writer: JsonWriter, value: NetworkProfileRequest?) {
        // Only the outer request must be non-null; a null networkProfile inside it is passed to
        // the nullable adapter.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("network_profile")
        nullableNetworkProfileAdapter.toJson(writer, value.networkProfile)
        writer.endObject()
    }
}
