/*
 * Converts XRDeviceEngineeringRequest to and from JSON with Moshi. Reading walks the object once,
 * passes each known key to a per-type adapter and clears one mask bit per key seen. It then calls
 * Kotlin's default-arguments constructor, so fields that were not seen keep their declared
 * defaults. Writing emits all four keys in a fixed order, and the reflected constructor is cached
 * after the first read.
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
 * Writes `messageType`, `protocolVersion`, `checkInCount` and `query` of a [XRDeviceEngineeringRequest].
 */
class XRDeviceEngineeringRequestJsonAdapter(moshi: Moshi) : JsonAdapter<XRDeviceEngineeringRequest>() {
    /**
     * Unknown keys are skipped and missing keys fall back to defaults, but an explicit null for
     * messageType or checkInCount throws.
     */
    override fun fromJson(reader: JsonReader): XRDeviceEngineeringRequest {
        var messageType: String? = null
        var protocolVersion: Long? = null
        var checkInCount: Int? = 0
        var properties: List<String>? = null

        // Bits still set mark constructor parameters left to their defaults.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 when no key matches, so these
            // branch numbers must follow the order of that list.
            when (reader.selectName(options)) {
                0 -> {
                    messageType = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("messageType", "messageType", reader)
                    mask = mask and 0xfffffffe.toInt()
                }
                1 -> {
                    // An explicit null still clears bit 1, so the result holds null rather than
                    // the default version 1; a null query behaves the same way.
                    protocolVersion = nullableLongAdapter.fromJson(reader)
                    mask = mask and 0xfffffffd.toInt()
                }
                2 -> {
                    checkInCount = intAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("checkInCount", "checkInCount", reader)
                    // Example: input holding only checkInCount leaves mask at 0xfffffffb, so bits
                    // 0, 1 and 3 stay set and the other three fields take their defaults.
                    mask = mask and 0xfffffffb.toInt()
                }
                3 -> {
                    properties = nullableListOfStringAdapter.fromJson(reader)
                    mask = mask and 0xfffffff7.toInt()
                }
                -1 -> {
                    // After a -1 result the name is still unconsumed, so it is skipped before its
                    // value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // The lookup signature is the four declared parameters plus the Int bitmask and the marker
        // that Kotlin appends to a constructor with default arguments; if two threads race on the
        // first call, each may look it up, and either result works.
        val localConstructor: Constructor<XRDeviceEngineeringRequest> = this.constructorRef
            ?: XRDeviceEngineeringRequest::class.java.getDeclaredConstructor(
                String::class.java,
                Long::class.javaObjectType,
                Int::class.javaPrimitiveType,
                List::class.java,
                Int::class.javaPrimitiveType,
                Util.DEFAULT_CONSTRUCTOR_MARKER,
            ).also { this.constructorRef = it }
        return localConstructor.newInstance(
            messageType,
            protocolVersion,
            checkInCount,
            properties,
            mask,
            null,
        )
    }

    override fun toJson(writer: JsonWriter, value: XRDeviceEngineeringRequest?) {
        if (value == null) throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("messageType")
        stringAdapter.toJson(writer, value.messageType)
        writer.name("protocolVersion")
        nullableLongAdapter.toJson(writer, value.protocolVersion)
        writer.name("checkInCount")
        intAdapter.toJson(writer, value.checkInCount)
        // The list goes out under the wire name query, the same key that fromJson reads back.
        writer.name("query")
        nullableListOfStringAdapter.toJson(writer, value.properties)
        writer.endObject()
    }

    @Volatile
    private var constructorRef: Constructor<XRDeviceEngineeringRequest>? = null

    private val options: JsonReader.Options = JsonReader.Options.of(
        "messageType",
        "protocolVersion",
        "checkInCount",
        "query",
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "messageType")
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType, emptySet(), "protocolVersion")
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType, emptySet(), "checkInCount")
    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "properties")

    override fun toString(): String = "GeneratedJsonAdapter(XRDeviceEngineeringRequest)"
}
