/*
 * Turns push payloads, given as string maps, into notifications, stored payments or queued promo
 * work. handlePush reads pushType and maps the codes "0", "1", "2", "3" and "5" to handlers for
 * fine summaries, reminders, payments, auto-pay errors and promos. The handlers build
 * GarageObject, FineItem or PayObject values from payload keys and pass them to Notifier, and
 * payments are also saved through the PayHistoryHelper passed to the constructor. A static field
 * records the one instance, and the constructor throws if a second instance is created.
 */
package ru.talnelia.fineservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;

import java.util.Map;

import ru.gibddrus.R;
import ru.talnelia.api.model.FineItem;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.data.PayHistoryHelper;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.db.table.PayObject;
import ru.talnelia.prefs.Preferences;
import ru.talnelia.service.PromoService;
import ru.talnelia.device.BuildFlags;
import ru.talnelia.text.TextFormat;

public class FcmHelper {
    /**
     * Written only by the constructor and read only there, so that a second construction in the
     * same process throws.
     */
    @Deprecated
    private static volatile FcmHelper instance;

    private PayHistoryHelper repository;

    public FcmHelper(PayHistoryHelper repository) {
        if (instance != null) {
            throw new RuntimeException("FcmHelper is not allowed being instantiated twice and more. As singleton only.");
        }

        this.repository = repository;
        instance = this;
    }

    /**
     * A key missing from the payload becomes null here, because Map.get returns null. In INN mode,
     * the type and the driver document are also set from the "inn" key.
     */
    private static GarageObject buildGarage(Map<String, String> map) {
        GarageObject garage = new GarageObject();
        GarageHelper.setDocument(garage, map.get("docType"), map.get("docNumber"));
        if (BuildFlags.isInnMode()) {
            garage.setType("inn");
            garage.setDriverDocument(map.get("inn"));
        }
        garage.setCarNumber(map.get("carNumber"));
        garage.setCarRegion(map.get("carRegion"));
        return garage;
    }

    /**
     * Field names differ from the payload keys: billNumber goes to billId and billDate to
     * fineDate.
     */
    private static FineItem buildFine(Map<String, String> map) {
        FineItem fine = new FineItem();
        fine.setBillId(map.get("billNumber"));
        fine.setFineDate(map.get("billDate"));
        fine.setDiscountSum(map.get("discountSum"));
        // hasDiscount is 1 exactly when discountSum is non-empty. FineUtils uses hasDiscount > 0 to
        // prefer the discount sum.
        fine.setHasDiscount(!TextUtils.isEmpty(fine.getDiscountSum()) ? 1 : 0);
        fine.setDiscountUntil(map.get("until"));
        fine.setSum(map.get("sum"));
        return fine;
    }

    /**
     * The PayObject is validated and saved before the payment notification is shown for it.
     */
    private void handlePayment(Context context, Map<String, String> map) {
        PayObject pay = buildPayObject(map)
                .validate();
        repository.savePay(pay, true);
        Notifier.notifyPaymentHistory(context, pay);
    }

    /**
     * Payment payloads name the bill and its date postNumber and postDate, while fine payloads use
     * billNumber and billDate.
     */
    private static PayObject buildPayObject(Map<String, String> map) {
        PayObject pay = new PayObject();
        pay.setBillId(map.get("postNumber"));
        pay.setFineDate(map.get("postDate"));
        pay.setSum(map.get("sum"));
        pay.setFirst(map.get("firstName"));
        pay.setLast(map.get("lastName"));
        pay.setMiddle(map.get("middleName"));
        pay.setId(map.get("id"));
        pay.setKey(map.get("key"));
        pay.setPayDate(map.get("payDate"));
        pay.setResultUrl(map.get("resultUrl"));
        pay.setInfoUrl(map.get("infoUrl"));
        return pay;
    }

    private void handleAutoPayError(Context context, Map<String, String> map) {
        // dataUrl is null when the payload lacks the key, and it is passed to Notifier unchanged.
        String url = map.get("dataUrl");
        Notifier.notifyAutoPayError(context, buildGarage(map), buildFine(map), url);
    }

    private void handleFinesSummary(Context context, Map<String, String> map) {
        // Notify Fines summary
        GarageObject garage = buildGarage(map);
        // In INN mode the total is read from countTotal, otherwise from finesCount. Each count
        // goes through parseIntOrZero.
        int totalFines   = TextFormat.parseIntOrZero(BuildFlags.isInnMode() ? map.get("countTotal") : map.get("finesCount"));
        int newFines     = TextFormat.parseIntOrZero(map.get("finesNew"));
        int payedFines   = TextFormat.parseIntOrZero(map.get("finesPayed"));
        // A notification is shown if, in INN mode, the total is positive, or in either mode if the
        // new or paid count is positive. For example, total 4 with new 0 and paid 0 notifies in
        // INN mode only.
        if ((BuildFlags.isInnMode() && totalFines > 0) || (newFines > 0 || payedFines > 0)) {
            final Notifier.NotificationInfo n = new Notifier.NotificationInfo();
            n.vehicleData = GarageHelper.toFullMap(garage);
            n.isError = false;
            n.newFinesCount = newFines;
            n.payedFinesCount = payedFines;
            n.totalFinesCount = totalFines;
            boolean isCar = GarageHelper.isCarMap(n.vehicleData);
            boolean isDriver = GarageHelper.isDriverMap(n.vehicleData);
            String tag;
            // The tag names the notification. For a car it is number plus region, so num A123BC
            // and reg 77 give A123BC77. For a driver it is the vu value. Otherwise it is the short
            // name from preferences, or vu when that name is empty.
            if (isCar) {
                tag = String.format("%s%s", String.valueOf(n.vehicleData.get("num")), n.vehicleData.get("reg"));
            } else if (isDriver) {
                tag = String.valueOf(n.vehicleData.get("vu"));
            } else {
                Map<String, String> nameInfo = Preferences.getName();
                tag = TextFormat.formatShortName(nameInfo.get("lastName"),
                        nameInfo.get("firstName"),
                        nameInfo.get("middleName"));
                if (TextUtils.isEmpty(tag)) tag = (String) n.vehicleData.get("vu");
            }
            // The id is the tag's hash, so summaries with the same tag share one notification id.
            n.notificationId = tag.hashCode();
            Notifier.notifyFines(context, context.getResources().getString(R.string.has_new_info_about_fines_ticker),
                    String.format(context.getResources().getString(R.string.has_new_info_about_fines_title), tag),
                    n);
        }
    }

    private void handleReminder(Context context, Map<String, String> map) {
        // Notify Reminder
        GarageObject garage = buildGarage(map);
        FineItem fine = buildFine(map);
        // A missing "days" key still reaches parseIntOrZero, as null.
        int days = TextFormat.parseIntOrZero(map.get("days"));
        Notifier.notifyDayReminder(context, garage, fine, days);
    }

    private void handlePromo(Context context, Map<String, String> map) {
        String key = map.get("approveKey");
        Intent intent = PromoService.newIntent(context,
                false,
                key);

        // Job id 2 is fixed. JobIntentService requires the same job id on every enqueue for the
        // same service class.
        JobIntentService.enqueueWork(context, PromoService.class, 2, intent);
    }

    public void handlePush(Context context, Map<String, String> map) {
        // pushType must be present, because a switch on a null String throws NullPointerException.
        String type = map.get("pushType");
        int pushKind = -1;
        // Code "5" maps to kind 4. Code "4" and any unknown code keep kind -1, so no handler runs.
        switch (type) {
            case "0": {
                pushKind = 0;
                break;
            }
            case "1": { // push, reminder
                pushKind = 1;
                break;
            }
            case "2": { // push, payment infos
                pushKind = 2;
                break;
            }
            case "3": {
                pushKind = 3;
                break;
            }
            case "5": { // push, promo
                pushKind = 4;
                break;
            }
        }

        if (pushKind == 0) {
            handleFinesSummary(context, map);
        } else if (pushKind == 1) {
            handleReminder(context, map);
        } else if (pushKind == 2) {
            handlePayment(context, map);
        } else if (pushKind == 3) {
            handleAutoPayError(context, map);
        } else if (pushKind == 4 && BuildFlags.isPromoEnabled()) {
            handlePromo(context, map);
        }
    }
}
