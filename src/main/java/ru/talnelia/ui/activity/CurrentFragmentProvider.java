/*
 * Implemented by BaseFragmentActivity to return the fragment in its container.
 */
package ru.talnelia.ui.activity;

import androidx.fragment.app.Fragment;

public interface CurrentFragmentProvider {
    Fragment getCurrentFragment();
}
