/*
 * Immutable holder whose three values are fixed at construction and only read back. Nothing here
 * checks them, so a null token or device id passes through unchanged.
 */
package ru.talnelia.api.model;

/**
 * The FCM token, the previous token (may be null) and the device id sent to the promo API.
 */
public class AuthCredentials {
    private final String token;

    private final String oldToken;

    private final String deviceId;

    public AuthCredentials(String token, String oldToken, String deviceId) {
        this.token = token;
        this.oldToken = oldToken;
        this.deviceId = deviceId;
    }

    public String getToken() {
        return token;
    }

    public String getOldToken() {
        return oldToken;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
