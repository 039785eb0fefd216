/*
 * Stand-in for AlexaApiEndpoint of the Alexa Video Skill Kit client library
 * (com.amazon.alexa.vsk.clientlib), whose other classes are in the app's tree; this one is not, and
 * no package registry serves the library. Only what this app calls, written from its call sites.
 */
package com.amazon.alexa.vsk.clientlib;

/**
 * An Alexa event gateway; events are posted to baseUrl + "/v3/events".
 */
public class AlexaApiEndpoint {
    public final String baseUrl;

    public AlexaApiEndpoint(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String toString() {
        return baseUrl;
    }
}
