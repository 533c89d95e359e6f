// Stand-in for the unserved Google Pay library (com.google.android.gms:play-services-wallet),
// for builds and tests here. Only the members the app calls are present.
package com.google.android.gms.wallet;

public final class PaymentDataRequest {
    private final String json;

    private PaymentDataRequest(String json) {
        this.json = json;
    }

    public static PaymentDataRequest fromJson(String json) {
        return new PaymentDataRequest(json);
    }
}
