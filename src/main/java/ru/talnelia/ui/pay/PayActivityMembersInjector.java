/*
 * Sets the PayHistoryHelper field of a PayActivity, which saveResultUrl then uses.
 */
package ru.talnelia.ui.pay;

import ru.talnelia.data.PayHistoryHelper;

public final class PayActivityMembersInjector {
  public static void injectPayHistoryHelper(PayActivity instance, PayHistoryHelper payHistoryHelper) {
    instance.payHistoryHelper = payHistoryHelper;
  }
}
