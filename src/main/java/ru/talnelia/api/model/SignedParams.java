package ru.talnelia.api.model;

import ru.talnelia.prefs.Preferences;
import ru.talnelia.device.DeviceInfo;

public class SignedParams {
    private final String nonce;
    private final String signature;
    private final String token;
    private final String deviceId;

    public SignedParams(String token, String deviceIdInner) {
        this.token = token;
        this.deviceId = deviceIdInner;

        nonce = Preferences.getDeviceId();

        // request signature: md5 over device type, token, stored device id, passed value and salt
        signature = DeviceInfo.md5(String.format("%s%s%s%s%s", getDeviceType(), this.token, nonce, this.deviceId, "YOUR_SIGNATURE_SALT"));
    }

    public String getNonce() {
        return nonce;
    }

    public String getDeviceType() {
        return "0";
    }

    public String getSignature() {
        return signature;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }
}
