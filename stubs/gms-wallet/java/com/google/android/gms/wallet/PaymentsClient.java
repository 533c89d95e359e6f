// Stand-in for the unserved Google Pay library (com.google.android.gms:play-services-wallet),
// for builds and tests here. Only the members the app calls are present.
package com.google.android.gms.wallet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Answers "not ready to pay" and never pays: loadPaymentData ends cancelled. Only a test's own
 * call may set readyForTest; nothing in the app sets it.
 */
public class PaymentsClient {
    public static boolean readyForTest = false;

    PaymentsClient() {
    }

    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        return Tasks.forResult(readyForTest);
    }

    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        return Tasks.forCanceled();
    }
}
