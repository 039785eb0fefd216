package com.symerex.client.mediaengine.policy;

/**
 * The network a media policy constraint applies to. mIdentifier is the name a policy uses for it
 * (matched ignoring case); DEFAULT is the constraint used when no other one matches.
 */
public enum NetworkType {
    DEFAULT("Default"),
    CDMA("CDMA"),
    WIFI("WIFI"),
    WIMAX("WIMAX"),
    LTE("LTE"),
    GSM("GSM"),
    ETH("ETH");

    public final String mIdentifier;

    NetworkType(String identifier) {
        mIdentifier = identifier;
    }
}
