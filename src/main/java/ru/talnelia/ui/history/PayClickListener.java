/*
 * A callback for a chosen payment; HistoryActivity implements it to open the detail screen.
 */
package ru.talnelia.ui.history;

import ru.talnelia.db.table.PayObject;

public interface PayClickListener {
    void onPayObjectSelected(PayObject item);
}
