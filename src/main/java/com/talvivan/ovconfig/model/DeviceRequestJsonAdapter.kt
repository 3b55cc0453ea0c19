/*
 * Reads and writes DeviceRequest as a JSON object with a single device key. The nested value goes
 * to whatever adapter Moshi supplies for DeviceToAdd.
 */
package com.talvivan.ovconfig.model

import com.talvivan.ovconfig.model.DeviceRequest.DeviceToAdd
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DeviceRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DeviceRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("device")

  private val nullableDeviceToAddAdapter: JsonAdapter<DeviceToAdd?> =
      moshi.adapter(DeviceToAdd::class.java,
      emptySet(), "device")

  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("DeviceRequest").append(')') }

  override fun fromJson(reader: JsonReader): DeviceRequest {
    var device: DeviceToAdd? = null
    var deviceSet: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A repeated device key overwrites the earlier value, so the last one wins.
          device = nullableDeviceToAddAdapter.fromJson(reader)
          deviceSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DeviceRequest().apply {
      // deviceSet tells an absent key from an explicit null. {} keeps the empty DeviceToAdd made
      // by the constructor, while {"device": null} leaves device null.
      this.device = if (deviceSet) device else this.device
    }
  }

  override fun toJson(writer: JsonWriter, value: DeviceRequest?) {
    requireNotNull(value) { "value was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("device")
    nullableDeviceToAddAdapter.toJson(writer, value.device)
    writer.endObject()
  }
}
