package com.symerex.client.connect.core.abtesting.clientconfig;

/**
 * Experiments the client itself knows by UUID. None is defined in this build, so every experiment
 * comes from the A/B config alone.
 */
public enum ClientExperiment {
    ;

    public final String mUUID;

    ClientExperiment(String uuid) {
        this.mUUID = uuid;
    }
}
