/*
 * Describes a device model for JSON binding: codes, a description, capability flags for Ethernet,
 * Wi-Fi, transmitting and receiving, and a list of channels. The data nests three levels. Each
 * DeviceModel holds ModelChannel entries, each channel carries a sensor type id and a list of
 * ChannelUnits, and each units entry pairs a sensor type unit id with a precision. No constructor
 * sets anything, so all fields start at Java defaults of 0, false or null.
 */
package com.talvivan.ovconfigbluetooth.model;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

import java.util.List;

@JsonClass(generateAdapter = true)
public final class DeviceModel {
    private long id;
    private String code;
    private String sensorCode;
    private String description;
    /**
     * The boolean flags default to false, so a missing key reads as no Ethernet, no Wi-Fi, not a
     * transmitter and not a receiver.
     */
    private boolean hasEthernet;
    private boolean hasWifi;
    private boolean transmitter;
    private boolean receiver;
    /**
     * May be null when unset, and so may each channel's units list, so code that walks channels
     * and their units must check both list levels.
     */
    private List<ModelChannel> modelChannels;

    public final String getCode() {
        return code;
    }

    public final String getDescription() {
        return description;
    }

    public final boolean getHasEthernet() {
        return hasEthernet;
    }

    public final boolean getHasWifi() {
        return hasWifi;
    }

    public final long getId() {
        return id;
    }

    public final List<ModelChannel> getModelChannels() {
        return modelChannels;
    }

    public final String getSensorCode() {
        return sensorCode;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final void setHasEthernet(boolean hasEthernet) {
        this.hasEthernet = hasEthernet;
    }

    public final void setHasWifi(boolean hasWifi) {
        this.hasWifi = hasWifi;
    }

    public final boolean isTransmitter() {
        return transmitter;
    }

    public final void setTransmitter(boolean transmitter) {
        this.transmitter = transmitter;
    }

    public final boolean isReceiver() {
        return receiver;
    }

    public final void setReceiver(boolean receiver) {
        this.receiver = receiver;
    }

    public final void setId(long id) {
        this.id = id;
    }

    public final void setModelChannels(List<ModelChannel> modelChannels) {
        this.modelChannels = modelChannels;
    }

    public final void setSensorCode(String sensorCode) {
        this.sensorCode = sensorCode;
    }

    @Json(name = "code")
    public static void getCode$annotations() {
    }

    @Json(name = "description")
    public static void getDescription$annotations() {
    }

    @Json(name = "has_ethernet")
    public static void getHasEthernet$annotations() {
    }

    @Json(name = "has_wifi")
    public static void getHasWifi$annotations() {
    }

    @Json(name = "id")
    public static void getId$annotations() {
    }

    @Json(name = "model_channels")
    public static void getModelChannels$annotations() {
    }

    @Json(name = "sensor_code")
    public static void getSensorCode$annotations() {
    }

    /**
     * One channel of a model: its own id, a sensor type id and the list of unit entries it
     * carries.
     */
    @JsonClass(generateAdapter = true)
    public static final class ModelChannel {
        private long id;
        private long sensorTypeId;
        private List<ChannelUnits> channelUnits;

        public final List<ChannelUnits> getChannelUnits() {
            return channelUnits;
        }

        public final long getId() {
            return id;
        }

        public final long getSensorTypeId() {
            return sensorTypeId;
        }

        public final void setChannelUnits(List<ChannelUnits> channelUnits) {
            this.channelUnits = channelUnits;
        }

        public final void setId(long id) {
            this.id = id;
        }

        public final void setSensorTypeId(long sensorTypeId) {
            this.sensorTypeId = sensorTypeId;
        }

        @Json(name = "model_channel_units")
        public static void getChannelUnits$annotations() {
        }

        @Json(name = "id")
        public static void getId$annotations() {
        }

        @Json(name = "sensor_type_id")
        public static void getSensorTypeId$annotations() {
        }
    }

    @JsonClass(generateAdapter = true)
    public static final class ChannelUnits {
        private long sensorTypeUnitId;
        /**
         * Precision is a long with no range check here, and it is 0 both when the value is zero
         * and when it is absent.
         */
        private long precision;

        public final long getPrecision() {
            return precision;
        }

        public final long getSensorTypeUnitId() {
            return sensorTypeUnitId;
        }

        public final void setPrecision(long precision) {
            this.precision = precision;
        }

        public final void setSensorTypeUnitId(long sensorTypeUnitId) {
            this.sensorTypeUnitId = sensorTypeUnitId;
        }

        @Json(name = "precision")
        public static void getPrecision$annotations() {
        }

        /**
         * Binds the sensor_type_unit_id key to the unit id field.
         */
        @Json(name = "sensor_type_unit_id")
        public static void getSensorTypeUnitId$annotations() {
        }
    }
}
