/*
 * Stand-in for AlexaClientAuthMockLWAService of the Alexa Video Skill Kit client library
 * (com.amazon.alexa.vsk.clientlib), whose other classes are in the app's tree; this one is not, and
 * no package registry serves the library. Only what this app calls, written from its call sites:
 * the auth manager holds an instance and logs its sign-in calls under its TAG.
 */
package com.amazon.alexa.vsk.clientlib;

public class AlexaClientAuthMockLWAService {
    public static final String TAG = "AlexaClientAuthMockLWAService";

    public AlexaClientAuthMockLWAService() {
    }
}
