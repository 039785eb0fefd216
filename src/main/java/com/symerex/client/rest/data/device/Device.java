package com.symerex.client.rest.data.device;

/**
 * A device registered to a profile: the body of the devices.json registration. Deregistration
 * picks the device by native_device_id.
 */
public class Device {

    public String native_device_id;

    public String device_model;

    public String device_type;

    public Device(String native_device_id, String device_model, String device_type) {
        this.native_device_id = native_device_id;
        this.device_model = device_model;
        this.device_type = device_type;
    }
}
