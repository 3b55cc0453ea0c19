/*
 * Converts RmaRequest to and from a JSON object with keys id, accountId and device, where the JSON
 * key id carries the deviceId property. fromJson collects values in any key order, builds the
 * request from the two ids through its constructor, then assigns deviceWrapper. The nested device
 * object goes through a DeviceWrapper adapter from the same Moshi instance.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RmaRequestJsonAdapter(moshi: Moshi) : JsonAdapter<RmaRequest>() {
  /**
   * selectName returns the position in this list, and the when branches in fromJson are keyed to
   * those numbers, so reordering names means renumbering the branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "accountId", "device")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java,
      emptySet(), "deviceId")

  private val deviceWrapperAdapter: JsonAdapter<RmaRequest.DeviceWrapper> =
      moshi.adapter(RmaRequest.DeviceWrapper::class.java, emptySet(), "deviceWrapper")

  override fun fromJson(reader: JsonReader): RmaRequest {
    var deviceId: Long? = null
    var accountId: Long? = null
    var deviceWrapper: RmaRequest.DeviceWrapper? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A repeated key overwrites the earlier value, and a null result for any of the three keys
      // throws instead of being stored.
      when (reader.selectName(options)) {
        0 -> deviceId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("deviceId", "id",
            reader)
        1 -> accountId = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accountId",
            "accountId", reader)
        2 -> deviceWrapper = deviceWrapperAdapter.fromJson(reader) ?: throw
            Util.unexpectedNull("deviceWrapper", "device", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing id or accountId throws, naming both the property and its JSON key, for example
    // deviceId and id.
    return RmaRequest(
        deviceId = deviceId ?: throw Util.missingProperty("deviceId", "id", reader),
        accountId = accountId ?: throw Util.missingProperty("accountId", "accountId", reader)
    ).apply {
      // Without a device key, the deviceWrapper set by the RmaRequest constructor is kept.
      this.deviceWrapper = deviceWrapper ?: this.deviceWrapper
    }
  }

  override fun toJson(writer: JsonWriter, value: RmaRequest?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    longAdapter.toJson(writer, value.deviceId)
    writer.name("accountId")
    longAdapter.toJson(writer, value.accountId)
    writer.name("device")
    deviceWrapperAdapter.toJson(writer, value.deviceWrapper)
    writer.endObject()
  }

  /**
   * 32 is the exact length of GeneratedJsonAdapter(RmaRequest): 21 + 10 + 1 characters.
   */
  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("RmaRequest").append(')') }
}
