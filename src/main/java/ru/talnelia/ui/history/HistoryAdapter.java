/*
 * An adapter for a list of payment records. Each row shows the sum, formatted in rubles, and the
 * date string. Rows are reused through a holder stored in the view tag, and item ids are simply
 * positions.
 */
package ru.talnelia.ui.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import ru.gibddrus.R;
import ru.talnelia.typography.RubleFormatter;
import ru.talnelia.db.table.PayObject;
import ru.talnelia.text.TextFormat;

public class HistoryAdapter extends BaseAdapter {

    private final List<PayObject> items;
    private final LayoutInflater inflater;

    public HistoryAdapter(Context context, List<PayObject> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // An index past the end returns null instead of throwing; with three items, getItem(3)
        // gives null. The click handler in HistoryFragment checks for that null.
        return (items.size() > 0 && items.size() > i ? items.get(i) : null);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        // A recycled view whose tag is not a holder is replaced by a fresh inflation.
        if (view == null || !(view.getTag() instanceof ViewHolder)) {
            view = inflater.inflate(R.layout.history_item, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        PayObject payObject = items.get(i);
        // The sum string is parsed to a double before the ruble formatting.
        holder.amountView.setText(RubleFormatter.formatNumber( TextFormat.parseDoubleOrZero(payObject.getSum())));
        holder.dateView.setText(payObject.getPayDate());

        return view;
    }

    private static class ViewHolder {
        TextView amountView;
        TextView dateView;

        ViewHolder(View view) {
            amountView = view.findViewById(R.id.tv_amount);
            dateView = view.findViewById(R.id.tv_date);
        }
    }
}
