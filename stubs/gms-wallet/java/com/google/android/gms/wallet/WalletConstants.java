// Stand-in for the unserved Google Pay library (com.google.android.gms:play-services-wallet),
// for builds and tests here. Only the members the app calls are present.
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_TEST = 3;

    private WalletConstants() {
    }
}
