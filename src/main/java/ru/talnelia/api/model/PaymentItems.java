/*
 * An ArrayList of PayObject that also carries the maxId from HistoryParser.parsePayHistory, which
 * stays 0 until set.
 */
package ru.talnelia.api.model;

import java.util.ArrayList;

import ru.talnelia.db.table.PayObject;

public class PaymentItems extends ArrayList<PayObject> {
    private int maxId;

    public int getMaxId() {
        return maxId;
    }

    public void setMaxId(int maxId) {
        this.maxId = maxId;
    }
}
