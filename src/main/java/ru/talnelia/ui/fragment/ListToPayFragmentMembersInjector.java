/*
 * Assigns the garage service to the fragment's package-private field during injection.
 */
package ru.talnelia.ui.fragment;

public final class ListToPayFragmentMembersInjector {
  public static void injectGarageService(
      ListToPayFragment instance, ru.talnelia.account.GarageService garageService) {
    instance.garageService = garageService;
  }
}
