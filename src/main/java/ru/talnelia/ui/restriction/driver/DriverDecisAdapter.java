/*
 * Shows the decisions of a driver check as one decis_item_short row each, with place, date,
 * interval and comment. Each holder looks up its four text views once when created and puts them
 * in the selected state, and onBindViewHolder only copies the item's values into them. The adapter
 * keeps the list reference it was given, so getItemCount follows that list's current size.
 */
package ru.talnelia.ui.restriction.driver;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.gibddrus.R;
import ru.talnelia.api.model.DecisionItem;

public class DriverDecisAdapter extends RecyclerView.Adapter<DriverDecisAdapter.DecisViewHolder> {

    private ArrayList<DecisionItem> decisions;

    public DriverDecisAdapter(ArrayList<DecisionItem> decisions) {
        this.decisions = decisions;
    }

    @Override
    public int getItemCount() {
        return decisions.size();
    }

    @Override
    public void onBindViewHolder(DecisViewHolder holder, int position) {
        // A single view type is used, so every holder is a DecisViewHolder and needs no cast.
        DecisionItem decision = decisions.get(position);

        holder.placeView.setText(decision.getBplace());
        holder.dateView.setText(decision.getDate());
        holder.intervalView.setText(decision.getInterval());
        holder.commentView.setText(decision.getComment());
    }

    @Override
    public DecisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DecisViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.decis_item_short, parent, false));
    }

    public class DecisViewHolder extends RecyclerView.ViewHolder {

        private TextView placeView;
        private TextView dateView;
        private TextView intervalView;
        private TextView commentView;

        public DecisViewHolder(View itemView) {
            super(itemView);
            placeView = (TextView) itemView.findViewById(R.id.tv_bplace);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            intervalView = (TextView) itemView.findViewById(R.id.tv_interval);
            commentView = (TextView) itemView.findViewById(R.id.tv_comment);

            placeView.setSelected(true);
            dateView.setSelected(true);
            intervalView.setSelected(true);
            commentView.setSelected(true);
        }
    }
}
