/*
 * Converts OneVueDevice objects to and from JSON objects with snake_case keys using Moshi. The
 * constructor asks the Moshi instance for one adapter per value type, and fromJson and toJson
 * reuse each of them for every property of that type. For example, one nullable string adapter
 * serves the check-in date, the name and the IP address. Reading starts from a no-arg OneVueDevice
 * and only overwrites properties whose keys appeared in the input. Writing emits all thirteen keys
 * in a fixed order.
 */
package com.talvivan.ovconfig.model

import com.talvivan.ovconfigbluetooth.model.DeviceModel
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.Objects

/**
 * Marked internal, so only code in the same module can construct it; the given Moshi must be able
 * to supply adapters for DeviceModel and XRAttributes.
 */
internal class OneVueDeviceJsonAdapter(
  moshi: Moshi
) : JsonAdapter<OneVueDevice>(){
  /**
   * Key order here defines the index that selectName returns, and fromJson's when branches 0 to 12
   * depend on it, so inserting or reordering a key shifts every later branch; for example
   * "mac_address" sits at index 6 and is read by branch 6.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "account_id",
    "last_check_in_at",
    "model",
    "id",
    "info_boards_attributes",
    "info_boards",
    "mac_address",
    "model_id",
    "name",
    "primary_network_ip_address",
    "primary_network_profile_id",
    "transmitter_attributes",
    "transmitters"
  )
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
    Int::class.javaObjectType, emptySet(), "accountId"
  )
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
    emptySet(), "checkInDate"
  )
  private val nullableDeviceModelAdapter: JsonAdapter<DeviceModel?> = moshi.adapter(
    DeviceModel::class.java, emptySet(), "deviceModel"
  )
  /**
   * Shared by id and primaryNetworkId; for both of them, fromJson ends in an error rather than
   * storing null.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
    emptySet(), "id"
  )
  /**
   * One list adapter serves all four list properties: infoBoardAttributes, infoBoards,
   * transmitterAttributes and transmitters.
   */
  private val nullableListOfXRAttributesAdapter: JsonAdapter<List<XRAttributes>?> =
    moshi.adapter(Types.newParameterizedType(List::class.java, XRAttributes::class.java),
      emptySet(), "infoBoardAttributes"
    )
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
    "macAddress"
  )
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
    emptySet(), "modelId"
  )

  /**
   * Capacity 34 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 12 for
   * "OneVueDevice" and 1 for the closing parenthesis.
   */
  override fun toString(): String {
    val sb = StringBuilder(34)
    sb.append("GeneratedJsonAdapter(").append("OneVueDevice").append(')')
    return sb.toString()
  }

  /**
   * Each property has a value and a Set flag, which separates a key present with null from a key
   * that is absent: the first overwrites the property with null, and the second leaves the default
   * from OneVueDevice() in place. A repeated key replaces the earlier value, so the last
   * occurrence wins.
   */
  override fun fromJson(reader: JsonReader): OneVueDevice {
    var accountId: Int? = null
    var accountIdSet = false
    var checkInDate: String? = null
    var checkInDateSet = false
    var deviceModel: DeviceModel? = null
    var deviceModelSet = false
    var id: Long? = null
    var idSet = false
    var infoBoardAttributes: List<XRAttributes>? = null
    var infoBoardAttributesSet = false
    var infoBoards: List<XRAttributes>? = null
    var infoBoardsSet = false
    var macAddress: String? = null
    var macAddressSet = false
    var modelId: Long? = null
    var modelIdSet = false
    var name: String? = null
    var nameSet = false
    var primaryIpAddress: String? = null
    var primaryIpAddressSet = false
    var primaryNetworkId: Long? = null
    var primaryNetworkIdSet = false
    var transmitterAttributes: List<XRAttributes>? = null
    var transmitterAttributesSet = false
    var transmitters: List<XRAttributes>? = null
    var transmittersSet = false
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          accountId = nullableIntAdapter.fromJson(reader)
          accountIdSet = true
        }
        1 -> {
          checkInDate = nullableStringAdapter.fromJson(reader)
          checkInDateSet = true
        }
        2 -> {
          deviceModel = nullableDeviceModelAdapter.fromJson(reader)
          deviceModelSet = true
        }
        3 -> {
          // A JSON null for id is rejected with an error naming both the property and the JSON
          // key, instead of being stored.
          id = longAdapter.fromJson(reader)
                ?: throw Util.unexpectedNull("id", "id", reader)
          idSet = true
        }
        4 -> {
          infoBoardAttributes = nullableListOfXRAttributesAdapter.fromJson(reader)
          infoBoardAttributesSet = true
        }
        5 -> {
          infoBoards = nullableListOfXRAttributesAdapter.fromJson(reader)
          infoBoardsSet = true
        }
        6 -> {
          // mac_address must be a non-null string; a null here stops parsing with an error.
          macAddress = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("macAddress", "mac_address", reader)
          macAddressSet = true
        }
        7 -> {
          modelId = nullableLongAdapter.fromJson(reader)
          modelIdSet = true
        }
        8 -> {
          name = nullableStringAdapter.fromJson(reader)
          nameSet = true
        }
        9 -> {
          primaryIpAddress = nullableStringAdapter.fromJson(reader)
          primaryIpAddressSet = true
        }
        10 -> {
          // Although primaryNetworkId is held as Long?, it is read with the primitive long
          // adapter, so a null primary_network_profile_id is rejected just like id.
          primaryNetworkId = longAdapter.fromJson(reader)
                             ?: throw Util.unexpectedNull("primaryNetworkId",
            "primary_network_profile_id", reader)
          primaryNetworkIdSet = true
        }
        11 -> {
          transmitterAttributes = nullableListOfXRAttributesAdapter.fromJson(reader)
          transmitterAttributesSet = true
        }
        12 -> {
          transmitters = nullableListOfXRAttributesAdapter.fromJson(reader)
          transmittersSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Consumes the closing brace before the object is built; without it the reader would be left
    // inside this object.
    reader.endObject()
    // Relies on OneVueDevice having a no-argument constructor and mutable properties; its defaults
    // survive for every key the JSON omitted.
    val result = OneVueDevice()
    if (accountIdSet) {
      result.accountId = accountId
    }
    if (checkInDateSet) {
      result.checkInDate = checkInDate
    }
    if (deviceModelSet) {
      result.deviceModel = deviceModel
    }
    if (idSet) {
      // The !! cannot fail here, because idSet becomes true only after branch 3 has assigned a
      // non-null value or thrown.
      result.id = id!!
    }
    if (infoBoardAttributesSet) {
      result.infoBoardAttributes = infoBoardAttributes
    }
    if (infoBoardsSet) {
      result.infoBoards = infoBoards
    }
    if (macAddressSet) {
      // Non-null for the same reason: branch 6 throws before setting macAddressSet on a null.
      result.macAddress = macAddress!!
    }
    if (modelIdSet) {
      result.modelId = modelId
    }
    if (nameSet) {
      result.name = name
    }
    if (primaryIpAddressSet) {
      result.primaryIpAddress = primaryIpAddress
    }
    if (primaryNetworkIdSet) {
      result.primaryNetworkId = primaryNetworkId!!
    }
    if (transmitterAttributesSet) {
      result.transmitterAttributes = transmitterAttributes
    }
    if (transmittersSet) {
      result.transmitters = transmitters
    }
    return result
  }

  /**
   * Passing null throws NullPointerException with the message below; callers that must write null
   * need the nullSafe wrapper of this adapter.
   */
  override fun toJson(writer: JsonWriter, oneVueDevice: OneVueDevice?) {
    Objects.requireNonNull(oneVueDevice,
      "value was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("account_id")
    // Keys are written in the same order as options. Nullable properties go to nullable adapters,
    // so their nulls are passed on, while id, macAddress and primaryNetworkId go through the
    // non-null adapters.
    nullableIntAdapter.toJson(writer, oneVueDevice!!.accountId)
    writer.name("last_check_in_at")
    nullableStringAdapter.toJson(writer, oneVueDevice!!.checkInDate)
    writer.name("model")
    nullableDeviceModelAdapter.toJson(writer, oneVueDevice!!.deviceModel)
    writer.name("id")
    longAdapter.toJson(writer, oneVueDevice!!.id)
    writer.name("info_boards_attributes")
    nullableListOfXRAttributesAdapter.toJson(writer, oneVueDevice!!.infoBoardAttributes)
    writer.name("info_boards")
    nullableListOfXRAttributesAdapter.toJson(writer, oneVueDevice!!.infoBoards)
    writer.name("mac_address")
    stringAdapter.toJson(writer, oneVueDevice!!.macAddress)
    writer.name("model_id")
    nullableLongAdapter.toJson(writer, oneVueDevice!!.modelId)
    writer.name("name")
    nullableStringAdapter.toJson(writer, oneVueDevice!!.name)
    writer.name("primary_network_ip_address")
    nullableStringAdapter.toJson(writer, oneVueDevice!!.primaryIpAddress)
    writer.name("primary_network_profile_id")
    longAdapter.toJson(writer, oneVueDevice!!.primaryNetworkId)
    writer.name("transmitter_attributes")
    nullableListOfXRAttributesAdapter.toJson(writer, oneVueDevice!!.transmitterAttributes)
    writer.name("transmitters")
    nullableListOfXRAttributesAdapter.toJson(writer, oneVueDevice!!.transmitters)
    writer.endObject()
  }
}
