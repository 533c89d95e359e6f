/*
 * Shows fine records as swipeable RecyclerView rows and records row actions in a FineFactory
 * store. items is the caller's list. visibleItems keeps only the items for which
 * fineStore.indexOfBill returns -1, and it is rebuilt after the store changes. onBindViewHolder
 * fills in the sum, date, koapSt text and discount, and stores the two swipe labels on the holder
 * so drawSwipeHints can paint them. handleSwipe and deleteItem add or remove records built by
 * createFine, update the lists, then notify the adapter for the same position; taps and long
 * presses go to the FineActionListener.
 */
package ru.talnelia.ui.fine.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.gibddrus.R;
import ru.talnelia.api.model.FineItem;
import ru.talnelia.image.ImageUtils;
import ru.talnelia.text.TextFormat;
import ru.talnelia.data.FineFactory;
import ru.talnelia.fineservice.ShortDescriptionCache;
import ru.talnelia.utils.ViewUtils;
import ru.talnelia.dateutil.DateUtils;
import ru.talnelia.typography.RubleFormatter;

/**
 * Rows come from getVisibleItems(), which returns visibleItems when filterHidden is set and items
 * otherwise. Counting, binding, clicks and swipes all index into that same list, so positions stay
 * consistent.
 */
public class FineListAdapter extends RecyclerView.Adapter<FineListAdapter.FineViewHolder> {

    /**
     * Shared by every row's swipe label and configured once in the constructor with the typeface,
     * a 16dp text size and a translucent white color.
     */
    private final Paint swipeTextPaint;
    private Context context;
    /**
     * Holds the list given to the constructor, not a copy, so clearAll and deleteItem also change
     * the caller's list.
     */
    private ArrayList<FineItem> items;
    /**
     * Keeps the order of items and is rebuilt by buildVisibleItems whenever the store contents may
     * have changed, so that it stays in step with fineStore.
     */
    private ArrayList<FineItem> visibleItems;
    private FineActionListener actionListener;
    /**
     * Pixel gaps between a swipe label and the moving row edge; both come from the margin_medium
     * dimension.
     */
    private float startMargin;
    private float endMargin;
    /**
     * Set only by the constructor; it decides which list backs every position, and which list
     * handleSwipe and deleteItem shrink.
     */
    private boolean filterHidden;
    FineFactory fineStore;

    /**
     * onItemLongPressed receives an index into getVisibleItems(), while onItemClicked receives the
     * item itself.
     */
    public interface FineActionListener {
        void onItemLongPressed(int position);
        void onItemClicked(FineItem fineItem);
    }

    public class FineViewHolder extends RecyclerView.ViewHolder {
        public View frontLayout;
        public View backLayout;
        private TextView amountText;
        private TextView amountRoubleText;
        private TextView dateText;
        public View stContainer;
        private TextView koapStText;
        private TextView koapFlText;
        private View discountContainer;
        private TextView discountText;
        private TextView discountDateText;

        /**
         * Both labels are filled from string resources on every bind and read later by
         * drawSwipeHints, so a holder must be bound before its hints are drawn.
         */
        private String leftSwipeText;
        private String rightSwipeText;

        public FineViewHolder(View itemView) {
            super(itemView);

            frontLayout = itemView.findViewById(R.id.list_item_front_layout);
            // The whole row serves as the back layer; frontLayout is the inner view that carries
            // the background and the click handlers.
            backLayout = itemView;
            stContainer = itemView.findViewById(R.id.container_st);

            amountText      = (TextView) itemView.findViewById(R.id.fine_amount_text);
            amountRoubleText= (TextView) itemView.findViewById(R.id.fine_amount_rouble_text);
            dateText        = (TextView) itemView.findViewById(R.id.fine_date_text);
            koapStText      = (TextView) itemView.findViewById(R.id.fine_koap_st_text);
            koapFlText      = (TextView) itemView.findViewById(R.id.fine_koap_fl_text);
            discountContainer = itemView.findViewById(R.id.container_fine_discount);
            discountText    = (TextView) itemView.findViewById(R.id.fine_discount_text);
            TextView discountRoubleText = (TextView) itemView.findViewById(R.id.fine_discount_rouble_text);
            discountDateText= (TextView) itemView.findViewById(R.id.fine_discount_date_text);

            // Handlers are attached only when the adapter was given a listener; with none, taps
            // and long presses on rows do nothing here.
            if (actionListener != null) {
                frontLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The item is looked up at click time, so it reflects the list as it is
                        // when tapped rather than when the row was bound. A row that is leaving
                        // the list has no position and is ignored.
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            actionListener.onItemClicked(getVisibleItems().get(getAdapterPosition()));
                        }
                    }
                });
                // The position is read when the press happens, just as for taps, and rows without
                // a position are skipped.
                frontLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                            actionListener.onItemLongPressed(getAdapterPosition());
                        }
                        // Returning true consumes the long press even when it was skipped, so no
                        // plain click follows it.
                        return true;
                    }
                });
            }
        }
        public void recycle() {
        }
    }

    public FineListAdapter(Context context, ArrayList<FineItem> objects, FineActionListener fineActionListener, boolean filterHidden, FineFactory fineFactory) {
        this.swipeTextPaint = new Paint();
        this.context = context;
        this.filterHidden = filterHidden;
        this.items = objects;
        this.fineStore = fineFactory;
        // fineStore must already be assigned here, because building the filtered list queries it
        // for every item.
        this.visibleItems = buildVisibleItems();
        this.actionListener = fineActionListener;

        Typeface tfbTypeface = RubleFormatter.loadTypeface(this.context, this.context.getResources().getString(R.string.tfb_typeface));
        this.swipeTextPaint.setTypeface(tfbTypeface);
        // The 16dp text size is converted to pixels for the current screen density.
        this.swipeTextPaint.setTextSize(ImageUtils.dpToPx(this.context, 16.0F));
        this.swipeTextPaint.setColor(ResourcesCompat.getColor(context.getResources(), R.color.white_FFFFFF_opacity_54, context.getTheme()));
        this.startMargin = this.context.getResources().getDimension(R.dimen.margin_medium);
        this.endMargin = this.context.getResources().getDimension(R.dimen.margin_medium);
    }

    /**
     * An empty items list yields an empty result; the capacity is sized for the case where no item
     * is found in the store.
     */
    private ArrayList<FineItem> buildVisibleItems() {
        ArrayList<FineItem> buildItems = new ArrayList<>(items.size());

        for (int position = 0; position < items.size(); position++) {
            FineItem fineItem = items.get(position);

            if (fineStore.indexOfBill(fineItem) == -1) {
                buildItems.add(fineItem);
            }
        }

        return buildItems;
    }

    @Override
    public void onBindViewHolder(FineViewHolder holder, int position) {
        // - replace the contents of the view with that element

        FineItem fineItem = getVisibleItems().get(position);

        // The swipe labels are set again on each bind because holders are reused across rows.
        holder.rightSwipeText = this.context.getResources().getString(R.string.swipe_to_delete);
        ViewUtils.INSTANCE.setBackgroundDrawableRes(holder.frontLayout, this.context, this.context.getResources(), R.drawable.rounded_button_minor_selector);

        holder.leftSwipeText = this.context.getResources().getString(R.string.swipe_to_hide);

        // Setting plain text here also drops any strikethrough span left on this reused holder by
        // an earlier discounted row.
        holder.amountText.setText(RubleFormatter.formatNumber(TextFormat.parseDoubleOrZero(fineItem.getSum())));
        holder.dateText.setText(fineItem.getFineDate());
        // Each branch sets a color, so a reused row never keeps the red of an expired date it
        // showed before.
        if (DateUtils.isExpired(fineItem.getFineDate())) {
            holder.dateText.setTextColor(ContextCompat.getColor(this.context, R.color.red));

        } else {
            holder.dateText.setTextColor(ContextCompat.getColor(this.context, R.color.main));
        }

        // Stays null when there is no koapSt, so koapFlText falls back to getKoapText().
        String shortDescription = null;
        if (TextUtils.isEmpty(fineItem.getKoapSt())) {
            holder.stContainer.setVisibility(View.GONE);

        } else {
            holder.stContainer.setVisibility(View.VISIBLE);

            holder.koapStText.setText(fineItem.getKoapSt());
            shortDescription = ShortDescriptionCache.findDescription(fineItem.getKoapSt());
        }
        holder.koapFlText.setText(TextUtils.isEmpty(shortDescription) ? fineItem.getKoapText() : shortDescription);

        // Both branches set visibility and colors, because a recycled holder may still show the
        // state of a different item.
        if (fineItem.getHasDiscount() > 0) {
            holder.discountContainer.setVisibility(View.VISIBLE);
            holder.discountText.setText(fineItem.getDiscountSum());
            holder.discountDateText.setText(fineItem.getDiscountUntil());
            // The span is built from the already formatted amount set above, so the whole
            // displayed sum is struck through.
            Spannable spannable = new SpannableStringBuilder().append(holder.amountText.getText());
            // The span runs from 0 to the full length, so the entire amount text is marked.
            spannable.setSpan(new StrikethroughSpan(), 0, spannable.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            holder.amountText.setText(spannable);
            holder.amountText.setTextColor(ViewUtils.INSTANCE.getResourceColor(context.getResources(), R.color.asDisabledTextColor));
            holder.amountRoubleText.setTextColor(ViewUtils.INSTANCE.getResourceColor(context.getResources(), R.color.asDisabledTextColor));
        } else {
            holder.amountText.setTextColor(ViewUtils.INSTANCE.getResourceColor(context.getResources(), R.color.detailSumTextColor));
            holder.amountRoubleText.setTextColor(ViewUtils.INSTANCE.getResourceColor(context.getResources(), R.color.detailSumTextColor));
            holder.discountContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public FineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // - create a new view
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fine_item_short, parent, false);

        return new FineViewHolder(v);
    }

    /**
     * Draws only while the row is actively dragged (isCurrentlyActive); a negative dX means a
     * leftward drag and draws leftSwipeText, a positive one draws rightSwipeText.
     */
    public void drawSwipeHints(Canvas c, RecyclerView recyclerView, FineViewHolder viewHolder, float dX, int actionState, boolean isCurrentlyActive) {
        if (dX < 0 && isCurrentlyActive) {
            View itemView = viewHolder.itemView;
            // Integer division happens before conversion to float, so a row 101px high gives 50.
            float halfHeight = itemView.getHeight() / 2;
            float halfWidth = recyclerView.getWidth() / 2;
            // The label sits startMargin to the right of the row's moving right edge; with right
            // 1080, margin 16 and dX -300, x is 796.
            float x = itemView.getRight() + startMargin + dX;
            // The label stops at the middle of the list: with list width 1080 and dX -800, x would
            // be 296 but is held at 540.
            x = Math.max(halfWidth, x);
            // drawText treats y as the text baseline, which is placed at the row's vertical
            // middle.
            float y = itemView.getTop() + halfHeight;

            c.drawText(viewHolder.leftSwipeText, x, y, swipeTextPaint);
        } else if (dX > 0 && isCurrentlyActive) {
            View itemView = viewHolder.itemView;
            float halfHeight = itemView.getHeight() / 2;
            // The label's right end sits endMargin left of the row's moving left edge; with left
            // 0, margin 16, dX 300 and text width 120, x is 164 and the text ends at 284.
            float x = itemView.getLeft() - endMargin + dX - swipeTextPaint.measureText(viewHolder.rightSwipeText);
            float y = itemView.getTop() + halfHeight;

            c.drawText(viewHolder.rightSwipeText, x, y, swipeTextPaint);
        }
    }

    /**
     * Returns {result, position}. The result is 1 when a record built with createFine(item, 2) was
     * added, 2 when one was removed, and 3 for any direction other than LEFT, in which case nothing
     * changes.
     */
    public int[] handleSwipe(int direction, int position) {
        int[] resultHandle = new int[2]; // 0: result, 1: position

        // The position is returned as it was given, even when the row has been removed.
        resultHandle[1] = position;

        FineItem fineItem = getVisibleItems().get(position);

        if (direction == ItemTouchHelper.LEFT) { // swipe to the left
            // Only visibleItems loses the row, and items is left untouched; the new store record
            // also keeps the item out of any later rebuild.
            if (this.filterHidden) {
                visibleItems.remove(position);

                fineStore.addFine(fineStore.createFine(fineItem, 2));

                notifyItemRemoved(position);

                resultHandle[0] = 1;
            } else {
                // In this mode each swipe toggles the record, and the row stays in items, so it is
                // only rebound rather than removed.
                if (fineStore.indexOfBill(fineItem) == -1) {
                    fineStore.addFine(fineStore.createFine(fineItem, 2));

                    notifyItemChanged(position);

                    resultHandle[0] = 1;
                } else {
                    fineStore.removeFine(fineStore.createFine(fineItem, 2));
                    // visibleItems is rebuilt even though items backs the rows in this mode, so
                    // that the two lists stay consistent.
                    visibleItems = buildVisibleItems();

                    notifyItemChanged(position);

                    resultHandle[0] = 2;
                }
            }
        } else {

            resultHandle[0] = 3;
        }

        return resultHandle;
    }

    /**
     * Both lists are emptied, and items is the caller's own list.
     */
    public void clearAll() {
        this.visibleItems.clear();
        this.items.clear();

        notifyDataSetChanged();
    }

    public ArrayList<FineItem> getVisibleItems() {
        if (this.filterHidden) {
            return this.visibleItems;
        }

        return this.items;
    }

    @Override
    public int getItemCount() {
        return getVisibleItems().size();
    }

    /**
     * A record made with createFine(item, 1) is stored before the row is removed; position indexes
     * getVisibleItems().
     */
    public void deleteItem(int position) {
        FineItem fineItem = getVisibleItems().get(position);

        fineStore.addFine(fineStore.createFine(fineItem, 1));

        // Without filterHidden the row is removed from the caller's items list, and visibleItems is
        // rebuilt to match.
        if (this.filterHidden) {
            // With filterHidden set, items still holds the deleted item; only the displayed list
            // shrinks.
            this.visibleItems.remove(position);
        } else {
            this.items.remove(position);
            this.visibleItems = buildVisibleItems();
        }

        notifyItemRemoved(position);
    }
}
