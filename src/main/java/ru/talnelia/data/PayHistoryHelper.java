/*
 * Keeps an in-memory list of pay records, loaded from PayDao in sub id order, and writes each
 * change to both the list and the DAO, then reloads the list from the database. Pays match when
 * bill id, fine date and id are equal. savePay inserts a pay with no match or, with override,
 * replaces the match while keeping its sub id. As a TransferRecord, it exports every pay as a map
 * of string fields and imports such an array back through savePay, after clearAll when not
 * appending. A second construction throws, and the DAO comes from DbManager, so DbManager.init
 * must run first.
 */
package ru.talnelia.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.talnelia.dao.PayDao;
import ru.talnelia.db.exception.DatabaseException;
import ru.talnelia.db.table.PayObject;
import ru.talnelia.transfer.DataType;
import ru.talnelia.transfer.TransferRecord;
import ru.talnelia.text.TextFormat;

public class PayHistoryHelper implements TransferRecord {
    @Deprecated private static volatile PayHistoryHelper instance;
    @Deprecated private PayDao payDao;
    @Deprecated private ArrayList<PayObject> payList;

    /**
     * Returned by getId; it starts as the PAY_HISTORY mask and setTypeId replaces it.
     */
    private int id = DataType.PAY_HISTORY.getMask();

    DbManager dbManager;

    /** Singleton pattern... */
    public PayHistoryHelper(DbManager dbManager) {
        if (instance != null) {
            throw new RuntimeException("PayHistoryHelper is not allowed being instantiated twice and more. As singleton only.");
        }

        instance = this;

        this.dbManager = dbManager;
        this.payDao = this.dbManager.getPayDao();

        // If this first load fails, payList stays null until savePay creates an empty list.
        reload();
    }

    /**
     * Reads back the keys toMap writes. A missing key leaves that field null, and a value that is
     * not a String throws ClassCastException.
     */
    private PayObject toPayObject(Map<String, Object> map) {
        PayObject pay = new PayObject();

        pay.setBillId((String) map.get("billId"));
        pay.setFineDate((String) map.get("fineDate"));
        pay.setSum((String) map.get("sum"));

        pay.setFirst((String) map.get("first"));
        pay.setLast((String) map.get("last"));
        pay.setMiddle((String) map.get("middle"));

        pay.setPayDate((String) map.get("payDate"));
        pay.setId((String) map.get("id"));
        pay.setKey((String) map.get("key"));

        pay.setResultUrl((String) map.get("resUrl"));
        pay.setInfoUrl((String) map.get("infoUrl"));

        return pay;
    }

    /**
     * Sum, names, payment date and sub id play no part in matching. payA's bill id, fine date and
     * id must be non-null, or equals throws NullPointerException.
     */
    private static boolean isSamePay(PayObject payA, PayObject payB) {
        return (payA.getBillId().equals(payB.getBillId()) &&
                payA.getFineDate().equals(payB.getFineDate()) &&
                payA.getId().equals(payB.getId()));
    }

    /**
     * Every value becomes a string, empty for null, so an exported pay is read back with empty
     * strings where it had nulls.
     */
    private Map<String, Object> toMap(PayObject pay) {
        Map<String, Object> mapPay = new LinkedHashMap<>();

        mapPay.put("billId", TextFormat.nullToEmpty(pay.getBillId()));
        mapPay.put("fineDate", TextFormat.nullToEmpty(pay.getFineDate()));
        mapPay.put("sum", TextFormat.nullToEmpty(pay.getSum()));

        mapPay.put("first", TextFormat.nullToEmpty(pay.getFirst()));
        mapPay.put("last", TextFormat.nullToEmpty(pay.getLast()));
        mapPay.put("middle", TextFormat.nullToEmpty(pay.getMiddle()));

        mapPay.put("payDate", TextFormat.nullToEmpty(pay.getPayDate()));

        mapPay.put("id", TextFormat.nullToEmpty(pay.getId()));
        mapPay.put("key", TextFormat.nullToEmpty(pay.getKey()));

        mapPay.put("resUrl", TextFormat.nullToEmpty(pay.getResultUrl()));
        mapPay.put("infoUrl", TextFormat.nullToEmpty(pay.getInfoUrl()));

        return mapPay;
    }

    /**
     * Refresh loaded payList from the database
     */
    private void reload() {
        synchronized (this) {
            try {
                // The cast expects an ArrayList from the DAO; a failing query or cast leaves
                // payList as it was.
                payList = (ArrayList<PayObject>) payDao.listPaysOrderedBySubId();
            } catch (Exception e) {
            }
        }
    }

    public List<PayObject> getPays() {
        return payList;
    }

    /**
     *
     * @param list new pays to be added into db
     * @param override whether to replace existing ones
     * @return new pays count
     */
    public int addAll(List<PayObject> list, boolean override) {
        // Adds up the row counts from savePay; each pay goes through validate() first, and its
        // return value is what gets saved.
        int rowsAffected = 0;

        for (PayObject newPay : list) {
            rowsAffected += savePay(newPay.validate(), override);
        }

        return rowsAffected;
    }

    /**
     * Remove target pay from the list and the database
     * @param pay to be removed
     * @return rows affected (0 or 1)
     */
    public int removePay(PayObject pay) {
        try {
            // The pay leaves the list by equals before the DAO delete. Any exception, a null
            // payList included, gives 0 without a reload.
            payList.remove(pay);

            int result = payDao.remove(pay);
            reload();

            return result;
        } catch (Exception e) {
        }

        return 0;
    }

    /**
     * Add or replace an existing pay
     * @param pay to be saved
     * @param override to replace existing one
     */
    public int savePay(PayObject pay, boolean override) {
        if (payList == null) {
            payList = new ArrayList<>();
        }

        int result = 0;

        try {
            int indexOf = indexOfPay(pay);

            if (indexOf == -1) {
                // New pays go to the front of the list before the DAO insert, so a pay the
                // database rejects stays listed only until the reload below.
                payList.add(0, pay);
                result = payDao.insertIfAbsent(pay);
            }
            else if (override) {
                // The replacement takes the matched entry's sub id so the update writes over that
                // row. With a match and no override, nothing is written and 0 is returned.
                pay.setSub_id(payList.get(indexOf).getSub_id());
                payList.set(indexOf, pay);
                result = payDao.update(pay);
            }
        } catch (Exception e) {
        }

        // Runs even after a failure, so the list ends up matching the database.
        reload();

        return result;
    }

    /**
     * Find if pays contains existing pay
     * search through each of them
     */
    public int indexOfPay(PayObject pay) {
        if (payList==null) {
            return -1;
        }

        // Scans from the end, so with duplicates the last matching index wins; -1 when payList is
        // null or nothing matches.
        for (int index=payList.size(); --index>=0;) {
            PayObject existing = payList.get(index);

            if (isSamePay(pay, existing)) {
                return index;
            }
        }

        return -1;
    }

    @Override
    public Set<String> getAttachments() {
        return Collections.emptySet();
    }

    public void setTypeId(int typeId) {
        this.id = typeId;
    }

    @Override
    public boolean isSameVersion(long version) {
        return getVersion() == version;
    }

    @Override
    public boolean mergeJson(JSONArray jsonArray, boolean append, Function1<? super String, String> imageRelink) {
        try {
            // With append false, every stored pay is removed before merging. Each record is
            // then saved with override, so matching pays are replaced.
            if (!append) {
                clearAll();
            }

            for (int index = 0; index < jsonArray.length(); index++) {
                Map<String, Object> obj = new HashMap<>();

                JSONObject jObj = jsonArray.getJSONObject(index);

                for (Iterator<String> fields = jObj.keys(); fields.hasNext();) {
                    String field = fields.next();

                    // getString turns every value into a string, as the String casts in
                    // toPayObject require.
                    obj.put(field, jObj.getString(field));
                }

                PayObject pay = toPayObject(obj);
                savePay(pay, true);
            }
        } catch (JSONException je) {
            je.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public DataType getDataType() {
        return DataType.PAY_HISTORY;
    }

    public void setTypeIdLegacy(int typeId) {
    }

    @Override
    public JSONArray toJson() {
        // Read straight from the DAO, not from payList, in sub id order.
        final  List<PayObject> pays = payDao.listPaysOrderedBySubId();

        JSONArray payArray = new JSONArray();

        for (PayObject pay : pays) {
            payArray.put(new JSONObject(toMap(pay)));
        }

        return payArray;
    }

    @Override
    public long getVersion() {
        return payDao.getVersion();
    }

    /** Removes all pays, returns the number of removed rows */
    public int clearAll() {
        int rowsAffected = 0;

        try {
            // Pays are removed one at a time through removePay, which reloads the list after each
            // delete. A DatabaseException from findAll returns the count reached so far.
            List<PayObject> pays = payDao.findAll();
            for (PayObject pay : pays) {
                rowsAffected += removePay(pay);
            }
        } catch (DatabaseException e) {
            e.printStackTrace();
        }

        return rowsAffected;
    }

    @Override
    public int getId() {
        return id;
    }

}
