/*
 * Bundles a token, a promo code, the stored device id and a signature computed once in the
 * constructor. PromoAcceptParser sends all of these, together with the device type, as request
 * parameters.
 */
package ru.talnelia.api.model;

import ru.talnelia.prefs.Preferences;
import ru.talnelia.device.DeviceInfo;

public class SignedParams {
    private final String deviceId;
    private final String signature;
    private final String token;
    private final String promoCode;

    public SignedParams(String token, String promoCode) {
        this.token = token;
        this.promoCode = promoCode;

        // Read once from Preferences here, so a device id changed later is not reflected in this
        // object or its signature.
        deviceId = Preferences.getDeviceId();

        // request signature: md5 over device type, token, stored device id, promo code and salt
        signature = DeviceInfo.md5(String.format("%s%s%s%s%s", getDeviceType(), this.token, deviceId, this.promoCode, "YOUR_SIGNATURE_SALT"));
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Constant "0", the same value fed into the signature and sent by PromoParser as deviceType.
     */
    public String getDeviceType() {
        return "0";
    }

    public String getSignature() {
        return signature;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public String getToken() {
        return token;
    }
}
