/*
 * Translates between XRDeviceRequestJson, the flat wire shape where device settings sit beside
 * messageType, and XrDeviceRequest, which groups them into a nested XRDeviceConfig. Once this
 * class is added to a Moshi builder, Moshi parses incoming JSON into XRDeviceRequestJson with its
 * own adapter and passes it to requestFromJson. On output, Moshi serializes whatever requestToJson
 * returns. The two directions are not mirror images: reading builds a config only for two response
 * message types and copies only non-null values, while writing copies every device field it lists,
 * nulls included, lists fewer fields than reading, and may hold back timeSource depending on
 * modelType.
 */
package com.talvivan.ovconfigbluetooth.model.xr

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * converts between the flat XRDeviceRequestJson and the XrDeviceRequest that carries an XRDeviceConfig
 */
class XRDeviceRequestAdapter {

    /**
     * add other fields here when they're added to the DTO
     */
    @FromJson
    internal fun requestFromJson(requestJson: XRDeviceRequestJson): XrDeviceRequest {
        // Stays null for every other messageType, and the comparison is case-sensitive, so a "set"
        // or a "GetResponse" message yields device = null and any device keys it carried are
        // dropped.
        var deviceInfo: XRDeviceConfig? = null

        // only getResponse and dumpResponse messages will have device info
        if (requestJson.messageType == "getResponse" || requestJson.messageType == "dumpResponse") {

            // Example: {"messageType":"getResponse","callSign":"ABC","name":null} gives a config
            // whose callSign is "ABC" while name keeps whatever XRDeviceConfig() starts with,
            // because a JSON null, like a missing key, is skipped by the checks below rather than
            // copied.
            deviceInfo = XRDeviceConfig()

            // move all the other fields from the XRDeviceRequestJson to their new home in the XRDeviceConfig object
            if (requestJson.transmitterType != null)
                // Each copy is independent, so their order has no effect; a new DTO field needs a
                // copy here, a matching assignment in requestToJson and the property on both
                // XRDeviceConfig and XRDeviceRequestJson, otherwise it is lost in one direction.
                deviceInfo.transmitterType = requestJson.transmitterType
            if (requestJson.callSign != null)
                deviceInfo.callSign = requestJson.callSign
            if (requestJson.transmitterRfChannel != null)
                deviceInfo.transmitterRfChannel = requestJson.transmitterRfChannel
            if (requestJson.repeaterRfChannel != null)
                deviceInfo.repeaterRfChannel = requestJson.repeaterRfChannel
            if (requestJson.repeaterMode != null)
                deviceInfo.repeaterMode = requestJson.repeaterMode
            if (requestJson.powerUpTransmitHours != null)
                deviceInfo.powerUpTransmitHours = requestJson.powerUpTransmitHours
            if (requestJson.transmitScheduleStartHour != null)
                deviceInfo.transmitScheduleStartHour = requestJson.transmitScheduleStartHour
            if (requestJson.transmitScheduleStopHour != null)
                deviceInfo.transmitScheduleStopHour = requestJson.transmitScheduleStopHour
            if (requestJson.transmitScheduleStartMinute != null)
                deviceInfo.transmitScheduleStartMinute = requestJson.transmitScheduleStartMinute
            if (requestJson.transmitScheduleStopMinute != null)
                deviceInfo.transmitScheduleStopMinute = requestJson.transmitScheduleStopMinute
            // packageFirmwareVersion is read here but never assigned in requestToJson, and the
            // same holds for modelType, timeSyncFailure, transmitterPllVcoi, dailyCheckinTime,
            // errorCode, presetHwEnable, radioTemperatureC and hostTemperatureC, so a request
            // decoded and then encoded again does not carry these nine.
            if (requestJson.packageFirmwareVersion != null)
                deviceInfo.packageFirmwareVersion = requestJson.packageFirmwareVersion
            if (requestJson.macAddress != null)
                deviceInfo.macAddress = requestJson.macAddress
            if (requestJson.dhcpEnable != null)
                deviceInfo.dhcpEnable = requestJson.dhcpEnable
            if (requestJson.staticIpAddress != null)
                deviceInfo.staticIpAddress = requestJson.staticIpAddress
            if (requestJson.staticIpGateway != null)
                deviceInfo.staticIpGateway = requestJson.staticIpGateway
            if (requestJson.staticIpSubnetMask != null)
                deviceInfo.staticIpSubnetMask = requestJson.staticIpSubnetMask
            if (requestJson.staticIpDnsServer1 != null)
                deviceInfo.staticIpDnsServer1 = requestJson.staticIpDnsServer1
            if (requestJson.staticIpDnsServer2 != null)
                deviceInfo.staticIpDnsServer2 = requestJson.staticIpDnsServer2
            // modelType is not written back itself, but requestToJson reads it from the config to
            // decide whether timeSource goes out.
            if (requestJson.modelType != null)
                deviceInfo.modelType = requestJson.modelType
            if (requestJson.networkID != null)
                deviceInfo.networkID = requestJson.networkID
            if (requestJson.name != null)
                deviceInfo.name = requestJson.name
            if (requestJson.timeZoneOffset != null)
                deviceInfo.timeZoneOffset = requestJson.timeZoneOffset
            if (requestJson.dstTimeZoneId != null)
                deviceInfo.dstTimeZoneId = requestJson.dstTimeZoneId
            if (requestJson.accountID != null)
                deviceInfo.accountID = requestJson.accountID
            // timeSource is accepted here for every model, TX400 included; only the writing
            // direction filters it.
            if (requestJson.timeSource != null)
                deviceInfo.timeSource = requestJson.timeSource
            if (requestJson.timeSyncFailure != null)
                deviceInfo.timeSyncFailure = requestJson.timeSyncFailure
            if (requestJson.dstChangeAmount != null)
                deviceInfo.dstChangeAmount = requestJson.dstChangeAmount
            if (requestJson.dstRuleEnable != null)
                deviceInfo.dstRuleEnable = requestJson.dstRuleEnable
            // The DST start and end fields are copied one by one, so a response carrying only some
            // of them yields a config where the rest keep their defaults.
            if (requestJson.dstStartMonthOfChange != null)
                deviceInfo.dstStartMonthOfChange = requestJson.dstStartMonthOfChange
            if (requestJson.dstStartWeekOfChange != null)
                deviceInfo.dstStartWeekOfChange = requestJson.dstStartWeekOfChange
            if (requestJson.dstStartDayOfChange != null)
                deviceInfo.dstStartDayOfChange = requestJson.dstStartDayOfChange
            if (requestJson.dstStartTimeOfChange != null)
                deviceInfo.dstStartTimeOfChange = requestJson.dstStartTimeOfChange
            if (requestJson.dstEndMonthOfChange != null)
                deviceInfo.dstEndMonthOfChange = requestJson.dstEndMonthOfChange
            if (requestJson.dstEndWeekOfChange != null)
                deviceInfo.dstEndWeekOfChange = requestJson.dstEndWeekOfChange
            if (requestJson.dstEndDayOfChange != null)
                deviceInfo.dstEndDayOfChange = requestJson.dstEndDayOfChange
            if (requestJson.dstEndTimeOfChange != null)
                deviceInfo.dstEndTimeOfChange = requestJson.dstEndTimeOfChange
            // Each NTP slot is copied only if present, so a response listing just ntpServer1
            // leaves slots 2 and 3 at the config defaults.
            if (requestJson.ntpServer1 != null)
                deviceInfo.ntpServer1 = requestJson.ntpServer1
            if (requestJson.ntpServer2 != null)
                deviceInfo.ntpServer2 = requestJson.ntpServer2
            if (requestJson.ntpServer3 != null)
                deviceInfo.ntpServer3 = requestJson.ntpServer3
            if (requestJson.displayConfigTimeFormat != null)
                deviceInfo.displayConfigTimeFormat = requestJson.displayConfigTimeFormat
            if (requestJson.primaryHostname != null)
                deviceInfo.primaryHostname = requestJson.primaryHostname
            if (requestJson.secondaryHostname != null)
                deviceInfo.secondaryHostname = requestJson.secondaryHostname
            if (requestJson.s3BucketHostname != null)
                deviceInfo.s3BucketHostname = requestJson.s3BucketHostname
            if (requestJson.oneVueUrl != null)
                deviceInfo.oneVueUrl = requestJson.oneVueUrl
            if (requestJson.vswrThreshold != null)
                deviceInfo.vswrThreshold = requestJson.vswrThreshold
            if (requestJson.vswrCalibrationCycles != null)
                deviceInfo.vswrCalibrationCycles = requestJson.vswrCalibrationCycles
            if (requestJson.vswrMinimum != null)
                deviceInfo.vswrMinimum = requestJson.vswrMinimum
            if (requestJson.vswrMaximum != null)
                deviceInfo.vswrMaximum = requestJson.vswrMaximum
            if (requestJson.scratchpad1 != null)
                deviceInfo.scratchpad1 = requestJson.scratchpad1
            if (requestJson.scratchpad2 != null)
                deviceInfo.scratchpad2 = requestJson.scratchpad2
            if (requestJson.scratchpad3 != null)
                deviceInfo.scratchpad3 = requestJson.scratchpad3
            if (requestJson.transmitterPllVcoi != null)
                deviceInfo.transmitterPllVcoi = requestJson.transmitterPllVcoi
            if (requestJson.dailyCheckinTime != null)
                deviceInfo.dailyCheckinTime = requestJson.dailyCheckinTime
            if (requestJson.errorCode != null)
                deviceInfo.errorCode = requestJson.errorCode
            if (requestJson.configInterval != null)
                deviceInfo.configInterval = requestJson.configInterval
            if (requestJson.presetHwEnable != null)
                deviceInfo.presetHwEnable = requestJson.presetHwEnable
            if (requestJson.preset1ContactPosition != null)
                deviceInfo.preset1ContactPosition = requestJson.preset1ContactPosition
            if (requestJson.preset2ContactPosition != null)
                deviceInfo.preset2ContactPosition = requestJson.preset2ContactPosition
            if (requestJson.preset3ContactPosition != null)
                deviceInfo.preset3ContactPosition = requestJson.preset3ContactPosition
            if (requestJson.preset4ContactPosition != null)
                deviceInfo.preset4ContactPosition = requestJson.preset4ContactPosition
            if (requestJson.preset5ContactPosition != null)
                deviceInfo.preset5ContactPosition = requestJson.preset5ContactPosition
            if (requestJson.displayConfigDateColor != null)
                deviceInfo.displayConfigDateColor = requestJson.displayConfigDateColor
            if (requestJson.displayConfigTimeColor != null)
                deviceInfo.displayConfigTimeColor = requestJson.displayConfigTimeColor
            if (requestJson.displayConfigTimerColor != null)
                deviceInfo.displayConfigTimerColor = requestJson.displayConfigTimerColor
            if (requestJson.transmitterDutyCycle != null)
                deviceInfo.transmitterDutyCycle = requestJson.transmitterDutyCycle
            if (requestJson.transmitterPwmPeriod != null)
                deviceInfo.transmitterPwmPeriod = requestJson.transmitterPwmPeriod
            if (requestJson.radioTemperatureC != null)
                deviceInfo.radioTemperatureC = requestJson.radioTemperatureC
            if (requestJson.hostTemperatureC != null)
                deviceInfo.hostTemperatureC = requestJson.hostTemperatureC
            if (requestJson.firmwareUrl != null)
                deviceInfo.firmwareUrl = requestJson.firmwareUrl
            if (requestJson.bellScheduleUrl != null)
                deviceInfo.bellScheduleUrl = requestJson.bellScheduleUrl
            if (requestJson.configurationUrl != null)
                // Fields that XRDeviceRequestJson may hold but that are not named in this block
                // never reach the config.
                deviceInfo.configurationUrl = requestJson.configurationUrl
        }

        // Arguments are positional and must follow the XrDeviceRequest constructor order; status,
        // query, statusLog and data pass through unchanged for any messageType, so only the device
        // part depends on the type check above.
        return XrDeviceRequest(requestJson.messageType,
                requestJson.protocolVersion,
                requestJson.status,
                deviceInfo,
                requestJson.query,
                requestJson.statusLog,
                requestJson.data)
    }

    /**
     * add other fields here when they're added to the DTO
     */
    @ToJson
    internal fun requestToJson(request: XrDeviceRequest): XRDeviceRequestJson {
        // Every field not assigned below keeps XRDeviceRequestJson's no-argument default; when
        // request.device is null that covers all device fields, so only the six generic values
        // come from the request.
        val retVal = XRDeviceRequestJson()

        // copy over the generic fields
        retVal.messageType = request.messageType
        // protocolVersion and status are copied as they are, even when null, with no version
        // filled in.
        retVal.protocolVersion = request.protocolVersion
        retVal.status = request.status
        retVal.query = request.query
        retVal.statusLog = request.statusLog
        retVal.data = request.data

        // if device info was present...
        if (request.device != null) {

            // move each of the device values into it's appropriate home at the same level as the get/dump/set
            retVal.transmitterType = request.device.transmitterType
            // No null checks in this direction: a null config field overwrites the flat field with
            // null, and with Moshi's default writer settings a null property is then left out of
            // the output.
            retVal.transmitterRfChannel = request.device.transmitterRfChannel
            retVal.repeaterRfChannel = request.device.repeaterRfChannel
            retVal.repeaterMode = request.device.repeaterMode
            retVal.callSign = request.device.callSign
            retVal.powerUpTransmitHours = request.device.powerUpTransmitHours
            retVal.transmitScheduleStartHour = request.device.transmitScheduleStartHour
            retVal.transmitScheduleStopHour = request.device.transmitScheduleStopHour
            retVal.transmitScheduleStartMinute = request.device.transmitScheduleStartMinute
            retVal.transmitScheduleStopMinute = request.device.transmitScheduleStopMinute
            retVal.macAddress = request.device.macAddress
            retVal.dhcpEnable = request.device.dhcpEnable
            retVal.staticIpAddress = request.device.staticIpAddress
            retVal.staticIpGateway = request.device.staticIpGateway
            retVal.staticIpSubnetMask = request.device.staticIpSubnetMask
            retVal.staticIpDnsServer1 = request.device.staticIpDnsServer1
            retVal.staticIpDnsServer2 = request.device.staticIpDnsServer2
            retVal.networkID = request.device.networkID
            retVal.name = request.device.name
            retVal.dstTimeZoneId = request.device.dstTimeZoneId
            retVal.timeZoneOffset = request.device.timeZoneOffset
            retVal.accountID = request.device.accountID
            // The DST rule fields are copied with no check that start and end values are both set,
            // so a config with only start values sends only those.
            retVal.dstChangeAmount = request.device.dstChangeAmount
            retVal.dstRuleEnable = request.device.dstRuleEnable
            retVal.dstStartMonthOfChange = request.device.dstStartMonthOfChange
            retVal.dstStartWeekOfChange = request.device.dstStartWeekOfChange
            retVal.dstStartDayOfChange = request.device.dstStartDayOfChange
            retVal.dstStartTimeOfChange = request.device.dstStartTimeOfChange
            retVal.dstEndMonthOfChange = request.device.dstEndMonthOfChange
            retVal.dstEndWeekOfChange = request.device.dstEndWeekOfChange
            retVal.dstEndDayOfChange = request.device.dstEndDayOfChange
            retVal.dstEndTimeOfChange = request.device.dstEndTimeOfChange
            // All three NTP slots are copied, a null slot included, so clearing ntpServer3 in the
            // config clears it in the output as well.
            retVal.ntpServer1 = request.device.ntpServer1
            retVal.ntpServer2 = request.device.ntpServer2
            retVal.ntpServer3 = request.device.ntpServer3
            retVal.displayConfigTimeFormat = request.device.displayConfigTimeFormat
            retVal.primaryHostname = request.device.primaryHostname
            retVal.secondaryHostname = request.device.secondaryHostname
            retVal.s3BucketHostname = request.device.s3BucketHostname
            retVal.oneVueUrl = request.device.oneVueUrl
            retVal.firmwareUrl = request.device.firmwareUrl
            retVal.bellScheduleUrl = request.device.bellScheduleUrl
            retVal.configurationUrl = request.device.configurationUrl
            retVal.preset1ContactPosition = request.device.preset1ContactPosition
            retVal.preset2ContactPosition = request.device.preset2ContactPosition
            retVal.preset3ContactPosition = request.device.preset3ContactPosition
            retVal.preset4ContactPosition = request.device.preset4ContactPosition
            retVal.preset5ContactPosition = request.device.preset5ContactPosition
            retVal.displayConfigTimeColor = request.device.displayConfigTimeColor
            retVal.displayConfigDateColor = request.device.displayConfigDateColor
            retVal.displayConfigTimerColor = request.device.displayConfigTimerColor
            retVal.transmitterDutyCycle = request.device.transmitterDutyCycle
            retVal.transmitterPwmPeriod = request.device.transmitterPwmPeriod
            retVal.vswrThreshold = request.device.vswrThreshold
            retVal.vswrCalibrationCycles = request.device.vswrCalibrationCycles
            retVal.vswrMaximum = request.device.vswrMaximum
            retVal.vswrMinimum = request.device.vswrMinimum
            retVal.scratchpad1 = request.device.scratchpad1
            retVal.scratchpad2 = request.device.scratchpad2
            retVal.scratchpad3 = request.device.scratchpad3
            retVal.configInterval = request.device.configInterval

            // the time source is not sent for TX400 models
            if (!request.device.modelType.equals("TX400", ignoreCase = true)) {
                // The TX400 test ignores case, so a modelType of "tx400" also leaves timeSource at
                // its XRDeviceRequestJson default, while a null modelType matches nothing and lets
                // timeSource through; for example, modelType "TX400" with a timeSource set
                // produces output without that timeSource, while any other model string copies it.
                retVal.timeSource = request.device.timeSource
            }
        }

        // Nothing checks that messageType and device agree, so a "set" with a config and a
        // "getResponse" without one are both returned exactly as given.
        return retVal
    }
}
