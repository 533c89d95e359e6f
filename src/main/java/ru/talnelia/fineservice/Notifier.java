/*
 * Posts system notifications for fines, payment reminders, auto-pay errors and payment history.
 * Each public notify method first checks the new-event preference and builds an Intent for the
 * screen to open. It then calls showNotification, either directly with plain text or through
 * showFinesSummary, which fills a custom RemoteViews layout from a NotificationInfo.
 * showNotification ensures the channel exists, sets icons, text and the tap intent, adds
 * vibration, sound and lights from Preferences, and posts under the given id, so a repeated id
 * replaces the earlier notification. The singleton holds no state and only gives access to
 * showFinesSummary.
 */
package ru.talnelia.fineservice;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import ru.gibddrus.R;
import ru.talnelia.api.model.FineItem;
import ru.talnelia.device.BuildFlags;
import ru.talnelia.text.TextFormat;
import ru.talnelia.validation.FieldValidator;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.db.table.PayObject;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.ui.fine.view.FineDetailActivity;
import ru.talnelia.ui.fine.view.FinesListActivity;
import ru.talnelia.ui.history.HistoryActivity;
import ru.talnelia.ui.pay.PayActivity;

public class Notifier {

    /**
     * volatile lets the double-checked lazy creation in getInstance publish a fully constructed
     * object to other threads.
     */
    private static volatile Notifier instance;

    /**
     * Plain holder for one summary notification: notifyFines gets it from its caller, and
     * notifyAutoPayError builds it itself. The counts are shown only when isError is false, and
     * errorText only when it is true.
     */
    public static class NotificationInfo {
        /**
         * GarageHelper reads this map to choose the car or driver layout, and its values are read
         * under the keys "num", "reg" and "vu". notifyFines puts it into the intent cast to
         * Serializable, so the map must implement Serializable.
         */
        public Map<String, Object> vehicleData;
        public boolean isError;
        public String errorText;
        public int newFinesCount;
        public int payedFinesCount;
        public int totalFinesCount;
        /**
         * Serves both as the notify id and as the PendingIntent request code.
         */
        public int notificationId;
    }

    private Notifier() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static Notifier getInstance() {
        if (instance == null) {
            synchronized (Notifier.class) {
                if (instance == null) {
                    instance = new Notifier();
                }
            }
        }
        return instance;
    }

    /**
     * contentTitle and contentText feed both the collapsed view and the expanded BigTextStyle. A
     * non-null views replaces the standard collapsed layout, and notifyDayReminder and
     * notifyPaymentHistory pass null to get the plain layout.
     */
    private static void showNotification(Context context, Intent intent, RemoteViews views, String ticker, String contentTitle, String contentText, int notificationId) {
        final String CHANNEL_ID = "my_channel_01";
        // Channels exist only from API 26. There the channel, not the builder, governs sound,
        // vibration and lights, so both are configured from the same preferences.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannel(context, CHANNEL_ID);
        }

        final NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
        bigStyle.setBigContentTitle(contentTitle);
        bigStyle.bigText(contentText);

        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
        builder.setSmallIcon(R.drawable.ic_notification_small);
        builder.setAutoCancel(true);
        builder.setTicker(ticker);
        builder.setContentTitle(contentTitle);
        builder.setContentText(contentText);
        if (views != null) {
            builder.setContent(views);
        }
        // Because the request code is the notification id, different notifications keep separate
        // PendingIntents. FLAG_CANCEL_CURRENT drops an earlier one with the same code, so the
        // extras from the latest call are the ones delivered.
        builder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        builder.setWhen(System.currentTimeMillis());
        builder.setStyle(bigStyle);
        // false means not silent, so vibration and sound are added when the preferences allow
        // them. These builder settings are what take effect below API 26.
        applyDefaults(builder, false);
        final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already shown replaces that notification instead of adding
        // another.
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Builds the single high-importance channel from the current preferences: green light, sound
     * from the ringtone URI with default audio attributes, and the wait-0, buzz-200, pause-100,
     * buzz-400 ms pattern, each added only when its preference is on.
     */
    @TargetApi(26)
    private static void createChannel(Context context, String channelId) {
        final String channel_name = "channel_name";
        String channel_description = "channel_description";
        final NotificationChannel mChannel = new NotificationChannel(channelId, channel_name, NotificationManager.IMPORTANCE_HIGH);
        mChannel.setDescription(channel_description);
        if (Preferences.isNotificationsLight()) {
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
        }
        if (!TextUtils.isEmpty(Preferences.getRingtone())) {
            mChannel.setSound(Uri.parse(Preferences.getRingtone()), new AudioAttributes.Builder().build());
        }
        if (Preferences.isNotificationsVibrate()) {
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{0, 200, 100, 400});
        }
        final NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.createNotificationChannel(mChannel);
    }

    /**
     * Returns quietly on null info. A fresh RemoteViews is made for each call, so any view not
     * touched here keeps the visibility its layout resource declares. For example, a nonzero
     * newFinesCount only sets the count text and leaves the row as the layout defines it.
     */
    private void showFinesSummary(Context context, String ticker, String contentTitle, Intent intent, NotificationInfo notificationInfo) {
        if (notificationInfo == null) {
            return;
        }
        final RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_full);

        // Either the car number plate or the driver license header is shown
        final boolean isCar = GarageHelper.isCarMap(notificationInfo.vehicleData);
        GarageHelper.isDriverMap(notificationInfo.vehicleData);
        if (isCar) {
            views.setViewVisibility(R.id.driver_license_frame, View.GONE);
            views.setTextViewText(R.id.tv_number, FieldValidator.toCyrillicLowerCase((String) notificationInfo.vehicleData.get("num")));
            views.setTextViewText(R.id.tv_region, (String) notificationInfo.vehicleData.get("reg"));
        } else {
            views.setViewVisibility(R.id.car_number_frame, View.GONE);
            String driverLicenseStr = FieldValidator.toCyrillicUpperCase((String) notificationInfo.vehicleData.get("vu"));
            views.setTextViewText(R.id.driver_license, driverLicenseStr);
            // In the taxes build, the paid-fines row carries the payer's short name from stored
            // payer info instead of a count. With no stored info or an empty name, the row is
            // hidden.
            if (BuildFlags.isTaxesBuild()) {
                final Map<String, String> payerInfo = Preferences.getPayerInfo(driverLicenseStr);
                String payerName = payerInfo != null ? TextFormat.formatShortName(payerInfo.get("lastName"), payerInfo.get("firstName"), payerInfo.get("middleName")) : null;
                if (TextUtils.isEmpty(payerName)) {
                    views.setViewVisibility(R.id.ll_payed_fines_content, View.GONE);
                } else {
                    views.setViewVisibility(R.id.ll_payed_fines_content, View.VISIBLE);
                    views.setTextViewText(R.id.tv_payed_fines_caption, payerName);
                }
            }
        }
        // The error block and the totals block are exclusive: one is shown and the other hidden.
        if (notificationInfo.isError) {
            views.setViewVisibility(R.id.ll_all_fines_content, View.GONE);
            views.setViewVisibility(R.id.ll_error_content, View.VISIBLE);
            views.setTextViewText(R.id.tv_error_content_text, notificationInfo.errorText);
        } else {
            views.setViewVisibility(R.id.ll_all_fines_content, View.VISIBLE);
            views.setViewVisibility(R.id.ll_error_content, View.GONE);
            if (notificationInfo.newFinesCount == 0) {
                views.setViewVisibility(R.id.ll_new_fines_content, View.GONE);
            } else {
                views.setTextViewText(R.id.tv_count_new_fines, String.valueOf(notificationInfo.newFinesCount));
            }
            // Only outside the taxes build does this row show the paid count, and a count of zero
            // hides it.
            if (!BuildFlags.isTaxesBuild()) {
                if (notificationInfo.payedFinesCount == 0) {
                    views.setViewVisibility(R.id.ll_payed_fines_content, View.GONE);
                } else {
                    views.setTextViewText(R.id.tv_count_payed_fines, String.valueOf(notificationInfo.payedFinesCount));
                }
            }
            views.setTextViewText(R.id.tv_count_total_fines, String.valueOf(notificationInfo.totalFinesCount));
        }

        showNotification(context, intent, views, ticker, contentTitle, ticker, notificationInfo.notificationId);
    }

    /**
     * notificationInfo must not be null, because its vehicleData is read here before
     * showFinesSummary's own null check. The intent opens the fines list carrying the vehicle map
     * and a true flag.
     */
    public static void notifyFines(Context context, String contentTitle, String ticker, NotificationInfo notificationInfo) {
        if (Preferences.isNotificationsNewEvent()) {
            final Intent intent = new Intent(context, FinesListActivity.class);
            intent.putExtra("extra_m", (Serializable) notificationInfo.vehicleData);
            intent.putExtra("extra_c", true);
            getInstance().showFinesSummary(context, ticker, contentTitle, intent, notificationInfo);
        }
    }

    /**
     * Tapping opens the pay screen for this single fine. The id is the bill id's hash, so a later
     * reminder for the same bill replaces the earlier one, as does a payment-history notification
     * with the same bill id. A null bill id throws.
     */
    public static void notifyDayReminder(Context context, GarageObject go, FineItem fi, int daysLeft) {
        if (Preferences.isNotificationsNewEvent()) {
            final Intent intent = new Intent(context, PayActivity.class);
            intent.putExtra("extra_go", go);
            final ArrayList<FineItem> fineItems = new ArrayList<>();
            fineItems.add(fi);
            intent.putParcelableArrayListExtra("extra_l", fineItems);

            final String sumStr = fi.getSum();
            final String billNumber = fi.getBillId();
            // pluralForm picks one of the three day-word resources according to daysLeft, and that
            // word goes into both the ticker and the text.
            final String dayStr = context.getString(TextFormat.pluralForm(daysLeft, R.string.formatter_day1, R.string.formatter_day2, R.string.formatter_day0));
            final String ticker = String.format(context.getString(R.string.day_n_title), daysLeft, dayStr);
            final String text = String.format(context.getString(R.string.day_n_context), daysLeft, dayStr, billNumber, sumStr);
            showNotification(context, intent, null, ticker, ticker, text, billNumber.hashCode());
        }
    }

    public static void notifyAutoPayError(Context context, GarageObject go, FineItem fi, String uri) {
        if (Preferences.isNotificationsNewEvent()) {
            final Intent intent = new Intent(context, FineDetailActivity.class);
            intent.putExtra("extra_fi", fi);
            intent.putExtra("extra_go", go);
            intent.putExtra("extra_uri", uri);

            final String sum = fi.getSum();
            final String date = fi.getFineDate();
            // The message shows the sum when it parses above zero and the fine date otherwise; for
            // example, sum "500" shows "500", while sum "0" shows the date.
            final boolean hasSum = TextFormat.parseDoubleOrZero(sum) > 0;
            String ticker;
            if (hasSum) {
                ticker = sum;
            } else {
                ticker = date;
            }
            final NotificationInfo notificationInfo = new NotificationInfo();
            notificationInfo.isError = true;
            notificationInfo.errorText = String.format(context.getString(R.string.error_auto_pay), TextFormat.truncateStart(fi.getBillId(), 4), ticker);
            // A copy of the vehicle's full map, so that showFinesSummary can choose the car or
            // driver layout.
            notificationInfo.vehicleData = new LinkedHashMap<>();
            notificationInfo.vehicleData.putAll(GarageHelper.toFullMap(go));
            // Int addition wraps on overflow, so any three hashes give a usable id. The same fine,
            // vehicle and uri always give the same id. A null uri throws.
            notificationInfo.notificationId = fi.hashCode() + go.hashCode() + uri.hashCode();
            // The error caption serves as both ticker and title, and the error branch of
            // showFinesSummary hides the counts.
            getInstance().showFinesSummary(context, context.getString(R.string.error_auto_pay_caption), context.getString(R.string.error_auto_pay_caption), intent, notificationInfo);
        }
    }

    /**
     * Opens the history screen with no extras, and the text carries the bill id and sum. The id is
     * the bill id's hash, which it shares with notifyDayReminder for the same bill.
     */
    public static void notifyPaymentHistory(Context context, PayObject po) {
        if (Preferences.isNotificationsNewEvent()) {
            final Intent intent = new Intent(context, HistoryActivity.class);

            final String sum = po.getSum();
            final String billNumber = po.getBillId();
            final String contentTitle = context.getString(R.string.has_new_info_about_fines_ticker);
            final String contentText = String.format(context.getString(R.string.autopay_info_message), billNumber, sum);
            showNotification(context, intent, null, contentTitle, contentTitle, contentText, billNumber.hashCode());
        }
    }

    /**
     * Lights are applied even when silent, since silent skips only vibration and sound. A null or
     * empty ringtone leaves the builder's sound unset.
     */
    private static void applyDefaults(NotificationCompat.Builder builder, boolean silent) {
        if (!silent) {
            if (Preferences.isNotificationsVibrate()) {
                builder.setVibrate(new long[]{0, 200, 100, 400});
            }
            final String ringtone = Preferences.getRingtone();
            if (!TextUtils.isEmpty(ringtone)) {
                builder.setSound(Uri.parse(ringtone));
            }
        }
        if (Preferences.isNotificationsLight()) {
            final int color = Color.GREEN;
            final int onMs = 1000;
            final int offMs = 1000;
            builder.setLights(color, onMs, offMs);
        }
    }
}
