/*
 * Converts Account to and from JSON with Moshi, using the snake_case keys listed in options.
 * fromJson walks the object once and uses the index from selectName to send each known key's value
 * through the matching nullable adapter; unknown keys are skipped. toJson writes the nine keys in
 * a fixed order, each through its adapter. Every field is nullable, so no key is required and a
 * missing key leaves its field null.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AccountJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Account>() {
  /**
   * Each name's position is the index that fromJson's when matches, so adding or reordering a name
   * must be mirrored there; for example, "uuid" is index 3.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "account_id",
      "is_active",
      "account_name",
      "uuid",
      "ntp_server_one",
      "ntp_server_two",
      "ntp_server_three",
      "id",
      "name"
  )

  /**
   * The last argument is only a property name for Moshi's error messages; this one Long adapter
   * serves both account_id and id.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> =
      moshi.adapter(Long::class.javaObjectType, emptySet(), "accountId")

  /**
   * javaObjectType requests the boxed Boolean, so a JSON null can be held.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
      moshi.adapter(Boolean::class.javaObjectType, emptySet(), "isActive")

  /**
   * One adapter is shared by all six string fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "accountName")

  /**
   * A key that appears twice keeps its last value, because each match overwrites the local.
   */
  override fun fromJson(reader: JsonReader): Account {
    var accountId: Long? = null
    var isActive: Boolean? = null
    var accountName: String? = null
    var uuid: String? = null
    var ntpServerOne: String? = null
    var ntpServerTwo: String? = null
    var ntpServerThree: String? = null
    var id: Long? = null
    var name: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> accountId = nullableLongAdapter.fromJson(reader)
        1 -> isActive = nullableBooleanAdapter.fromJson(reader)
        2 -> accountName = nullableStringAdapter.fromJson(reader)
        3 -> uuid = nullableStringAdapter.fromJson(reader)
        4 -> ntpServerOne = nullableStringAdapter.fromJson(reader)
        5 -> ntpServerTwo = nullableStringAdapter.fromJson(reader)
        6 -> ntpServerThree = nullableStringAdapter.fromJson(reader)
        7 -> id = nullableLongAdapter.fromJson(reader)
        8 -> name = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // skipName consumes the key and skipValue consumes its whole value, nested objects and
          // arrays included, so the next pass of the loop starts at a key.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // The arguments are positional, so they must follow Account's constructor order.
    return Account(
        accountId,
        isActive,
        accountName,
        uuid,
        ntpServerOne,
        ntpServerTwo,
        ntpServerThree,
        id,
        name
    )
  }

  override fun toJson(writer: JsonWriter, value: Account?) {
    // Only non-null values are written; callers that need null support wrap the adapter with
    // nullSafe().
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("account_id")
    nullableLongAdapter.toJson(writer, value.accountId)
    writer.name("is_active")
    nullableBooleanAdapter.toJson(writer, value.isActive)
    writer.name("account_name")
    nullableStringAdapter.toJson(writer, value.accountName)
    writer.name("uuid")
    nullableStringAdapter.toJson(writer, value.uuid)
    writer.name("ntp_server_one")
    nullableStringAdapter.toJson(writer, value.ntpServerOne)
    writer.name("ntp_server_two")
    nullableStringAdapter.toJson(writer, value.ntpServerTwo)
    writer.name("ntp_server_three")
    nullableStringAdapter.toJson(writer, value.ntpServerThree)
    writer.name("id")
    nullableLongAdapter.toJson(writer, value.id)
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.endObject()
  }

  /**
   * Capacity 29 is 21 + 7 + 1, the exact length of the text built.
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Account").append(')') }
}
