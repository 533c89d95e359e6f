package ru.talnelia.ui.preference;

import c.b_2;

import ru.talnelia.account.GarageService;

public final class SettingsFragmentMembersInjector implements b_2<SettingsFragment> {
  /**
   * Writes the field directly, so garageService must stay non-private in this package.
   */
  public static void injectGarageService(SettingsFragment instance, GarageService garageService) {
    instance.garageService = garageService;
  }
}
