/*
 * Sets the GarageService field of a SettingsFragment, used for autopay syncing and cancelled in
 * onDestroy.
 */
package ru.talnelia.ui.preference;

import ru.talnelia.account.GarageService;

public final class SettingsFragmentMembersInjector {
  public static void injectGarageService(SettingsFragment instance, GarageService garageService) {
    instance.garageService = garageService;
  }
}
