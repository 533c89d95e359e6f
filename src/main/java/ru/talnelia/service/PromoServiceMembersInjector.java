/*
 * Static setters that assign PromoService's three package-private task fields, one setter per
 * field. PromoService calls execute on these fields from onHandleWork's handlers, so each must be
 * set before work arrives.
 */
package ru.talnelia.service;

import ru.talnelia.promo.ApproveInstallTask;
import ru.talnelia.promo.PromoCodeByUserTask;
import ru.talnelia.promo.PromoInfoTask;

public final class PromoServiceMembersInjector {

    public static void injectApproveInstallTask(PromoService instance, ApproveInstallTask approveInstallTask) {
        instance.approveInstallTask = approveInstallTask;
    }

    public static void injectPromoCodeTask(PromoService instance, PromoCodeByUserTask promoCodeTask) {
        instance.promoCodeTask = promoCodeTask;
    }

    public static void injectPromoInfoTask(PromoService instance, PromoInfoTask promoInfoTask) {
        instance.promoInfoTask = promoInfoTask;
    }
}
