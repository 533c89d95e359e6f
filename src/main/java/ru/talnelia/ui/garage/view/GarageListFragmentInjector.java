/*
 * Writes the given GarageHelper into the fragment's mGarageHelper, replacing any earlier value; a
 * null instance throws NullPointerException.
 */
package ru.talnelia.ui.garage.view;

import ru.talnelia.data.GarageHelper;

/**
 * Sets the garage helper field on a GarageListFragment instance directly.
 */
public final class GarageListFragmentInjector {
    public static void injectHelper(GarageListFragment instance, GarageHelper helper) {
        instance.mGarageHelper = helper;
    }
}
