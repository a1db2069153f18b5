package com.pelteno.insider.config;

/**
 * Kinds of network request, passed to InsiderUtils.sendRequest.
 */
public enum RequestType {
    START,
    STOP,
    GDPR_GET,
    GDPR_SET,
    GEOFENCE_GET,
    GEOFENCE_NOTIFY,
    TEST_DEVICE,
    PROOF,
    RECOMMENDATION,
    EXCEPTION,
    DEVICE_TOKEN
}
