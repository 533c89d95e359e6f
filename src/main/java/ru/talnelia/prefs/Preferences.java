/*
 * Stores app settings and state as static key-value accessors over two SharedPreferences files.
 * init must run first: it opens the default preferences and a private file named "internal" and
 * caches the device id, and every other method dereferences those fields. Filters, notifications,
 * names, autopay, last search and payer info go to the default file; the FCM token, sent-to-server
 * flags, unsaved-changes flag and promo data go to the internal one. Payer info is one JSON string
 * holding an object per name, reparsed on each read and rewritten whole on each save.
 */
package ru.talnelia.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import ru.talnelia.api.model.PromoChanceItem;
import ru.talnelia.device.BuildFlags;
import ru.talnelia.device.DeviceInfo;

public class Preferences implements Store {
    /**
     * Both stay null until init runs; each setter applies its edit asynchronously through apply.
     */
    private static SharedPreferences defaultPrefs;
    private static SharedPreferences internalPrefs;

    /**
     * Cached by init, so getDeviceId returns null until init has run.
     */
    private static String deviceId;

    /**
     * Returns the field map saved under key by savePayerInfo, or null when no entry has that name.
     */
    public static Map<String, String> getPayerInfo(String key){
        Map<String, Map<String, String>> payerInfo = readPayerInfo("payer_info");
        if(payerInfo!=null){
            return payerInfo.get(key);
        }
        return null;
    }

    public static void setFilterIe(int value) {
        defaultPrefs.edit().putInt("filter_ie", value).apply();
    }

    /**
     * Calling init again replaces both references and rereads the device id from the new Context.
     */
    public static void init(Context c) {
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(c);
        internalPrefs = c.getSharedPreferences("internal", Context.MODE_PRIVATE);

        deviceId = DeviceInfo.getDeviceId(c);
    }

    /**
     * Serializes the nested map through JSONObject and stores the text under name, replacing the
     * previous value.
     */
    private static void writePayerInfo(String name, Map<String, Map<String, String>> map) {
        SharedPreferences.Editor edit = defaultPrefs.edit();
        String value = new JSONObject(map).toString();
        edit.remove(name).apply();
        edit.putString(name, value);
        edit.apply();
    }

    /**
     * A key absent from the map stores null, which SharedPreferences treats as removing it, so
     * getName then reads an empty string.
     */
    public static void saveName(Map<String, String> name) {
        defaultPrefs.edit()
                .putString("firstName", name.get("firstName"))
                .putString("middleName", name.get("middleName"))
                .putString("lastName", name.get("lastName"))
                .apply();
    }

    /**
     * Writes all five fields in one edit; because getPromoChance checks only the code, a null code
     * makes the whole item read back as null.
     */
    public static void savePromoChance(PromoChanceItem item) {
        internalPrefs.edit()
                .putString("x_promo_chance_code", item.getCode())
                .putString("x_promo_chance_chance", item.getChance())
                .putString("x_promo_chance_url", item.getUrl())
                .putString("x_promo_chance_active", item.getActive())
                .putString("x_promo_winner_code", item.getWinnerCode())
                .apply();
    }

    public static void setAutopaySuggestionDisabled(boolean disabled) {
        defaultPrefs.edit().putBoolean("autopay_suggestion_disabled", disabled).apply();
    }

    /**
     * Sets default values (just once)
     *
     * @return Returns TRUE if default values were set before this method call.
     */
    public static boolean ensureDefaults() {
        boolean set = defaultPrefs.getBoolean("default", false);
        // Until this has run, the notification getters report false from their read defaults,
        // while getRingtone already falls back to the same sound URI written here.
        if (!set) {
            SharedPreferences.Editor edit = defaultPrefs.edit();
            edit.putBoolean("notifications_new_event", true);
            edit.putBoolean("notifications_new_event_vibrate", true);
            edit.putBoolean("notifications_new_event_light", true);
            edit.putString("notifications_new_event_ringtone", "content://settings/system/notification_sound");
            // Set in the same edit as the values, so the flag and the defaults are applied
            // together.
            edit.putBoolean("default", true);
            edit.apply();
        }
        return set;
    }

    public static String getFcmToken() {
        // Empty string, not null, when no token has been saved.
        return internalPrefs.getString("fcm_token", "");
    }

    /**
     * Never returns null: a missing key parses the empty-object fallback into an empty map, and a
     * parse error is printed and leaves only the entries read before it.
     */
    private static Map<String, Map<String, String>> readPayerInfo(String name) {
        Map<String, Map<String, String>> result = new LinkedHashMap<>();
        try {
            JSONObject json = new JSONObject(defaultPrefs.getString(name, new JSONObject().toString()));
            Iterator<String> iter = json.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                // Each top-level value must be a JSON object; any other value throws and ends
                // parsing at that key.
                JSONObject value = json.getJSONObject(key);
                Map<String, String> fields = new LinkedHashMap<>();
                Iterator<String> fieldNames = value.keys();
                while (fieldNames.hasNext()) {
                    String fieldName = fieldNames.next();
                    String field = value.getString(fieldName);
                    // A JSON null read through getString comes back as the text of
                    // JSONObject.NULL, so this maps it, and also a stored string equal to that
                    // text, back to a Java null.
                    if (JSONObject.NULL.toString().equals(field)) {
                        field = null;
                    }
                    fields.put(fieldName, field);
                }
                result.put(key, fields);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    public static void setLastSearchCarId(int carId) {
        defaultPrefs.edit().putInt("last_search_car_id", carId).apply();
    }

    /**
     * Read-modify-write of the whole payer_info object: an entry for name is replaced or added and
     * the rest are written back unchanged; for example, stored {a:{...}} plus savePayerInfo("b",
     * m) gives {a:{...}, b:m}.
     */
    public static void savePayerInfo(String name, Map<String, String> payerInfo) {
        Map<String, Map<String, String>> map = readPayerInfo("payer_info");
        map.put(name, payerInfo);
        writePayerInfo("payer_info", map);
    }

    public static void setAutopayEnabled(boolean enabled) {
        defaultPrefs.edit().putBoolean("autopay_enabled", enabled).apply();
    }

    public static int getFilterIe() {
        // Returns 0 when no value has been saved.
        return defaultPrefs.getInt("filter_ie", 0);
    }

    public static void setLastSearchDriverId(int driverId) {
        defaultPrefs.edit().putInt("last_search_driver_id", driverId).apply();
    }

    public static void setFcmToken(String fcmToken) {
        internalPrefs.edit().putString("fcm_token", fcmToken).apply();
    }

    public static void setFilterFe(boolean filterFe) {
        defaultPrefs.edit().putBoolean("filter_fe", filterFe).apply();
    }

    public static int getLastSearchCarId() {
        // Returns 0 when no id was saved, so a saved id of 0 reads the same as none.
        return defaultPrefs.getInt("last_search_car_id", 0);
    }

    public static void setLastSearchType(String type) {
        defaultPrefs.edit().putString("last_search_type", type).apply();
    }

    public static void setFilter(boolean filter) {
        defaultPrefs.edit().putBoolean("filter", filter).apply();
    }

    public static int getLastSearchDriverId() {
        // Same 0 fallback as the car id.
        return defaultPrefs.getInt("last_search_driver_id", 0);
    }

    public static void setRingtone(String name) {
        defaultPrefs.edit().putString("notifications_new_event_ringtone", name).apply();
    }

    public static void setUnsavedChanges(boolean unsaved) {
        internalPrefs.edit().putBoolean("unsaved_changes", unsaved).apply();
    }

    public static void setGarageSentToServer(boolean sent) {
        internalPrefs.edit().putBoolean("sent_garage_to_server", sent).apply();
    }

    public static String getLastSearchType() {
        // Empty string when no type has been saved.
        return defaultPrefs.getString("last_search_type", "");
    }

    public static void setPromoShown(String promoCode) {
        internalPrefs.edit().putString("x_promo_shown", promoCode).apply();
    }

    public static void setNotificationsNewEvent(boolean b) {
        defaultPrefs.edit().putBoolean("notifications_new_event", b).apply();
    }

    public static String getRingtone() {
        // The fallback equals the URI ensureDefaults writes, so the result is the same before and
        // after defaults are set.
        return defaultPrefs.getString("notifications_new_event_ringtone", "content://settings/system/notification_sound");
    }

    public static void setNotificationsLight(boolean b) {
        defaultPrefs.edit().putBoolean("notifications_new_event_light", b).apply();
    }

    public static Map<String, String> getName() {
        // Always holds all three keys in first, middle, last order, each an empty string when
        // unsaved.
        Map<String, String> name = new LinkedHashMap<>();
        name.put("firstName", defaultPrefs.getString("firstName", ""));
        name.put("middleName", defaultPrefs.getString("middleName", ""));
        name.put("lastName", defaultPrefs.getString("lastName", ""));
        return name;
    }

    public static void setNotificationsVibrate(boolean b) {
        defaultPrefs.edit().putBoolean("notifications_new_event_vibrate", b).apply();
    }

    public static void setPromoChanceShown(boolean shown) {
        internalPrefs.edit().putBoolean("x_promo_chance_shown", shown).apply();
    }

    public static boolean isPromoChanceShown() {
        return internalPrefs.getBoolean("x_promo_chance_shown", false);
    }

    /**
     * Returns null unless a code was saved; the other fields read back as empty strings if absent.
     */
    public static PromoChanceItem getPromoChance() {
        if (internalPrefs.getString("x_promo_chance_code", null) != null) { // if item exists
            return new PromoChanceItem(
                    internalPrefs.getString("x_promo_chance_code", ""),
                    internalPrefs.getString("x_promo_chance_chance", ""),
                    internalPrefs.getString("x_promo_chance_url", ""),
                    internalPrefs.getString("x_promo_chance_active", ""),
                    internalPrefs.getString("x_promo_winner_code", "")
            );
        } else {
            return null;
        }
    }

    public static void setTokenSentToServer(boolean tokenSent) {
        internalPrefs.edit().putBoolean("sent_token_to_server", tokenSent).apply();
    }

    public static String getPromoShown() {
        // Unlike the other single-string getters here, the fallback is null when no promo code was
        // recorded.
        return internalPrefs.getString("x_promo_shown", null);
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static boolean isAutopaySuggestionDisabled() {
        // An unset value follows BuildFlags rather than a fixed false.
        return defaultPrefs.getBoolean("autopay_suggestion_disabled", BuildFlags.isAutopaySuggestionDisabledByDefault());
    }

    public static boolean isAutopayEnabled() {
        return defaultPrefs.getBoolean("autopay_enabled", false);
    }

    public static boolean isFilterFe() {
        return defaultPrefs.getBoolean("filter_fe", false);
    }

    public static boolean isFilter() {
        return defaultPrefs.getBoolean("filter", false);
    }

    public static boolean isNotificationsNewEvent() {
        // False until ensureDefaults or the setter writes the key, even though ensureDefaults
        // writes true; light and vibrate below behave the same.
        return defaultPrefs.getBoolean("notifications_new_event", false);
    }

    public static boolean isNotificationsLight() {
        return defaultPrefs.getBoolean("notifications_new_event_light", false);
    }

    public static boolean isNotificationsVibrate() {
        return defaultPrefs.getBoolean("notifications_new_event_vibrate", false);
    }

    public static boolean isGarageSentToServer() {
        // False until the matching setter records a send; the token flag below works the same way.
        return internalPrefs.getBoolean("sent_garage_to_server", false);
    }

    public static boolean isTokenSentToServer() {
        return internalPrefs.getBoolean("sent_token_to_server", false);
    }
}
