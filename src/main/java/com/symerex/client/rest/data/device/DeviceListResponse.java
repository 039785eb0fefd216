package com.symerex.client.rest.data.device;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices registered to a profile, as answered by a GET of the device registration.
 */
public class DeviceListResponse {
    public List<Device> devices = new ArrayList<>();
}
