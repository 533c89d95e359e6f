/*
 * Lists the vehicle items of one VIN check and picks a row layout per item: type 0 gets the limit
 * row, and every other type gets the wanted row. getItemViewType passes the item's type to
 * onCreateViewHolder, which picks the holder class. onBindViewHolder repeats the same zero test on
 * the item before casting the holder, so the cast matches the holder created for that type. The
 * adapter keeps the list reference it was given and reads it on each call.
 */
package ru.talnelia.ui.restriction.auto;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.gibddrus.R;
import ru.talnelia.api.model.VehicleItem;

public class AutoVinAdapter<E extends VehicleItem, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {

    private ArrayList<VehicleItem> items;

    public AutoVinAdapter(ArrayList<VehicleItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    @SuppressWarnings("unchecked")
    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        // For example, items of types 0 and 3 give a LimitViewHolder from vin_item_limit at
        // position 0 and a WantedViewHolder from vin_item_wntd at position 1.
        return viewType != 0
            ? (H) new WantedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vin_item_wntd, parent, false))
            : (H) new LimitViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.vin_item_limit, parent, false));
    }

    @Override
    public void onBindViewHolder(H holder, int position) {
        // The type is read again from the item instead of from the holder, which relies on getType
        // returning the same value as when the holder was created.
        VehicleItem item = items.get(position);
        TextView yearText;
        if(item.getType() != 0) {
            WantedViewHolder wantedHolder = (WantedViewHolder) holder;

            wantedHolder.typeView.setText(item.getTypeText());
            wantedHolder.regionView.setText(item.getRegionRf());
            wantedHolder.registrationDateView.setText(item.getTsUchetDate());
            wantedHolder.markView.setText(item.getTsMark());

            yearText = wantedHolder.yearView;
        } else {
            LimitViewHolder limitHolder = (LimitViewHolder) holder;
            limitHolder.typeView.setText(item.getTypeText());
            limitHolder.ogrTitleView.setText(item.getOgrTitle());
            limitHolder.divTitleView.setText(item.getDivTitle());
            limitHolder.regionView.setText(item.getRegionRf());
            limitHolder.markView.setText(item.getTsMark());

            yearText = limitHolder.yearView;
        }
        // Both branches point yearText at their holder's year view, so the year is set once here
        // for either layout.
        yearText.setText(item.getTsYear());
    }

    private class WantedViewHolder extends RecyclerView.ViewHolder {

        private TextView typeView;
        private TextView regionView;
        private TextView registrationDateView;
        private TextView markView;
        private TextView yearView;

        WantedViewHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.typeText);
            regionView = (TextView) itemView.findViewById(R.id.regionRf);
            registrationDateView = (TextView) itemView.findViewById(R.id.tsUchetDate);
            markView = (TextView) itemView.findViewById(R.id.tsMark);
            yearView = (TextView) itemView.findViewById(R.id.tsYear);

            // Every view except typeView is put in the selected state when the holder is built,
            // once per holder rather than on each bind.
            regionView.setSelected(true);
            registrationDateView.setSelected(true);
            markView.setSelected(true);
            yearView.setSelected(true);
        }

    }

    private class LimitViewHolder extends RecyclerView.ViewHolder {

        private TextView typeView;
        private TextView ogrTitleView;
        private TextView divTitleView;
        private TextView regionView;
        private TextView markView;
        private TextView yearView;

        /**
         * Unlike WantedViewHolder, this holder binds ogrTitle and div_title views instead of a
         * registration date view.
         */
        LimitViewHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.typeText);
            ogrTitleView = (TextView) itemView.findViewById(R.id.ogrTitle);
            divTitleView = (TextView) itemView.findViewById(R.id.div_title);
            regionView = (TextView) itemView.findViewById(R.id.regionRf);
            markView = (TextView) itemView.findViewById(R.id.tsMark);
            yearView = (TextView) itemView.findViewById(R.id.tsYear);

            ogrTitleView.setSelected(true);
            divTitleView.setSelected(true);
            regionView.setSelected(true);
            markView.setSelected(true);
            yearView.setSelected(true);
        }

    }
}
