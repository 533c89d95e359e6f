package ru.talnelia.ui.fragment;

import c.MembersInjector;

public final class ListToPayFragmentMembersInjector implements MembersInjector<ListToPayFragment> {
  /**
   * Writes the package-private field directly, with no check for null.
   */
  public static void injectAutoPayController(
      ListToPayFragment instance, ru.talnelia.account.GarageService autoPayController) {
    instance.autoPayController = autoPayController;
  }
}
