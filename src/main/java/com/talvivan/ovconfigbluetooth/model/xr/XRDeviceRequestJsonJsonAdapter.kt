/*
 * Converts XRDeviceRequestJson to and from JSON objects through Moshi, covering 78 properties
 * whose JSON keys equal their property names. Reading matches each key against the options table
 * by position and decodes its value with one of seven type-specific delegate adapters built from
 * the supplied Moshi. It also clears a bit for that property in one of three 32-bit masks. When
 * the object ends, the values and masks go to a defaults-aware constructor, found by reflection
 * and cached in constructorRef, so properties missing from the JSON can take the class's defaults.
 * Writing covers the same properties in the same order and never looks at the masks. The options
 * table, the when branches, the constructor parameter list and its argument list all rely on one
 * shared property order.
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
 * The Moshi instance is used only here, during construction, to look up delegate adapters, and no
 * reference to it is kept. The adapter's only mutable state is the cached constructor, so one
 * instance serves any number of reads and writes.
 */
class XRDeviceRequestJsonJsonAdapter(
    moshi: Moshi
) : JsonAdapter<XRDeviceRequestJson>() {
    /**
     * Name table for selectName. The position of each name is the index the reader returns, and it
     * must match the when branches in fromJson. Inserting or reordering a name shifts every later
     * property onto the wrong variable and mask bit. For example, "checkInCount" sits at position
     * 2 and is handled by branch 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("messageType",
        "protocolVersion", "checkInCount", "status", "callSign", "data", "query", "statusLog",
        "transmitterType", "transmitterRfChannel", "repeaterRfChannel", "repeaterMode",
        "powerUpTransmitHours", "transmitScheduleStartHour", "transmitScheduleStopHour",
        "transmitScheduleStartMinute", "transmitScheduleStopMinute", "packageFirmwareVersion",
        "modelType", "macAddress", "staticIpAddress", "dhcpEnable", "staticIpGateway",
        "staticIpSubnetMask", "staticIpDnsServer1", "staticIpDnsServer2", "networkID", "name",
        "timeZoneOffset", "dstTimeZoneId", "accountID", "timeSource", "timeSyncFailure",
        "dstChangeAmount", "dstRuleEnable", "dstStartMonthOfChange", "dstStartWeekOfChange",
        "dstStartDayOfChange", "dstStartTimeOfChange", "dstEndMonthOfChange",
        "dstEndWeekOfChange", "dstEndDayOfChange", "dstEndTimeOfChange", "ntpServer1", "ntpServer2",
        "ntpServer3", "displayConfigTimeFormat", "primaryHostname", "secondaryHostname",
        "s3BucketHostname", "oneVueUrl", "firmwareUrl", "bellScheduleUrl", "configurationUrl",
        "presetHwEnable", "preset1ContactPosition", "preset2ContactPosition",
        "preset3ContactPosition", "preset4ContactPosition", "preset5ContactPosition",
        "displayConfigTimeColor", "displayConfigDateColor", "displayConfigTimerColor",
        "transmitterDutyCycle", "transmitterPwmPeriod", "radioTemperatureC", "hostTemperatureC",
        "vswrThreshold", "vswrCalibrationCycles", "vswrMinimum", "vswrMaximum",
        "scratchpad1", "scratchpad2", "scratchpad3", "transmitterPllVcoi",
        "dailyCheckinTime", "configInterval", "errorCode")

    /**
     * Non-null String delegate, used only for messageType. The third argument names the property
     * in Moshi's error message if no adapter can be found for the type.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "messageType")

    /**
     * Boxed Long delegate shared by all seven Long? properties: protocolVersion, repeaterMode and
     * the five transmit-schedule values. A JSON null decodes to null instead of failing.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "protocolVersion")

    /**
     * Primitive long delegate, used only for checkInCount. It backs the one Long property that is
     * not nullable.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
        emptySet(), "checkInCount")

    /**
     * Nullable String delegate shared by every String? property; the label "status" only names the
     * first property that uses it.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "status")

    /**
     * The element type is passed as a parameterized List<XRLogEntry>, so Moshi decodes each array
     * element with the XRLogEntry adapter instead of treating the list as raw values. It is used
     * only for statusLog.
     */
    private val nullableListOfXRLogEntryAdapter: JsonAdapter<List<XRLogEntry>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, XRLogEntry::class.java),
            emptySet(), "statusLog")

    /**
     * Nullable Int delegate shared by every Int? property, from transmitterType through errorCode.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "transmitterType")

    /**
     * Nullable Float delegate; vswrThreshold is the only property that uses it.
     */
    private val nullableFloatAdapter: JsonAdapter<Float?> =
        moshi.adapter(Float::class.javaObjectType, emptySet(), "vswrThreshold")

    @Volatile
    private var constructorRef: Constructor<XRDeviceRequestJson>? = null

    /**
     * The capacity of 41 equals the length of the three appended pieces, 21 + 19 + 1 characters,
     * so the builder never has to grow.
     */
    override fun toString(): String = buildString(41) {
        append("GeneratedJsonAdapter(").append("XRDeviceRequestJson").append(')')
    }

    /**
     * Reads one JSON object, with keys in any order, into local variables, then builds the result
     * through the defaults constructor. The reader must be positioned at an object. An explicit
     * null for messageType or checkInCount fails with a JsonDataException; other malformed values
     * fail inside the reader or the delegates.
     */
    override fun fromJson(reader: JsonReader): XRDeviceRequestJson {
        // Starts at 0L rather than null because the value goes to a primitive long constructor
        // parameter, and reflection cannot unbox null into it. When the key is absent, bit 2 of
        // mask0 stays set, so the constructor applies its own default for that parameter when one
        // is declared.
        var checkInCount: Long? = 0L
        // A cleared bit marks a property read from the JSON; the rest take their default values.
        var mask0 = -1
        // mask1 tracks properties 32 to 63 in bits 0 to 31.
        var mask1 = -1
        // mask2 tracks properties 64 to 77 in bits 0 to 13. Its higher bits are never cleared and
        // correspond to no parameter.
        var mask2 = -1
        // Each remaining local starts as null. A null whose mask bit is still set at construction
        // is replaced when its parameter declares a default. A null whose bit was cleared is
        // passed through as given.
        var messageType: String? = null
        var protocolVersion: Long? = null
        var status: String? = null
        var callSign: String? = null
        var data: String? = null
        var query: String? = null
        var statusLog: List<XRLogEntry>? = null
        var transmitterType: Int? = null
        var transmitterRfChannel: Int? = null
        var repeaterRfChannel: Int? = null
        var repeaterMode: Long? = null
        var powerUpTransmitHours: Long? = null
        var transmitScheduleStartHour: Long? = null
        var transmitScheduleStopHour: Long? = null
        var transmitScheduleStartMinute: Long? = null
        var transmitScheduleStopMinute: Long? = null
        var packageFirmwareVersion: String? = null
        var modelType: String? = null
        var macAddress: String? = null
        var staticIpAddress: String? = null
        var dhcpEnable: Int? = null
        var staticIpGateway: String? = null
        var staticIpSubnetMask: String? = null
        var staticIpDnsServer1: String? = null
        var staticIpDnsServer2: String? = null
        var networkID: String? = null
        var name: String? = null
        var timeZoneOffset: Int? = null
        var dstTimeZoneId: Int? = null
        var accountID: String? = null
        var timeSource: Int? = null
        var timeSyncFailure: Int? = null
        var dstChangeAmount: Int? = null
        var dstRuleEnable: Int? = null
        var dstStartMonthOfChange: Int? = null
        var dstStartWeekOfChange: Int? = null
        var dstStartDayOfChange: Int? = null
        var dstStartTimeOfChange: Int? = null
        var dstEndMonthOfChange: Int? = null
        var dstEndWeekOfChange: Int? = null
        var dstEndDayOfChange: Int? = null
        var dstEndTimeOfChange: Int? = null
        var ntpServer1: String? = null
        var ntpServer2: String? = null
        var ntpServer3: String? = null
        var displayConfigTimeFormat: Int? = null
        var primaryHostname: String? = null
        var secondaryHostname: String? = null
        var s3BucketHostname: String? = null
        var oneVueUrl: String? = null
        var firmwareUrl: String? = null
        var bellScheduleUrl: String? = null
        var configurationUrl: String? = null
        var presetHwEnable: Int? = null
        var preset1ContactPosition: Int? = null
        var preset2ContactPosition: Int? = null
        var preset3ContactPosition: Int? = null
        var preset4ContactPosition: Int? = null
        var preset5ContactPosition: Int? = null
        var displayConfigTimeColor: Int? = null
        var displayConfigDateColor: Int? = null
        var displayConfigTimerColor: Int? = null
        var transmitterDutyCycle: Int? = null
        var transmitterPwmPeriod: Int? = null
        var radioTemperatureC: Int? = null
        var hostTemperatureC: Int? = null
        var vswrThreshold: Float? = null
        var vswrCalibrationCycles: Int? = null
        var vswrMinimum: Int? = null
        var vswrMaximum: Int? = null
        var scratchpad1: Int? = null
        var scratchpad2: Int? = null
        var scratchpad3: Int? = null
        var transmitterPllVcoi: Int? = null
        var dailyCheckinTime: String? = null
        var configInterval: String? = null
        var errorCode: Int? = null
        // Consumes the opening brace. The reader throws if the next token is anything other than
        // the start of an object.
        reader.beginObject()
        // Runs once per name/value pair. A repeated key is simply processed again, so the last
        // occurrence wins and its mask bit stays cleared.
        while (reader.hasNext()) {
            // selectName returns the key's position in options, or -1 when the key is not listed.
            // Matching is exact and case-sensitive, so "MessageType" counts as unknown.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are ignored. skipName consumes the name, and skipValue consumes
                    // the whole value, including nested objects or arrays. Both calls are needed:
                    // without skipValue, the next loop turn would find a value where it expects a
                    // name.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A JSON null makes the delegate return null, and the elvis then throws a
                    // JsonDataException naming the property, the JSON key and the reader's path.
                    // So messageType can never be set explicitly to null.
                    messageType = this.stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("messageType", "messageType", reader)
                    // Property index 0 maps to bit 0 of mask0. The Long literal 0xfffffffe
                    // converted to Int has every bit set except bit 0, so the and clears only that
                    // bit: -1 becomes -2.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> {
                    // A JSON null here is stored as null and still clears bit 1. The constructor
                    // then keeps that explicit null instead of applying a default; only a missing
                    // key lets the default apply.
                    protocolVersion = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                2 -> {
                    // A JSON null is rejected here, either by the primitive delegate or by the
                    // elvis. The 0L placeholder therefore survives only when the key is missing
                    // altogether.
                    checkInCount = this.longAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("checkInCount", "checkInCount", reader)
                    // Index 2 maps to bit 2, so the constant clears the value 4. After
                    // messageType, protocolVersion and checkInCount have all been read, mask0 is
                    // -1 with its low three bits cleared, which is -8.
                    mask0 = mask0 and 0xfffffffb.toInt()
                }
                3 -> {
                    status = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffff7.toInt()
                }
                4 -> {
                    callSign = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> {
                    data = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
                6 -> {
                    query = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                7 -> {
                    // Each array element is decoded as an XRLogEntry. A JSON null gives a null
                    // list, while an empty array gives an empty list, and both clear bit 7.
                    statusLog = this.nullableListOfXRLogEntryAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffff7f.toInt()
                }
                8 -> {
                    // The Int delegate rejects a number that has a fractional part or lies outside
                    // Int range instead of truncating it. The same applies to every Int? property
                    // below.
                    transmitterType = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffeff.toInt()
                }
                9 -> {
                    transmitterRfChannel = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffdff.toInt()
                }
                10 -> {
                    repeaterRfChannel = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffffbff.toInt()
                }
                11 -> {
                    repeaterMode = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffff7ff.toInt()
                }
                12 -> {
                    powerUpTransmitHours = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffefff.toInt()
                }
                13 -> {
                    transmitScheduleStartHour = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffdfff.toInt()
                }
                14 -> {
                    transmitScheduleStopHour = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffffbfff.toInt()
                }
                15 -> {
                    transmitScheduleStartMinute = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffff7fff.toInt()
                }
                16 -> {
                    transmitScheduleStopMinute = this.nullableLongAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffeffff.toInt()
                }
                17 -> {
                    packageFirmwareVersion = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffdffff.toInt()
                }
                18 -> {
                    modelType = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfffbffff.toInt()
                }
                19 -> {
                    macAddress = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfff7ffff.toInt()
                }
                20 -> {
                    staticIpAddress = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffefffff.toInt()
                }
                21 -> {
                    dhcpEnable = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffdfffff.toInt()
                }
                22 -> {
                    staticIpGateway = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xffbfffff.toInt()
                }
                23 -> {
                    staticIpSubnetMask = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xff7fffff.toInt()
                }
                24 -> {
                    staticIpDnsServer1 = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfeffffff.toInt()
                }
                25 -> {
                    staticIpDnsServer2 = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfdffffff.toInt()
                }
                26 -> {
                    networkID = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xfbffffff.toInt()
                }
                27 -> {
                    name = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xf7ffffff.toInt()
                }
                28 -> {
                    // Decoded as a signed Int, so negative offsets keep their sign.
                    timeZoneOffset = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xefffffff.toInt()
                }
                29 -> {
                    dstTimeZoneId = this.nullableIntAdapter.fromJson(reader)
                    mask0 = mask0 and 0xdfffffff.toInt()
                }
                30 -> {
                    accountID = this.nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0xbfffffff.toInt()
                }
                31 -> {
                    timeSource = this.nullableIntAdapter.fromJson(reader)
                    // Index 31 uses the top bit. Clearing it with 0x7fffffff makes mask0
                    // non-negative, and this is the last property mask0 can hold.
                    mask0 = mask0 and 0x7fffffff.toInt()
                }
                32 -> {
                    timeSyncFailure = this.nullableIntAdapter.fromJson(reader)
                    // Index 32 starts mask1 at bit 0. In general, property i goes to mask i / 32,
                    // bit i % 32.
                    mask1 = mask1 and 0xfffffffe.toInt()
                }
                33 -> {
                    dstChangeAmount = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffffd.toInt()
                }
                34 -> {
                    dstRuleEnable = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffffb.toInt()
                }
                35 -> {
                    dstStartMonthOfChange = this.nullableIntAdapter.fromJson(reader)
                    // Worked case: dstStartMonthOfChange has index 35. 35 / 32 = 1 selects mask1,
                    // and 35 % 32 = 3 selects bit 3, whose clearing constant is 0xfffffff7.
                    mask1 = mask1 and 0xfffffff7.toInt()
                }
                36 -> {
                    dstStartWeekOfChange = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffffef.toInt()
                }
                37 -> {
                    dstStartDayOfChange = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffffdf.toInt()
                }
                38 -> {
                    dstStartTimeOfChange = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffffbf.toInt()
                }
                39 -> {
                    dstEndMonthOfChange = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffff7f.toInt()
                }
                40 -> {
                    dstEndWeekOfChange = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffeff.toInt()
                }
                41 -> {
                    dstEndDayOfChange = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffdff.toInt()
                }
                42 -> {
                    dstEndTimeOfChange = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffffbff.toInt()
                }
                43 -> {
                    ntpServer1 = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffff7ff.toInt()
                }
                44 -> {
                    ntpServer2 = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffefff.toInt()
                }
                45 -> {
                    ntpServer3 = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffdfff.toInt()
                }
                46 -> {
                    displayConfigTimeFormat = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffffbfff.toInt()
                }
                47 -> {
                    primaryHostname = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffff7fff.toInt()
                }
                48 -> {
                    secondaryHostname = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffeffff.toInt()
                }
                49 -> {
                    s3BucketHostname = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffdffff.toInt()
                }
                50 -> {
                    oneVueUrl = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfffbffff.toInt()
                }
                51 -> {
                    firmwareUrl = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfff7ffff.toInt()
                }
                52 -> {
                    bellScheduleUrl = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffefffff.toInt()
                }
                53 -> {
                    configurationUrl = this.nullableStringAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffdfffff.toInt()
                }
                54 -> {
                    presetHwEnable = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xffbfffff.toInt()
                }
                55 -> {
                    preset1ContactPosition = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xff7fffff.toInt()
                }
                56 -> {
                    preset2ContactPosition = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfeffffff.toInt()
                }
                57 -> {
                    preset3ContactPosition = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfdffffff.toInt()
                }
                58 -> {
                    preset4ContactPosition = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xfbffffff.toInt()
                }
                59 -> {
                    preset5ContactPosition = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xf7ffffff.toInt()
                }
                60 -> {
                    displayConfigTimeColor = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xefffffff.toInt()
                }
                61 -> {
                    displayConfigDateColor = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xdfffffff.toInt()
                }
                62 -> {
                    displayConfigTimerColor = this.nullableIntAdapter.fromJson(reader)
                    mask1 = mask1 and 0xbfffffff.toInt()
                }
                63 -> {
                    transmitterDutyCycle = this.nullableIntAdapter.fromJson(reader)
                    // Index 63 takes the top bit of mask1, the last one that mask holds.
                    mask1 = mask1 and 0x7fffffff.toInt()
                }
                64 -> {
                    transmitterPwmPeriod = this.nullableIntAdapter.fromJson(reader)
                    // Index 64 starts mask2 at bit 0. With 78 properties, only bits 0 to 13 of
                    // mask2 are ever cleared.
                    mask2 = mask2 and 0xfffffffe.toInt()
                }
                65 -> {
                    radioTemperatureC = this.nullableIntAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffffffd.toInt()
                }
                66 -> {
                    hostTemperatureC = this.nullableIntAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffffffb.toInt()
                }
                67 -> {
                    // The delegate parses the number and narrows it to float precision, so digits
                    // beyond what a float holds are lost.
                    vswrThreshold = this.nullableFloatAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffffff7.toInt()
                }
                68 -> {
                    vswrCalibrationCycles = this.nullableIntAdapter.fromJson(reader)
                    mask2 = mask2 and 0xffffffef.toInt()
                }
                69 -> {
                    vswrMinimum = this.nullableIntAdapter.fromJson(reader)
                    mask2 = mask2 and 0xffffffdf.toInt()
                }
                70 -> {
                    vswrMaximum = this.nullableIntAdapter.fromJson(reader)
                    mask2 = mask2 and 0xffffffbf.toInt()
                }
                71 -> {
                    scratchpad1 = this.nullableIntAdapter.fromJson(reader)
                    mask2 = mask2 and 0xffffff7f.toInt()
                }
                72 -> {
                    scratchpad2 = this.nullableIntAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffffeff.toInt()
                }
                73 -> {
                    scratchpad3 = this.nullableIntAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffffdff.toInt()
                }
                74 -> {
                    transmitterPllVcoi = this.nullableIntAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffffbff.toInt()
                }
                75 -> {
                    // Kept as a String, so no time format is checked here. A JSON number at this
                    // key is accepted by the string delegate and kept as its text.
                    dailyCheckinTime = this.nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xfffff7ff.toInt()
                }
                76 -> {
                    // The same string handling applies to configInterval: the text is stored
                    // exactly as read, with no parsing into a duration.
                    configInterval = this.nullableStringAdapter.fromJson(reader)
                    mask2 = mask2 and 0xffffefff.toInt()
                }
                77 -> {
                    errorCode = this.nullableIntAdapter.fromJson(reader)
                    // errorCode, index 77, is the last property. 77 - 64 = 13, so it clears bit 13
                    // of mask2 (value 0x2000) with 0xffffdfff.
                    mask2 = mask2 and 0xffffdfff.toInt()
                }
                else -> {
                }
            }
        }
        // Reached only after hasNext reports no more pairs. Consuming the closing brace leaves the
        // reader just past this object, ready for whatever encloses it.
        reader.endObject()
        // The synthetic defaults constructor takes the 78 properties, three masks and a marker.
        val localConstructor: Constructor<XRDeviceRequestJson> = this.constructorRef
            ?: XRDeviceRequestJson::class.java.getDeclaredConstructor(
                String::class.java, Long::class.javaObjectType, Long::class.javaPrimitiveType,
                String::class.java, String::class.java, String::class.java, String::class.java,
                List::class.java, Int::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
                Long::class.javaObjectType, Long::class.javaObjectType, Long::class.javaObjectType,
                Long::class.javaObjectType, String::class.java, String::class.java,
                String::class.java, String::class.java, Int::class.javaObjectType,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, Int::class.javaObjectType,
                Int::class.javaObjectType, String::class.java, Int::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
                String::class.java, String::class.java, Int::class.javaObjectType,
                String::class.java, String::class.java, String::class.java, String::class.java,
                String::class.java, String::class.java, String::class.java,
                Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, Float::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
                String::class.java, String::class.java, Int::class.javaObjectType,
                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
        // The constructor was looked up by exact parameter types, and getDeclaredConstructor
        // throws NoSuchMethodException if the class's property list no longer matches. Arguments
        // must follow the same order as that list; the final null fills the marker parameter.
        // Because the call is reflective, an exception thrown while the class initializes arrives
        // wrapped in InvocationTargetException. A local whose type does not fit its parameter
        // surfaces only at run time, as IllegalArgumentException.
        return localConstructor.newInstance(
            messageType,
            protocolVersion,
            checkInCount,
            status,
            callSign,
            data,
            query,
            statusLog,
            transmitterType,
            transmitterRfChannel,
            repeaterRfChannel,
            repeaterMode,
            powerUpTransmitHours,
            transmitScheduleStartHour,
            transmitScheduleStopHour,
            transmitScheduleStartMinute,
            transmitScheduleStopMinute,
            packageFirmwareVersion,
            modelType,
            macAddress,
            staticIpAddress,
            dhcpEnable,
            staticIpGateway,
            staticIpSubnetMask,
            staticIpDnsServer1,
            staticIpDnsServer2,
            networkID,
            name,
            timeZoneOffset,
            dstTimeZoneId,
            accountID,
            timeSource,
            timeSyncFailure,
            dstChangeAmount,
            dstRuleEnable,
            dstStartMonthOfChange,
            dstStartWeekOfChange,
            dstStartDayOfChange,
            dstStartTimeOfChange,
            dstEndMonthOfChange,
            dstEndWeekOfChange,
            dstEndDayOfChange,
            dstEndTimeOfChange,
            ntpServer1,
            ntpServer2,
            ntpServer3,
            displayConfigTimeFormat,
            primaryHostname,
            secondaryHostname,
            s3BucketHostname,
            oneVueUrl,
            firmwareUrl,
            bellScheduleUrl,
            configurationUrl,
            presetHwEnable,
            preset1ContactPosition,
            preset2ContactPosition,
            preset3ContactPosition,
            preset4ContactPosition,
            preset5ContactPosition,
            displayConfigTimeColor,
            displayConfigDateColor,
            displayConfigTimerColor,
            transmitterDutyCycle,
            transmitterPwmPeriod,
            radioTemperatureC,
            hostTemperatureC,
            vswrThreshold,
            vswrCalibrationCycles,
            vswrMinimum,
            vswrMaximum,
            scratchpad1,
            scratchpad2,
            scratchpad3,
            transmitterPllVcoi,
            dailyCheckinTime,
            configInterval,
            errorCode,
            mask0,
            mask1,
            mask2,
            null)
    }

    /**
     * Writes all 78 properties of a non-null value as one JSON object, in the options order. The
     * masks are not consulted, so default values are written like any other value.
     */
    override fun toJson(writer: JsonWriter, json: XRDeviceRequestJson?) {
        // Null must be handled before this method is called. Wrapping the adapter with nullSafe
        // writes a JSON null and never reaches this check.
        if (json == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Each name call below must be followed by exactly one value write, or the writer throws
        // on the next name.
        writer.beginObject()
        writer.name("messageType")
        // Uses the same delegates as fromJson, so each value is written in the form it is read
        // back in.
        this.stringAdapter.toJson(writer, json.messageType)
        writer.name("protocolVersion")
        // For a null property, the delegate writes a JSON null. Whether that name/null pair
        // actually appears depends on the writer's serializeNulls setting, and by default the pair
        // is dropped.
        this.nullableLongAdapter.toJson(writer, json.protocolVersion)
        writer.name("checkInCount")
        // Written as a plain JSON number through the primitive long delegate.
        this.longAdapter.toJson(writer, json.checkInCount)
        writer.name("status")
        this.nullableStringAdapter.toJson(writer, json.status)
        writer.name("callSign")
        this.nullableStringAdapter.toJson(writer, json.callSign)
        writer.name("data")
        this.nullableStringAdapter.toJson(writer, json.data)
        writer.name("query")
        this.nullableStringAdapter.toJson(writer, json.query)
        writer.name("statusLog")
        // Written as a JSON array, with each element encoded by the XRLogEntry adapter; a null
        // list follows the same null rule as the other nullable properties.
        this.nullableListOfXRLogEntryAdapter.toJson(writer, json.statusLog)
        writer.name("transmitterType")
        this.nullableIntAdapter.toJson(writer, json.transmitterType)
        writer.name("transmitterRfChannel")
        this.nullableIntAdapter.toJson(writer, json.transmitterRfChannel)
        writer.name("repeaterRfChannel")
        this.nullableIntAdapter.toJson(writer, json.repeaterRfChannel)
        writer.name("repeaterMode")
        this.nullableLongAdapter.toJson(writer, json.repeaterMode)
        writer.name("powerUpTransmitHours")
        this.nullableLongAdapter.toJson(writer, json.powerUpTransmitHours)
        writer.name("transmitScheduleStartHour")
        this.nullableLongAdapter.toJson(writer, json.transmitScheduleStartHour)
        writer.name("transmitScheduleStopHour")
        this.nullableLongAdapter.toJson(writer, json.transmitScheduleStopHour)
        writer.name("transmitScheduleStartMinute")
        this.nullableLongAdapter.toJson(writer, json.transmitScheduleStartMinute)
        writer.name("transmitScheduleStopMinute")
        this.nullableLongAdapter.toJson(writer, json.transmitScheduleStopMinute)
        writer.name("packageFirmwareVersion")
        this.nullableStringAdapter.toJson(writer, json.packageFirmwareVersion)
        writer.name("modelType")
        this.nullableStringAdapter.toJson(writer, json.modelType)
        writer.name("macAddress")
        this.nullableStringAdapter.toJson(writer, json.macAddress)
        writer.name("staticIpAddress")
        this.nullableStringAdapter.toJson(writer, json.staticIpAddress)
        writer.name("dhcpEnable")
        this.nullableIntAdapter.toJson(writer, json.dhcpEnable)
        writer.name("staticIpGateway")
        this.nullableStringAdapter.toJson(writer, json.staticIpGateway)
        writer.name("staticIpSubnetMask")
        this.nullableStringAdapter.toJson(writer, json.staticIpSubnetMask)
        writer.name("staticIpDnsServer1")
        this.nullableStringAdapter.toJson(writer, json.staticIpDnsServer1)
        writer.name("staticIpDnsServer2")
        this.nullableStringAdapter.toJson(writer, json.staticIpDnsServer2)
        writer.name("networkID")
        this.nullableStringAdapter.toJson(writer, json.networkID)
        writer.name("name")
        this.nullableStringAdapter.toJson(writer, json.name)
        writer.name("timeZoneOffset")
        this.nullableIntAdapter.toJson(writer, json.timeZoneOffset)
        writer.name("dstTimeZoneId")
        this.nullableIntAdapter.toJson(writer, json.dstTimeZoneId)
        writer.name("accountID")
        this.nullableStringAdapter.toJson(writer, json.accountID)
        writer.name("timeSource")
        this.nullableIntAdapter.toJson(writer, json.timeSource)
        writer.name("timeSyncFailure")
        this.nullableIntAdapter.toJson(writer, json.timeSyncFailure)
        writer.name("dstChangeAmount")
        this.nullableIntAdapter.toJson(writer, json.dstChangeAmount)
        writer.name("dstRuleEnable")
        this.nullableIntAdapter.toJson(writer, json.dstRuleEnable)
        writer.name("dstStartMonthOfChange")
        this.nullableIntAdapter.toJson(writer, json.dstStartMonthOfChange)
        writer.name("dstStartWeekOfChange")
        this.nullableIntAdapter.toJson(writer, json.dstStartWeekOfChange)
        writer.name("dstStartDayOfChange")
        this.nullableIntAdapter.toJson(writer, json.dstStartDayOfChange)
        writer.name("dstStartTimeOfChange")
        this.nullableIntAdapter.toJson(writer, json.dstStartTimeOfChange)
        writer.name("dstEndMonthOfChange")
        this.nullableIntAdapter.toJson(writer, json.dstEndMonthOfChange)
        writer.name("dstEndWeekOfChange")
        this.nullableIntAdapter.toJson(writer, json.dstEndWeekOfChange)
        writer.name("dstEndDayOfChange")
        this.nullableIntAdapter.toJson(writer, json.dstEndDayOfChange)
        writer.name("dstEndTimeOfChange")
        this.nullableIntAdapter.toJson(writer, json.dstEndTimeOfChange)
        writer.name("ntpServer1")
        this.nullableStringAdapter.toJson(writer, json.ntpServer1)
        writer.name("ntpServer2")
        this.nullableStringAdapter.toJson(writer, json.ntpServer2)
        writer.name("ntpServer3")
        this.nullableStringAdapter.toJson(writer, json.ntpServer3)
        writer.name("displayConfigTimeFormat")
        this.nullableIntAdapter.toJson(writer, json.displayConfigTimeFormat)
        writer.name("primaryHostname")
        this.nullableStringAdapter.toJson(writer, json.primaryHostname)
        writer.name("secondaryHostname")
        this.nullableStringAdapter.toJson(writer, json.secondaryHostname)
        writer.name("s3BucketHostname")
        this.nullableStringAdapter.toJson(writer, json.s3BucketHostname)
        writer.name("oneVueUrl")
        this.nullableStringAdapter.toJson(writer, json.oneVueUrl)
        writer.name("firmwareUrl")
        this.nullableStringAdapter.toJson(writer, json.firmwareUrl)
        writer.name("bellScheduleUrl")
        this.nullableStringAdapter.toJson(writer, json.bellScheduleUrl)
        writer.name("configurationUrl")
        this.nullableStringAdapter.toJson(writer, json.configurationUrl)
        writer.name("presetHwEnable")
        this.nullableIntAdapter.toJson(writer, json.presetHwEnable)
        writer.name("preset1ContactPosition")
        this.nullableIntAdapter.toJson(writer, json.preset1ContactPosition)
        writer.name("preset2ContactPosition")
        this.nullableIntAdapter.toJson(writer, json.preset2ContactPosition)
        writer.name("preset3ContactPosition")
        this.nullableIntAdapter.toJson(writer, json.preset3ContactPosition)
        writer.name("preset4ContactPosition")
        this.nullableIntAdapter.toJson(writer, json.preset4ContactPosition)
        writer.name("preset5ContactPosition")
        this.nullableIntAdapter.toJson(writer, json.preset5ContactPosition)
        writer.name("displayConfigTimeColor")
        this.nullableIntAdapter.toJson(writer, json.displayConfigTimeColor)
        writer.name("displayConfigDateColor")
        this.nullableIntAdapter.toJson(writer, json.displayConfigDateColor)
        writer.name("displayConfigTimerColor")
        this.nullableIntAdapter.toJson(writer, json.displayConfigTimerColor)
        writer.name("transmitterDutyCycle")
        this.nullableIntAdapter.toJson(writer, json.transmitterDutyCycle)
        writer.name("transmitterPwmPeriod")
        this.nullableIntAdapter.toJson(writer, json.transmitterPwmPeriod)
        writer.name("radioTemperatureC")
        this.nullableIntAdapter.toJson(writer, json.radioTemperatureC)
        writer.name("hostTemperatureC")
        this.nullableIntAdapter.toJson(writer, json.hostTemperatureC)
        writer.name("vswrThreshold")
        // Written through the float delegate. A non-lenient writer refuses NaN or infinite values.
        this.nullableFloatAdapter.toJson(writer, json.vswrThreshold)
        writer.name("vswrCalibrationCycles")
        this.nullableIntAdapter.toJson(writer, json.vswrCalibrationCycles)
        writer.name("vswrMinimum")
        this.nullableIntAdapter.toJson(writer, json.vswrMinimum)
        writer.name("vswrMaximum")
        this.nullableIntAdapter.toJson(writer, json.vswrMaximum)
        writer.name("scratchpad1")
        this.nullableIntAdapter.toJson(writer, json.scratchpad1)
        writer.name("scratchpad2")
        this.nullableIntAdapter.toJson(writer, json.scratchpad2)
        writer.name("scratchpad3")
        this.nullableIntAdapter.toJson(writer, json.scratchpad3)
        writer.name("transmitterPllVcoi")
        this.nullableIntAdapter.toJson(writer, json.transmitterPllVcoi)
        writer.name("dailyCheckinTime")
        this.nullableStringAdapter.toJson(writer, json.dailyCheckinTime)
        writer.name("configInterval")
        this.nullableStringAdapter.toJson(writer, json.configInterval)
        writer.name("errorCode")
        // Last of the 78 pairs, matching index 77 in options. A new property needs a write here as
        // well as an options entry, a when branch, a constructor parameter and a newInstance
        // argument. Without all of these, it is dropped on one side of the round trip.
        this.nullableIntAdapter.toJson(writer, json.errorCode)
        // Closes the object begun at the top. The writer checks that every name received a value
        // before it accepts the closing brace.
        writer.endObject()
    }
}
