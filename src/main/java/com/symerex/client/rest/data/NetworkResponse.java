package com.symerex.client.rest.data;

import java.util.List;

/**
 * Networks answered for a list of network ids.
 */
public class NetworkResponse {
    public List<NetworkData> networks;
}
