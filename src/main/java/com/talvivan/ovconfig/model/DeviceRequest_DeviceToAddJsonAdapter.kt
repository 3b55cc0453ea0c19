/*
 * Reads and writes DeviceRequest.DeviceToAdd as a JSON object with eight snake_case keys.
 * selectName matches each key against the options table and returns its position. That position
 * picks the branch that decodes the value with one of three shared adapters and raises the
 * property's set flag. After the object closes, a fresh DeviceToAdd is built with its defaults,
 * and only properties whose flag is raised are overwritten. Writing emits all eight keys in the
 * table's order.
 */
package com.talvivan.ovconfig.model

import com.talvivan.ovconfig.model.DeviceRequest.DeviceToAdd
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class DeviceRequest_DeviceToAddJsonAdapter(
  moshi: Moshi
) : JsonAdapter<DeviceToAdd>() {
  /**
   * The branch numbers in fromJson are positions in this list. Inserting or reordering a key means
   * renumbering those branches to match.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("account_id",
      "id",
      "info_boards_attributes",
      "mac_address",
      "model_id",
      "primary_network_profile_id",
      "primary_network_ip_address",
      "transmitters_attributes")

  /**
   * One adapter serves all four Long properties: accountId, id, modelId and networkProfileId.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "accountId")

  /**
   * Built for List<XRAttributes> through a parameterized type, so the element type is known to
   * Moshi. Shared by both attribute lists.
   */
  private val nullableListOfXRAttributesAdapter: JsonAdapter<List<XRAttributes>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, XRAttributes::class.java),
      emptySet(), "infoBoardAttributes")

  /**
   * Shared by macAddress and networkProfileIpAddress.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "macAddress")

  override fun toString(): String = buildString(47) {
      append("GeneratedJsonAdapter(").append("DeviceRequest.DeviceToAdd").append(')') }

  override fun fromJson(reader: JsonReader): DeviceToAdd {
    var accountId: Long? = null
    var accountIdSet: Boolean = false
    var id: Long? = null
    var idSet: Boolean = false
    var infoBoardAttributes: List<XRAttributes>? = null
    var infoBoardAttributesSet: Boolean = false
    var macAddress: String? = null
    var macAddressSet: Boolean = false
    var modelId: Long? = null
    var modelIdSet: Boolean = false
    var networkProfileId: Long? = null
    var networkProfileIdSet: Boolean = false
    var networkProfileIpAddress: String? = null
    var networkProfileIpAddressSet: Boolean = false
    var transmitterAttributes: List<XRAttributes>? = null
    var transmitterAttributesSet: Boolean = false
    reader.beginObject()
    while (reader.hasNext()) {
      // Unknown keys fall to -1, and their whole value is skipped, nested objects included. A
      // repeated known key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> {
          accountId = nullableLongAdapter.fromJson(reader)
          accountIdSet = true
        }
        1 -> {
          id = nullableLongAdapter.fromJson(reader)
          idSet = true
        }
        2 -> {
          infoBoardAttributes = nullableListOfXRAttributesAdapter.fromJson(reader)
          infoBoardAttributesSet = true
        }
        3 -> {
          macAddress = nullableStringAdapter.fromJson(reader)
          macAddressSet = true
        }
        4 -> {
          modelId = nullableLongAdapter.fromJson(reader)
          modelIdSet = true
        }
        5 -> {
          networkProfileId = nullableLongAdapter.fromJson(reader)
          networkProfileIdSet = true
        }
        6 -> {
          networkProfileIpAddress = nullableStringAdapter.fromJson(reader)
          networkProfileIpAddressSet = true
        }
        7 -> {
          transmitterAttributes = nullableListOfXRAttributesAdapter.fromJson(reader)
          transmitterAttributesSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every DeviceToAdd property starts as null, so an explicit null and an absent key end the
    // same way here. Example: {"id": 5, "extra": [1]} yields id 5 with all other properties null.
    return DeviceToAdd().apply {
      this.accountId = if (accountIdSet) accountId else this.accountId
      this.id = if (idSet) id else this.id
      this.infoBoardAttributes = if (infoBoardAttributesSet) infoBoardAttributes else this.infoBoardAttributes
      this.macAddress = if (macAddressSet) macAddress else this.macAddress
      this.modelId = if (modelIdSet) modelId else this.modelId
      this.networkProfileId = if (networkProfileIdSet) networkProfileId else this.networkProfileId
      this.networkProfileIpAddress = if (networkProfileIpAddressSet) networkProfileIpAddress else this.networkProfileIpAddress
      this.transmitterAttributes = if (transmitterAttributesSet) transmitterAttributes else this.transmitterAttributes
    }
  }

  /**
   * Every key is named even when its property is null. Whether a null value and its key appear in
   * the output depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: DeviceToAdd?) {
    requireNotNull(value) { "value was null! Wrap in .nullSafe() to write nullable values." }
    writer.beginObject()
    writer.name("account_id")
    nullableLongAdapter.toJson(writer, value.accountId)
    writer.name("id")
    nullableLongAdapter.toJson(writer, value.id)
    writer.name("info_boards_attributes")
    nullableListOfXRAttributesAdapter.toJson(writer, value.infoBoardAttributes)
    writer.name("mac_address")
    nullableStringAdapter.toJson(writer, value.macAddress)
    writer.name("model_id")
    nullableLongAdapter.toJson(writer, value.modelId)
    writer.name("primary_network_profile_id")
    nullableLongAdapter.toJson(writer, value.networkProfileId)
    writer.name("primary_network_ip_address")
    nullableStringAdapter.toJson(writer, value.networkProfileIpAddress)
    writer.name("transmitters_attributes")
    nullableListOfXRAttributesAdapter.toJson(writer, value.transmitterAttributes)
    writer.endObject()
  }
}
