// Stand-in for the unserved Google Pay library (com.google.android.gms:play-services-wallet),
// for builds and tests here. Only the members the app calls are present.
package com.google.android.gms.wallet;

import android.content.Intent;

/**
 * The payment data JSON that the Google Pay sheet hands back in its result intent.
 */
public final class PaymentData {
    static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData getFromIntent(Intent data) {
        String json = data == null ? null : data.getStringExtra(EXTRA_PAYMENT_DATA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}
