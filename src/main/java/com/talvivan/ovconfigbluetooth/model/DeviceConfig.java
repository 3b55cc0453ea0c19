package com.talvivan.ovconfigbluetooth.model;

import com.squareup.moshi.Json;
import com.squareup.moshi.JsonClass;

@JsonClass(generateAdapter = true)
public class DeviceConfig {
    private final String modelType;
    private final String macAddress;


    /**
     * These keys are camelCase, modelType and macAddress, unlike the snake_case keys of the other
     * models.
     */
    public DeviceConfig(@Json(name = "modelType") String model, @Json(name = "macAddress") String macAddress) {
        this.modelType = model;
        this.macAddress = macAddress;
    }


    public String getMacAddress() {
        return macAddress;
    }


    public String getModelType() {
        return modelType;
    }
}
