/*
 * Converts Asset objects to and from JSON objects with snake_case keys, using Moshi. fromJson
 * reads the object's keys once, matches each against options by index and passes the value to the
 * adapter for that field's type, then builds the Asset after endObject. toJson writes all seven
 * keys in a fixed order. The three delegate adapters are fetched from the Moshi instance once, at
 * construction, and reused for every call.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AssetJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Asset>() {
  /**
   * The index order here must match the when branches in fromJson, because selectName returns a
   * position; for example, "location_id" gives 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "account_id",
      "business_unit_id", "location_id", "label", "name", "description")

  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
      emptySet(), "id")

  /**
   * Used for the two ids that Asset requires, account_id and business_unit_id.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "accountId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "label")

  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Asset").append(')') }

  override fun fromJson(reader: JsonReader): Asset {
    reader.beginObject()
    var id: Long? = null
    var accountId: Long? = null
    var businessUnitId: Long? = null
    var locationId: Long? = null
    var label: String? = null
    var name: String? = null
    var description: String? = null
    while (reader.hasNext()) {
      // If a key appears twice, the later value overwrites the earlier one. -1 means the key is
      // not in options.
      when (reader.selectName(options)) {
        0 -> id = nullableLongAdapter.fromJson(reader)
        1 -> accountId = longAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("accountId", "account_id", reader)
        2 -> businessUnitId = longAdapter.fromJson(reader)
            ?: throw Util.unexpectedNull("businessUnitId", "business_unit_id", reader)
        3 -> locationId = nullableLongAdapter.fromJson(reader)
        4 -> label = nullableStringAdapter.fromJson(reader)
        5 -> name = nullableStringAdapter.fromJson(reader)
        6 -> description = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required ids are checked only after the whole object is read, so a missing account_id throws
    // missingProperty with the reader's path. An explicit null was already rejected inside the
    // loop.
    return Asset(
        id = id,
        accountId = accountId ?: throw Util.missingProperty("accountId", "account_id", reader),
        businessUnitId = businessUnitId ?: throw Util.missingProperty("businessUnitId",
            "business_unit_id", reader),
        locationId = locationId,
        label = label,
        name = name,
        description = description
    )
  }

  override fun toJson(writer: JsonWriter, value: Asset?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    nullableLongAdapter.toJson(writer, value.id)
    writer.name("account_id")
    longAdapter.toJson(writer, value.accountId)
    writer.name("business_unit_id")
    longAdapter.toJson(writer, value.businessUnitId)
    writer.name("location_id")
    nullableLongAdapter.toJson(writer, value.locationId)
    writer.name("label")
    nullableStringAdapter.toJson(writer, value.label)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)
    writer.endObject()
  }
}
