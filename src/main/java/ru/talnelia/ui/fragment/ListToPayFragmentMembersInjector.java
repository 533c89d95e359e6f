package ru.talnelia.ui.fragment;

public final class ListToPayFragmentMembersInjector {
  /**
   * Writes the package-private field directly, with no check for null.
   */
  public static void injectAutoPayController(
      ListToPayFragment instance, ru.talnelia.account.GarageService autoPayController) {
    instance.autoPayController = autoPayController;
  }
}
