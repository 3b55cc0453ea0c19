/*
 * Converts DeviceConfig to and from a JSON object with the keys modelType and macAddress, using
 * Moshi's streaming reader and writer. Reading matches each name against a prebuilt options table,
 * passes the value to one shared nullable-string adapter, and skips names it does not know.
 * Writing emits modelType and then macAddress through that same adapter.
 */
package com.talvivan.ovconfigbluetooth.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DeviceConfigJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeviceConfig>() {

    companion object {
        /**
         * Index order matters: selectName returns 0 for modelType and 1 for macAddress, and these
         * numbers must match the when branches in fromJson.
         */
        private val OPTIONS: JsonReader.Options = JsonReader.Options.of("modelType", "macAddress")
    }

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java, emptySet(), "modelType"
    )

    override fun fromJson(reader: JsonReader): DeviceConfig {
        var modelType: String? = null
        var macAddress: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for a name not in OPTIONS; if a key is repeated, the later
            // value overwrites the earlier one.
            when (reader.selectName(OPTIONS)) {
                0 -> modelType = nullableStringAdapter.fromJson(reader)
                1 -> macAddress = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys leave their locals null, so an empty object {} yields a DeviceConfig with
        // both fields null.
        return DeviceConfig(
                modelType = modelType,
                macAddress = macAddress
                )
    }

    override fun toJson(writer: JsonWriter, value: DeviceConfig?) {
        // Null input is rejected rather than written as a JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("modelType")
        nullableStringAdapter.toJson(writer, value.modelType)
        writer.name("macAddress")
        nullableStringAdapter.toJson(writer, value.macAddress)
        writer.endObject()
    }

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("DeviceConfig").append(')')
    }
}
