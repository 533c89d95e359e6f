/*
 * Feeds a list of ShareTarget entries into an AdapterView, one row per target showing its icon and
 * label. getView reuses recycled rows through a ViewHolder kept in the row's tag, so the icon and
 * title views are looked up once per inflated row.
 */
package ru.talnelia.share2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.gibddrus.R;
import ru.talnelia.share.ShareTarget;

public class ShareAdapter extends BaseAdapter {

    private List<ShareTarget> items;
    private Context context;

    public ShareAdapter(Context context, List<ShareTarget> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id matches the same target only while the list is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ShareTarget shareTarget = (ShareTarget) getItem(position);
        ViewHolder holder;

        if (convertView == null) {
            // Inflating with a null parent means the layout's root layout parameters are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_share, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled row always carries the holder set when it was inflated, so the tag cast
            // holds.
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bind(shareTarget);

        return convertView;
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView title;

        ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.app_icon);
            title = (TextView) view.findViewById(R.id.app_title);
        }

        void bind(ShareTarget target) {
            icon.setImageDrawable(target.icon);
            title.setText(target.label);
        }
    }
}
