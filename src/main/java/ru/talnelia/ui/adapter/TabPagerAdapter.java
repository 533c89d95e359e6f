/*
 * Tab pager adapter that keeps no saved state: saveState returns null and restoreState ignores its
 * input, so the base adapter's fragment state is neither saved nor restored.
 */
package ru.talnelia.ui.adapter;

import android.os.Parcelable;

import androidx.fragment.app.FragmentManager;

import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentStatePagerItemAdapter;

public class TabPagerAdapter extends FragmentStatePagerItemAdapter {
    public TabPagerAdapter(FragmentManager fm, FragmentPagerItems pages) {
        super(fm, pages);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {}

    @Override
    public Parcelable saveState() {
        return null;
    }
}
