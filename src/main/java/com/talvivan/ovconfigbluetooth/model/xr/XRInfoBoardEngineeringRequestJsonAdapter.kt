/*
 * Reads and writes XRInfoBoardEngineeringRequest as a JSON object with keys messageType,
 * protocolVersion, checkInCount and query, the last mapping to the properties field. fromJson
 * gathers known keys into locals, skips unknown ones, and records in a bit mask which keys
 * appeared. It then builds the object through a cached reflective constructor, so absent keys fall
 * back to declared defaults. toJson always writes all four keys.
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
 * Moshi generated adapter for XRInfoBoardEngineeringRequest
 */
@OptIn(ExperimentalStdlibApi::class)
class XRInfoBoardEngineeringRequestJsonAdapter(
    moshi: Moshi
) : JsonAdapter<XRInfoBoardEngineeringRequest>() {
    /**
     * selectName returns a name's index in this order, 0 to 3, or -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("messageType", "protocolVersion",
        "checkInCount", "query")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "messageType")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "protocolVersion")

    /**
     * Non-null adapter; fromJson throws on a JSON null for checkInCount, as it does for
     * messageType.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "checkInCount")

    private val nullableListOfStringAdapter: JsonAdapter<List<String>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
            "properties")

    /**
     * Resolved once and reused; at worst two threads both look it up and store the same
     * constructor.
     */
    @Volatile
    private var constructorRef: Constructor<XRInfoBoardEngineeringRequest>? = null

    override fun fromJson(reader: JsonReader): XRInfoBoardEngineeringRequest {
        var messageType: String? = null
        var protocolVersion: Long? = null
        // Starts at 0, not null, because newInstance rejects null for a primitive int parameter;
        // the placeholder is ignored while bit 2 stays set.
        var checkInCount: Int? = 0
        var properties: List<String>? = null
        // Bits 0 to 3 are cleared as messageType, protocolVersion, checkInCount and query are
        // read; a set bit selects the default. For {"messageType":"get","query":null} the mask
        // ends at 0xFFFFFFF6, so protocolVersion becomes 1 and checkInCount 0, while properties
        // stays null.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    messageType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("messageType",
                        "messageType", reader)
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // An explicit JSON null is kept as null, whereas an absent key yields 1.
                    protocolVersion = nullableLongAdapter.fromJson(reader)

                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    checkInCount = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("checkInCount",
                        "checkInCount", reader)
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    properties = nullableListOfStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
            }
        }
        reader.endObject()
        var localConstructor = constructorRef
        if (localConstructor == null) {
            localConstructor = XRInfoBoardEngineeringRequest::class.java.getDeclaredConstructor(String::class.java,
                java.lang.Long::class.java, Int::class.javaPrimitiveType, MutableList::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        return localConstructor!!.newInstance(messageType, protocolVersion, checkInCount, properties, mask0,
            null)
    }

    override fun toJson(writer: JsonWriter, value: XRInfoBoardEngineeringRequest?) {
        requireNotNull(value) { "value was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("messageType")
        stringAdapter.toJson(writer, value.messageType)
        writer.name("protocolVersion")
        nullableLongAdapter.toJson(writer, value.protocolVersion)
        writer.name("checkInCount")
        intAdapter.toJson(writer, value.checkInCount)
        writer.name("query")
        nullableListOfStringAdapter.toJson(writer, value.properties)
        writer.endObject()
    }

    override fun toString(): String = buildString(51) {
        append("GeneratedJsonAdapter(").append("XRInfoBoardEngineeringRequest").append(')')
    }
}
