/*
 * Base RecyclerView adapter that holds the item list and reports row clicks and long clicks to one
 * optional listener. Each bind stores the row position in a view tag, and the shared click
 * handlers read that tag to look up the item. Subclasses implement bindItem. The handlers work
 * only on a view that carries the tag, such as a row's itemView; on a view without it, unboxing
 * the tag fails.
 */
package ru.talnelia.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ru.gibddrus.R;

public abstract class BaseListAdapter<E, H extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<H> {
    public interface ItemActionListener<E> {
        void onItemAction(int type, E item);
    }

    protected List<E> items;
    protected LayoutInflater inflater;
    protected Context context;
    private ItemActionListener listener;

    protected final SparseArray<Drawable> drawableCache = new SparseArray<>();
    protected final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click reports action type 0 with the row's item; a long click reports type 1.
            int pos = (Integer) v.getTag(R.id.tag_position);
            notifyListener(0, getItem(pos));
        }
    };
    protected final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int pos = (Integer) v.getTag(R.id.tag_position);
            notifyListener(1, getItem(pos));
            // Returning true consumes the long press, so no normal click follows it.
            return true;
        }
    };

    public BaseListAdapter(Context context, List<E> items, ItemActionListener listener) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    public void setItems(List<E> items) {
        // Only the list reference is replaced; the caller must notify the adapter itself for the
        // rows to redraw.
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns whether a listener received the event, so a caller can tell when no listener is set.
     */
    protected <T> boolean notifyListener(int type, T item) {
        if (listener != null) {
            //noinspection unchecked
            listener.onItemAction(type, item);
            return true;
        }
        return false;
    }

    @Override
    public void onBindViewHolder(H holder, int position) {
        // The position tag is rewritten on every bind, so a recycled row reports the position of
        // its latest bind.
        holder.itemView.setTag(R.id.tag_position, position);
        bindItem(holder, getItem(position), position);
    }

    protected abstract void bindItem(H holder, E item, int position);

    public E getItem(int position) {
        return items.get(position);
    }
}
