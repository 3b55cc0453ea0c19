/*
 * Reads and writes XRDeviceGetRequest as JSON through Moshi. fromJson copies each recognized key
 * into a local variable and records which ones arrived in a bitmask. It then builds the object
 * through the synthetic constructor, which applies the declared defaults for every absent key.
 * toJson always writes messageType, protocolVersion, checkInCount and query, in that order.
 */
package com.talvivan.ovconfigbluetooth.model.xr

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

/**
 * Writes `messageType`, `protocolVersion`, `checkInCount` and `query` of a [XRDeviceGetRequest].
 */
class XRDeviceGetRequestJsonAdapter(moshi: Moshi) : JsonAdapter<XRDeviceGetRequest>() {
    /**
     * Keys outside options are ignored; a JSON null is rejected for messageType and checkInCount
     * but kept for protocolVersion and query.
     */
    override fun fromJson(reader: JsonReader): XRDeviceGetRequest {
        var messageType: String? = null
        var protocolVersion: Long? = null
        var checkInCount: Int? = 0
        var properties: List<String>? = null

        // Bits still set mark constructor parameters left to their defaults.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Each branch index is a position in options, and -1 means no match, so reordering
            // that list without renumbering the branches would route values into the wrong fields.
            when (reader.selectName(options)) {
                0 -> {
                    messageType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("messageType", "messageType", reader)
                    mask = mask and 0xfffffffe.toInt() // bit 0
                }
                1 -> {
                    // Because bit 1 is cleared even for null, "protocolVersion": null produces
                    // null instead of the default 1.
                    protocolVersion = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt() // bit 1
                }
                2 -> {
                    checkInCount = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("checkInCount", "checkInCount", reader)
                    mask = mask and 0xfffffffb.toInt() // bit 2
                }
                3 -> {
                    properties = nullableListOfStringAdapter.fromJson(reader)
                    // Example: input with only query present leaves mask at 0xfffffff7, so
                    // messageType, protocolVersion and checkInCount fall back to "get", 1 and 0.
                    mask = mask and 0xfffffff7.toInt() // bit 3
                }
                -1 -> {
                    // A -1 match leaves the name pending, so skipName must come before skipValue.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // Kotlin's default-arguments constructor takes the declared parameters, an Int mask and a
        // DefaultConstructorMarker; the reflective lookup happens once and the result is stored in
        // constructorRef.
        val localConstructor: Constructor<XRDeviceGetRequest> = this.constructorRef
            ?: XRDeviceGetRequest::class.java.getDeclaredConstructor(
                String::class.java,
                Long::class.javaObjectType,
                Int::class.javaPrimitiveType,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        // The final null fills the marker slot, and mask tells the constructor which arguments to
        // replace with defaults.
        return localConstructor.newInstance(
            messageType,
            protocolVersion,
            checkInCount,
            properties,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value: XRDeviceGetRequest?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("messageType")
        stringAdapter.toJson(writer, value.messageType)
        writer.name("protocolVersion")
        nullableLongAdapter.toJson(writer, value.protocolVersion)
        writer.name("checkInCount")
        intAdapter.toJson(writer, value.checkInCount)
        // The properties field is written under the name query to match the key the reader
        // expects.
        writer.name("query")
        nullableListOfStringAdapter.toJson(writer, value.properties)
        writer.endObject()
    }

    /**
     * Marked volatile so a constructor cached by one thread is visible to others.
     */
    @Volatile
    private var constructorRef: Constructor<XRDeviceGetRequest>? = null

    private val options: JsonReader.Options = JsonReader.Options.of(
        "messageType",
        "protocolVersion",
        "checkInCount",
        "query",
    )

    /**
     * These adapters are resolved once from the Moshi given to this adapter's constructor and are
     * reused for every read and write.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "messageType")
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "protocolVersion")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "checkInCount")
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "properties")

    override fun toString(): String = "GeneratedJsonAdapter(XRDeviceGetRequest)"
}
