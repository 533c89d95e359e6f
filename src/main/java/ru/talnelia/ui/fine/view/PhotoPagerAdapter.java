/*
 * Pages through a fixed array of bitmaps. Each page inflates the photo item layout, shows one
 * bitmap and is added to the pager container. The page view itself serves as the key object, so
 * isViewFromObject compares by identity and destroyItem simply removes that view.
 */
package ru.talnelia.ui.fine.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import ru.gibddrus.R;

public class PhotoPagerAdapter extends PagerAdapter {

    private Bitmap[] photos;
    LayoutInflater inflater;
    Context context;

    public PhotoPagerAdapter(Context context, Bitmap[] photos) {
        this.context = context;
        this.photos = photos;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The array is set only in the constructor, so the page count equals its length and does
        // not change.
        return photos.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false and then added by hand, because a PagerAdapter must add
        // its page to the container itself.
        View itemView = inflater.inflate(R.layout.viewpager_photo_item, container, false);

        ImageView imgView = (ImageView) itemView.findViewById(R.id.image);
        imgView.setImageBitmap(photos[position]);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
