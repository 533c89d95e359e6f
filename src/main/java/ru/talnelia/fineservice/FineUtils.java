/*
 * Static helpers over fine lists and the JSON replies they come from. Some total or filter
 * FineItem lists by discount state, and others read the request count or the fines list out of
 * stored JSON. toJson writes fines back out. newFines and reverseDiff run one private comparison
 * in opposite directions, and isRecent tells whether a garage entry was requested within the last
 * six hours.
 */
package ru.talnelia.fineservice;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.talnelia.api.model.FineItem;
import ru.talnelia.data.FineFactory;
import ru.talnelia.db.table.GarageObject;
import ru.talnelia.parser.FineParser;
import ru.talnelia.text.TextFormat;

public class FineUtils {

    /**
     * For each fine, the discount sum is added when hasDiscount > 0 and a discount is set, otherwise
     * the getSum value. For example, hasDiscount 1, discount "250" and sum "500" add 250.0.
     * Unparsable values add 0.
     */
    public static double sumFines(List<FineItem> fines) {
        double sum = 0;

        for (int i = 0, finesSize = fines.size(); i < finesSize; i++) {
            FineItem f = fines.get(i);
            sum += TextFormat.parseDoubleOrZero(f.getHasDiscount() > 0 && !TextUtils.isEmpty(f.getDiscountSum()) ? f.getDiscountSum() : f.getSum());
        }

        return sum;
    }

    /**
     * Returns 0 for a null garage, an empty lastRequest, a lastRequest that is not a JSON object,
     * or a missing count key, which optInt turns into 0.
     */
    public static int getRequestCount(GarageObject garage) {
        if (garage != null && !TextUtils.isEmpty(garage.getLastRequest())) {
            try {
                JSONObject o = new JSONObject(garage.getLastRequest());
                return o.optInt("count");
            } catch (Exception ignored) { }
        }

        return 0;
    }

    /**
     * count only acts as a gate, and the items are read from finesList. If finesList is missing or
     * an element is not an object, the exception ends reading and the items read so far are
     * returned. Missing fields become empty strings through optString.
     */
    public static ArrayList<FineItem> parseFines(JSONObject o) {
        ArrayList<FineItem> items = new ArrayList<>();

        if (o != null && o.has("count")) {
            try {
                JSONArray fines = o.getJSONArray("finesList");

                for (int i = 0; i < fines.length(); i++) {
                    JSONObject fine = fines.getJSONObject(i);
                    FineItem item = new FineItem();
                    item.setBillId(fine.optString("postNumber"));
                    item.setSum(fine.optString("sum"));
                    item.setFineDate(fine.optString("postDate"));
                    items.add(item);
                }
            } catch (Exception ignored) { }
        }

        return items;
    }

    // Items of the first response that have no match in the second one; items with visibility 1 are skipped
    private static List<FineItem> diffFines(FineFactory factory, JSONObject oldFine, JSONObject newFine) {
        // Both replies are parsed with FineParser.parseFines, not with parseFines above.
        List<FineItem> items = new ArrayList<>();
        List<FineItem> oldItems = FineParser.parseFines(oldFine);
        List<FineItem> newItems = FineParser.parseFines(newFine);

        for (int i = 0, oItems = oldItems.size(); i < oItems; i++) {
            FineItem oldItem = oldItems.get(i);

            if (!factory.hasVisibility(oldItem, 1)) {
                // The match is on bill id, ignoring case. It costs one scan of the second
                // list per kept item.
                String post = oldItem.getBillId().toLowerCase();
                boolean found = false;

                for (int j = 0, n_items = newItems.size(); j < n_items; j++) {
                    FineItem newItem = newItems.get(j);
                    if (!factory.hasVisibility(newItem, 1) &&
                            post.equals(newItem.getBillId().toLowerCase())) {
                        found = true;
                        break;
                    }
                }

                if (!found) {
                    items.add(oldItem);
                }
            }
        }

        return items;
    }

    public static String toJson(List<FineItem> fines) {
        JSONArray records = new JSONArray();

        for (FineItem f : fines) {
            try {
                JSONObject fine = new JSONObject();
                fine.put("postNumber", f.getBillId());
                fine.put("postDate", f.getFineDate());
                // When hasDiscount > 0 the discount sum is written even if it is empty.
                fine.put("sum", f.getHasDiscount() > 0 ? f.getDiscountSum() : f.getSum());
                records.put(fine);
            } catch (Exception ignored) { }
        }

        return records.toString();
    }

    /**
     * Returns the items of oldFines that have no match in newFines. For example, bills A and B in
     * oldFines and B and C in newFines give [A].
     */
    public static List<FineItem> newFines(FineFactory factory, JSONObject oldFines, JSONObject newFines) {
        return diffFines(factory, oldFines, newFines);
    }

    public static boolean isRecent(GarageObject garage) {
        long rt = garage.getLastRequestTime();
        long ct = System.currentTimeMillis();
        // Six hours in milliseconds, 3600 * 1000 * 6 = 21,600,000, which fits in an int. A request
        // time in the future gives a negative difference and counts as recent.
        return (ct - rt) < 3600 * 1000 * 6;
    }

    /**
     * Keeps a fine with hasDiscount > 0 even when its discountSum is empty, whereas sumFines also
     * checks that the discount sum is set.
     */
    public static List<FineItem> filterDiscounted(List<FineItem> fines) {
        List<FineItem> result = new ArrayList<>();

        for (FineItem i : fines) {
            if (i.getHasDiscount() > 0) {
                result.add(i);
            }
        }

        return result;
    }

    /**
     * The arguments are swapped: this returns the items of newFines with no match in oldFines.
     * With the example at newFines, it gives [C].
     */
    public static List<FineItem> reverseDiff(FineFactory factory, JSONObject oldFines, JSONObject newFines) {
        return diffFines(factory, newFines, oldFines);
    }

    /**
     * Uses the same test as filterDiscounted but stops at the first match. An empty list gives
     * false.
     */
    public static boolean hasDiscounted(List<FineItem> fines) {
        for (FineItem f : fines) {
            if (f.getHasDiscount() > 0) return true;
        }

        return false;
    }

}
