/*
 * Reads and writes XRLogEntry as a JSON object whose only key is code. Unknown keys are skipped,
 * and toJson rejects a null value and always writes code.
 */
package com.talvivan.ovconfigbluetooth.model.xr

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * Moshi generated adapter for XRLogEntry
 */
@OptIn(ExperimentalStdlibApi::class)
class XRLogEntryJsonAdapter(moshi: Moshi) : JsonAdapter<XRLogEntry>() {
    private val options: JsonReader.Options = JsonReader.Options.of("code")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "code")

    override fun fromJson(reader: JsonReader): XRLogEntry {
        // Stays null when code is missing or null, so {} and {"code":null} both give
        // XRLogEntry(null).
        var code: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A later duplicate code key overwrites an earlier one.
                    code = nullableIntAdapter.fromJson(reader)
                }
            }
        }
        reader.endObject()
        return XRLogEntry(
            code
        )
    }

    override fun toJson(writer: JsonWriter, value: XRLogEntry?) {
        requireNotNull(value) { "value was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("code")
        nullableIntAdapter.toJson(writer, value.code)
        writer.endObject()
    }

    /**
     * 32 is the exact length of the text built below.
     */
    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("XRLogEntry").append(')')
    }
}
