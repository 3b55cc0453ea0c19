/*
 * Serializes DeviceModel to and from JSON with snake_case keys, using string, boolean, long and
 * channel-list adapters obtained from the Moshi instance. fromJson first reads every recognised
 * key into a local variable. It then builds a default DeviceModel and overwrites only the fields
 * that were present, so absent keys keep the defaults set by the constructor. Nullable fields
 * track presence with _set flags, so an explicit JSON null can replace a default, while a null for
 * a boolean or long field is an error. toJson writes the seven keys in the same order as the
 * options table.
 */
package com.talvivan.ovconfigbluetooth.model

import com.talvivan.ovconfigbluetooth.model.DeviceModel.ModelChannel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DeviceModelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeviceModel>() {

    /**
     * Positions 0 to 6 match the when branches in fromJson; reordering these names without
     * reordering the branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("code",
            "description",
            "has_ethernet",
            "has_wifi",
            "id",
            "model_channels",
            "sensor_code"
        )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
            String::class.java, emptySet(), "code"
        )

    /**
     * The final argument is the property name Moshi uses in lookup error messages; this one
     * boolean adapter is shared by hasEthernet and hasWifi.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
            Boolean::class.javaPrimitiveType, emptySet(), "hasEthernet"
        )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
            Long::class.javaPrimitiveType, emptySet(), "id"
        )

    private val nullableListOfModelChannelAdapter: JsonAdapter<List<ModelChannel>?> =
            moshi.adapter(
                    Types.newParameterizedType(List::class.java, ModelChannel::class.java),
                    emptySet(), "modelChannels"
                )

    override fun fromJson(reader: JsonReader): DeviceModel {
        var code: String? = null
        var description: String? = null
        var hasEthernet: Boolean? = null
        var hasWifi: Boolean? = null
        var id: Long? = null
        var modelChannels: List<ModelChannel>? = null
        var sensor_code: String? = null

        // These flags tell "key absent" apart from "key present with null"; the null local alone
        // can't, because both cases leave it null.
        var code_set: Boolean = false
        var description_set: Boolean = false
        var sensor_code_set: Boolean = false
        var modelChannels_set: Boolean = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    code = nullableStringAdapter.fromJson(reader)
                    code_set = true
                }
                1 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    description_set = true
                }
                // A JSON null for has_ethernet throws instead of falling back to the default.
                2 -> hasEthernet = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("hasEthernet", "has_ethernet", reader)
                3 -> hasWifi = booleanAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("hasWifi", "has_wifi", reader)
                4 -> id = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                5 -> {
                    modelChannels = nullableListOfModelChannelAdapter.fromJson(reader)
                    modelChannels_set = true
                }
                6 -> {
                    sensor_code = nullableStringAdapter.fromJson(reader)
                    sensor_code_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // DeviceModel needs a no-argument constructor here; its initial values become the result
        // for every key the JSON left out.
        val instance = DeviceModel()
        // Example: {"code": null} sets code to null even if the default is non-null, while leaving
        // out code keeps the default.
        instance.code = if (code_set) code else instance.code
        instance.description = if (description_set) description else instance.description
        // No flag is needed here, because a null at this point can only mean the key was absent; a
        // null that was present has already thrown.
        instance.hasEthernet = hasEthernet ?: instance.hasEthernet
        instance.hasWifi = hasWifi ?: instance.hasWifi
        instance.id = id ?: instance.id
        instance.modelChannels = if (modelChannels_set) modelChannels else instance.modelChannels
        instance.sensorCode = if (sensor_code_set) sensor_code else instance.sensorCode
        return instance
    }

    override fun toJson(writer: JsonWriter, value: DeviceModel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // All seven keys are written in fixed order; null strings and a null channel list are
        // handed to their nullable adapters as they are.
        writer.beginObject()
        writer.name("code")
        nullableStringAdapter.toJson(writer, value.code)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("has_ethernet")
        booleanAdapter.toJson(writer, value.hasEthernet)
        writer.name("has_wifi")
        booleanAdapter.toJson(writer, value.hasWifi)
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("model_channels")
        // Each list element is written by whatever adapter this Moshi instance supplies for
        // ModelChannel.
        nullableListOfModelChannelAdapter.toJson(writer, value.modelChannels)
        writer.name("sensor_code")
        nullableStringAdapter.toJson(writer, value.sensorCode)
        writer.endObject()
    }

    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("DeviceModel").append(')')
    }
}
