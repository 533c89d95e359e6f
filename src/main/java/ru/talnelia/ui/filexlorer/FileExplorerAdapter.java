/*
 * Binds FileItem rows for a file-browsing list. Each row shows a name, an optional info line and a
 * tinted icon, all chosen from the item's numeric type (0 folder, 1 file, 2 internal memory, 3
 * removable disk, 4 USB, 5 data file). The caller sets those types; bindItem picks the labels, and
 * getIconDrawable loads each icon resource and tints it once, then reuses it through the inherited
 * drawableCache. Both view types create the same FileViewHolder. That holder tags the clicked view
 * with the adapter position and then forwards clicks and long clicks to the listeners inherited
 * from BaseListAdapter.
 */
package ru.talnelia.ui.filexlorer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ru.gibddrus.R;
import ru.talnelia.ui.adapter.BaseListAdapter;
import ru.talnelia.utils.ViewUtils;
import ru.talnelia.dateutil.DateUtils;

/**
 * Адаптер списка файлов, папок и тип носителей данных
 *
 * <p>
 *
 * @param <E> Класс данных {@link FileItem}
 */
class FileExplorerAdapter<E extends FileItem,
        H extends RecyclerView.ViewHolder> extends BaseListAdapter<E, H> {

    /**
     * Создает адаптер
     */
    FileExplorerAdapter(Context context, ArrayList<E> data,
                        ItemActionListener<E> clickListener) {
        super(context, data, clickListener);
    }

    @SuppressWarnings("ConstantConditions")
    private Drawable getIconDrawable(int type) {
        // -1 means "no icon". Plain files (type 1) and any unknown type return null, which clears
        // the row's ImageView.
        int iconRes = -1;
        int colorRes = R.color.main_dark;
        switch (type) {
            case 0: // папка
                iconRes = R.drawable.ic_folder_48_8;
                break;
            case 1: // файл
                iconRes = -1;
                break;
            case 2: // внутренняя память
                iconRes = R.drawable.ic_phone_48_8;
                break;
            case 3: // съемный диск
                iconRes = R.drawable.ic_sd_48_8;
                break;
            case 4: // USB
                iconRes = R.drawable.ic_usb_48_8;
                break;
            case 5: // файл данных
                iconRes = R.drawable.ic_backup_48_8;
                // Data files are the only type tinted with R.color.main; every other icon keeps
                // main_dark.
                colorRes = R.color.main;
                break;
            default:
        }
        if (iconRes != -1) {
            // The cache is keyed by icon resource id, so one tinted Drawable instance is shared by
            // every row of that type, and its tint is fixed on first use.
            Drawable d = drawableCache.get(iconRes);
            if (d == null) {
                d = ResourcesCompat.getDrawable(context.getResources(), iconRes, null);
                int color = ContextCompat.getColor(context, colorRes);
                ViewUtils.INSTANCE.setTintColor(d, color);
                drawableCache.put(iconRes, d);
            }
            return d;
        }
        return null;
    }

    @Override
    protected void bindItem(H viewHolder, E item, int position) {
        FileViewHolder holder = ((FileViewHolder) viewHolder);
        String name = item.file.getName();
        switch (item.type) {
            case 0:
                // Folders and plain files show just their name and hide the info line.
                holder.nameView.setText(name);
                holder.infoView.setVisibility(View.GONE);
                break;
            case 1:
                holder.nameView.setText(name);
                holder.infoView.setVisibility(View.GONE);
                break;
            case 2:
                // For storage volumes the label is a fixed string and the real directory name
                // moves to the info line. Types 3 and 4 share the removable-disk label and differ
                // only in icon.
                holder.nameView.setText(R.string.internal_memory);
                holder.infoView.setVisibility(View.VISIBLE);
                holder.infoView.setText(name);
                break;
            case 3:
            case 4:
                holder.nameView.setText(R.string.removable_disk);
                holder.infoView.setVisibility(View.VISIBLE);
                holder.infoView.setText(name);
                break;
            case 5:
                // Data files get a bold name through HTML and show their last-modified time in the
                // info line.
                holder.nameView.setText(
                        ViewUtils.INSTANCE.fromHtmlCompat(String.format("<b>%s</b>", name)));
                holder.infoView.setVisibility(View.VISIBLE);
                holder.infoView.setText(DateUtils.formatMillis(
                        item.file.lastModified(),
                        DateUtils.dateTimeFormat));
                break;
            default:
                break;
        }

        // The icon is set for every type, so a recycled row never keeps a previous item's icon.
        holder.iconView.setImageDrawable(getIconDrawable(item.type));
    }

    /**
     * Тип элемента: 0 - папка, 1 - файл
     */
    @Override
    public int getItemViewType(int position) {
        // The view type depends only on whether the file is a directory, not on item.type. A USB
        // volume, for example, is a directory, so its view type is 0. Both values build the same
        // layout.
        return items.get(position).file.isDirectory() ? 0 : 1;
    }

    /**
     * Создает держатель вида для папки или файла
     */
    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        // 0 and 1 both build the directory_item layout through an unchecked cast to H; any other
        // view type returns null.
        switch (viewType) {
            case 0:
            case 1:
                return (H) new FileViewHolder(
                        inflater.inflate(R.layout.directory_item, parent, false),
                        clickListener, longClickListener);
            default:
        }

        return null;
    }

    /**
     * Stores the row's three views and forwards taps on the layout's root view, not on itemView.
     */
    private static class FileViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        final TextView nameView;

        final TextView infoView;

        final ImageView iconView;

        private final View rootView;

        private final View.OnClickListener clickListener;

        private final View.OnLongClickListener longClickListener;

        FileViewHolder(View itemView, View.OnClickListener clickListener,
                       View.OnLongClickListener longClickListener) {
            super(itemView);
            this.clickListener = clickListener;
            this.longClickListener = longClickListener;
            rootView = itemView.findViewById(R.id.root);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            infoView = (TextView) itemView.findViewById(R.id.info);
            nameView = (TextView) itemView.findViewById(R.id.name);

            rootView.setOnClickListener(this);
            rootView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is written into the view's tag so the shared listener can find the
            // item. A row with NO_POSITION, such as one being removed, ignores the click.
            if (clickListener != null) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    v.setTag(R.id.tag_position, position);
                    clickListener.onClick(v);
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (longClickListener != null) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    v.setTag(R.id.tag_position, position);
                    return longClickListener.onLongClick(v);
                }
            }
            // With no listener or no position, the long click is not consumed.
            return false;
        }
    }
}
