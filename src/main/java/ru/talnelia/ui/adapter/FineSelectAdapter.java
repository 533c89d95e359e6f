/*
 * List adapter that shows each fine's amount, bill id and date, plus a checkbox when multi-select
 * is active. Selection lives in a list parallel to the items: a slot holds the item when it is
 * selected and null when it is not. Every checkbox change updates that slot and sends the
 * remaining non-null items to the listener. All fines start selected. With fewer than two fines
 * the checkboxes are hidden, so the selection never changes.
 */
package ru.talnelia.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.gibddrus.R;
import ru.talnelia.api.model.FineItem;
import ru.talnelia.text.TextFormat;
import ru.talnelia.typography.RubleFormatter;

public class FineSelectAdapter extends BaseAdapter {
    public interface SelectionListener {
        void onSelectionChanged(List<FineItem> items);
    }

    private final List<FineItem> items;
    private final List<FineItem> selectedItems;
    private final LayoutInflater inflater;
    private final boolean multiSelect;
    private final SelectionListener selectionListener;

    private final CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The position comes from the checkbox tag that getView sets, and that slot is set to
            // the item if checked or null if not.
            int pos = (int) buttonView.getTag();
            FineItem item = items.get(pos);
            selectedItems.set(pos, isChecked ? item : null);
            if (selectionListener != null) {
                selectionListener.onSelectionChanged(getSelectedItems());
            }
        }
    };

    public FineSelectAdapter(Context context, List<FineItem> items, boolean multiSelect, SelectionListener listener) {
        this.items = items;
        // Copying the items starts every fine as selected and gives both lists the same size and
        // order, so one row position indexes both.
        this.selectedItems = new ArrayList<>(items);
        // Multi-select needs at least two fines; a single fine gives false even when the caller
        // passed true.
        this.multiSelect = multiSelect && items.size() > 1;
        this.selectionListener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    public ArrayList<FineItem> getSelectedItems() {
        ArrayList<FineItem> filtered = new ArrayList<>(selectedItems);
        // remove(null) drops one null per call and returns false once none is left, so the loop
        // strips every unselected slot; for example [A, null, C, null] becomes [A, C].
        while (filtered.remove(null)) {}
        return filtered;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // An index past the end returns null instead of throwing.
        if (items.size() > 0 && items.size() > i) {
            return items.get(i);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        FineViewHolder holder;

        // A row is inflated when there is no view to reuse or its tag is not a holder; the new
        // holder is stored in the view tag for later reuse.
        if (view == null || !(view.getTag() instanceof FineViewHolder)) {
            view = inflater.inflate(R.layout.fine_item_pay, null);
            holder = new FineViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (FineViewHolder) view.getTag();
        }
        final FineItem item = items.get(position);
        // The discounted sum is used when the discount flag is positive; the chosen string is
        // parsed to a number and then formatted by RubleFormatter.
        String amountStr = item.getHasDiscount() > 0 ? item.getDiscountSum() : item.getSum();
        double amount = TextFormat.parseDoubleOrZero(amountStr);
        holder.amountView.setText(RubleFormatter.formatNumber(amount));
        holder.billIdView.setText(item.getBillId());
        holder.dateView.setText(item.getFineDate());
        // The tag is set before setChecked. When a rebind flips the box, the listener fires with
        // the new position and writes that slot's existing value back, and the selection listener
        // is still called.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(selectedItems.get(position) != null);
        return view;
    }

    private class FineViewHolder {
        protected CheckBox checkBox;
        protected TextView amountView;
        protected TextView billIdView;
        protected TextView dateView;

        public FineViewHolder(View view) {
            this.checkBox = (CheckBox) view.findViewById(R.id.cb_include);
            this.amountView = (TextView) view.findViewById(R.id.tv_amount);
            this.billIdView = (TextView) view.findViewById(R.id.tv_bill_id);
            this.dateView = (TextView) view.findViewById(R.id.tv_date);
            // The listener is attached only in multi-select mode; otherwise the box is hidden, and
            // the selection keeps its initial all-selected state.
            if (multiSelect) {
                this.checkBox.setOnCheckedChangeListener(checkChangeListener);
            } else {
                checkBox.setVisibility(View.GONE);
            }
        }
    }
}
