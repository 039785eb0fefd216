package com.symerex.client.connect.core.util;

/**
 * Outcome of a data request as posted to a view model's LiveData. Callers switch on the
 * ordinal: 0 loaded, 1 no network, 2 failed.
 */
public enum DataRequestStatus {
    SUCCESS,
    NETWORK_ERROR,
    DATA_ERROR
}
