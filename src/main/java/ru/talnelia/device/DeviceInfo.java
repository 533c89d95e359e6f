/*
 * Builds identifiers describing the app build and the device. The version tag joins a fixed
 * version string, a one-letter kind chosen from build flags and a fixed suffix. The device id
 * hashes the IMEI, Android ID and Wi-Fi MAC address together with MD5; the IMEI and MAC lookups
 * fall back to empty strings when they fail.
 */
package ru.talnelia.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.Formatter;
import java.util.Locale;

public class DeviceInfo {

    public static String getSuffix() {
        return "r";
    }

    @SuppressLint("HardwareIds")
    private static String getAndroidId(Context context) {

        // Asks the System table with the ANDROID_ID key first and falls back to the Secure table
        // only when that gives null or empty; the result can still be null.
        String androidId = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if (TextUtils.isEmpty(androidId)) {
            androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        return androidId;
    }

    /**
     * Returns the lowercase hex digest, 32 characters for the 16 digest bytes, or null if hashing
     * or UTF-8 encoding throws, including on null input.
     */
    public static String md5(final String input) {

        MessageDigest digest;
        byte[] bytes;
        try {
            Formatter fmt = new Formatter();
            digest = MessageDigest.getInstance("MD5");
            bytes = digest.digest(input.getBytes("UTF-8"));

            for (byte thisByte : bytes) {
                // For a byte, %02x prints its unsigned form, so -1 becomes ff rather than a
                // sign-extended value.
                fmt.format(Locale.ROOT, "%02x", thisByte);
            }

            return fmt.toString().toLowerCase(Locale.ROOT);

        } catch (Exception e) {
        }

        return null;

    }

    public static String getDeviceKind() {
        // The checks run in this order and the first true flag wins; with no flag set the kind is
        // g.
        if (BuildFlags.isKindO()) {
            return "o";
        }

        if (BuildFlags.isKindB()) {
            return "b";
        }

        if (BuildFlags.isKindN()) {
            return "n";
        }

        return "g";
    }

    @SuppressLint("HardwareIds")
    private static String getImei(Context context) {

        String imei = null;

        try {
            // Any failure, such as a missing service or a refused permission, is swallowed and
            // ends in an empty string.
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
        }

        if (imei != null) {
            return imei;
        }

        return "";
    }

    public static String getVersion() {
        return "1.51";
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static String getMacAddress(Context context) {

        String macAddress = null;

        try {
            WifiManager wifiMan = (WifiManager) context.getApplicationContext().
                    getSystemService(Context.WIFI_SERVICE);

            macAddress = wifiMan.getConnectionInfo().getMacAddress();

        } catch (Exception e) {
        }

        if (macAddress != null) {
            return macAddress;
        }

        return "";
    }

    public static String getVersionTag() {
        // Concatenates version, kind and suffix, so with the o flag set the tag is the version
        // followed by o and then r.
        return getVersion() + getDeviceKind() + getSuffix();
    }

    // MD5 of IMEI, Android ID and MAC address
    public static String getDeviceId(Context context) {

        String imei = getImei(context);
        String androidId = getAndroidId(context);
        String macAddress = getMacAddress(context);

        return md5(imei + androidId + macAddress);
    }

    public static boolean isKitKatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
