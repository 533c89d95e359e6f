package ru.talnelia.ui.garage.view;

import c.b_2;

import ru.talnelia.data.GarageHelper;

/**
 * Sets the garage helper field on a GarageListFragment instance directly.
 */
public final class GarageItemFragmentInjector implements b_2<GarageListFragment> {
    public static void injectHelper(GarageListFragment instance, GarageHelper helper) {
        instance.garageHelper = helper;
    }
}
