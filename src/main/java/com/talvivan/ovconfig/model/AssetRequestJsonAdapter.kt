/*
 * Reads and writes AssetRequest as an object with one "asset" key, and hands the nested value to
 * the Moshi adapter for Asset. An absent "asset" key and a null "asset" value both give a request
 * whose asset is null. Any other key is skipped without being read.
 */
package com.talvivan.ovconfig.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AssetRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AssetRequest>() {
  private val options: JsonReader.Options = JsonReader.Options.of("asset")

  private val nullableAssetAdapter: JsonAdapter<Asset?> = moshi.adapter(Asset::class.java,
      emptySet(), "asset")

  override fun toString(): String = buildString(34) {
      append("GeneratedJsonAdapter(").append("AssetRequest").append(')') }

  override fun fromJson(reader: JsonReader): AssetRequest {
    reader.beginObject()
    var asset: Asset? = null
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> asset = nullableAssetAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return AssetRequest(
        asset = asset
    )
  }

  /**
   * Throws on a null request, but a null nested asset is passed to nullableAssetAdapter as it is.
   */
  override fun toJson(writer: JsonWriter, value: AssetRequest?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("asset")
    nullableAssetAdapter.toJson(writer, value.asset)
    writer.endObject()
  }
}
