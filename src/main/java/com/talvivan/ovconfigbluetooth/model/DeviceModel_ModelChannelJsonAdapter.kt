/*
 * Reads and writes DeviceModel.ModelChannel as JSON, where the units come as a nested list under
 * model_channel_units and the two ids come as longs. Parsing collects values into locals, skips
 * unknown keys, and then lays them over a default ModelChannel. The units list is applied whenever
 * its key appeared, even with a null value, whereas each id falls back to its default only when
 * its key is absent. List elements are handled by the adapter this Moshi instance provides for
 * ChannelUnits.
 */
package com.talvivan.ovconfigbluetooth.model

import com.talvivan.ovconfigbluetooth.model.DeviceModel.ChannelUnits
import com.talvivan.ovconfigbluetooth.model.DeviceModel.ModelChannel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class DeviceModel_ModelChannelJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ModelChannel>() {

    companion object {
        /**
         * The order fixes the selectName results: 0 is the units list, 1 is id and 2 is
         * sensor_type_id.
         */
        private val OPTIONS: JsonReader.Options = JsonReader.Options.of("model_channel_units", "id", "sensor_type_id")
    }

    private val nullableListOfChannelUnitsAdapter: JsonAdapter<List<ChannelUnits>?> = moshi.adapter(
            Types.newParameterizedType(List::class.java, ChannelUnits::class.java), 
            emptySet(), "channelUnits"
        )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
            Long::class.javaPrimitiveType, emptySet(), "id"
    )

    override fun fromJson(reader: JsonReader): ModelChannel {
        var channelUnits: List<ChannelUnits>? = null
        var id: Long? = null
        var sensorTypeId: Long? = null

        // This flag is set even when the JSON value is null, so {"model_channel_units": null}
        // clears any default list instead of keeping it.
        var channelUnit_set: Boolean = false

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(OPTIONS)) {
                0 -> {
                    channelUnits = nullableListOfChannelUnitsAdapter.fromJson(reader)
                    channelUnit_set = true
                }
                1 -> id = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("id", "id", reader)
                // A null sensor_type_id throws instead of keeping the default.
                2 -> sensorTypeId = longAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("sensorTypeId", "sensor_type_id", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        val instance = ModelChannel()
        instance.channelUnits = if (channelUnit_set) channelUnits else instance.channelUnits
        instance.id = id ?: instance.id
        instance.sensorTypeId = sensorTypeId ?: instance.sensorTypeId
        return instance
    }

    override fun toJson(writer: JsonWriter, value: ModelChannel?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("model_channel_units")
        // The units list is written first, ahead of the two ids, just as in the options table.
        nullableListOfChannelUnitsAdapter.toJson(writer, value.channelUnits)
        writer.name("id")
        longAdapter.toJson(writer, value.id)
        writer.name("sensor_type_id")
        longAdapter.toJson(writer, value.sensorTypeId)
        writer.endObject()
    }

    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("DeviceModel.ModelChannel").append(')')
    }
}
