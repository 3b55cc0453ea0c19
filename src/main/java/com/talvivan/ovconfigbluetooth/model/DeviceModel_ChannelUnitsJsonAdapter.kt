/*
 * Maps DeviceModel.ChannelUnits to and from a JSON object with two numeric keys, precision and
 * sensor_type_unit_id, through one shared long adapter. fromJson reads the recognised keys into
 * nullable locals and skips all others. It then copies only the keys that were present onto a new
 * ChannelUnits, so missing keys keep its defaults. toJson writes both keys in that same order.
 */
package com.talvivan.ovconfigbluetooth.model

import com.talvivan.ovconfigbluetooth.model.DeviceModel.ChannelUnits
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DeviceModel_ChannelUnitsJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ChannelUnits>() {

    companion object {
        /**
         * Index 0 is precision and index 1 is sensor_type_unit_id, matching the when branches in
         * fromJson.
         */
        private val OPTIONS: JsonReader.Options = JsonReader.Options.of("precision", "sensor_type_unit_id")
    }

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.javaPrimitiveType, emptySet(), "precision"
    )

    override fun fromJson(reader: JsonReader): ChannelUnits {
        var precision: Long? = null
        var sensorTypeUnitId: Long? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(OPTIONS)) {
                // An explicit null is rejected with a JsonDataException that names both the Kotlin
                // property and the JSON key.
                0 -> precision = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("precision",
                        "precision", reader)
                1 -> sensorTypeUnitId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sensorTypeUnitId",
                        "sensor_type_unit_id", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val instance = ChannelUnits()
        // Example: {"precision": 2} sets precision to 2 and leaves sensorTypeUnitId at the default
        // from ChannelUnits().
        instance.precision = precision ?: instance.precision
        instance.sensorTypeUnitId = sensorTypeUnitId ?: instance.sensorTypeUnitId
        return instance
    }

    override fun toJson(writer: JsonWriter, value: ChannelUnits?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("precision")
        longAdapter.toJson(writer, value.precision)
        writer.name("sensor_type_unit_id")
        longAdapter.toJson(writer, value.sensorTypeUnitId)
        writer.endObject()
    }

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("DeviceModel.ChannelUnits").append(')')
    }
}
