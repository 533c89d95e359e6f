/*
 * Supplies presenter instances for the promo screens; each method builds a new presenter, and only
 * the enter-promo-code presenter takes a dependency, the install report task.
 */
package ru.talnelia.di3;

import ru.talnelia.promo.InstallReportTask;
import ru.talnelia.ui.promo.EnterPromoCodePresenter;
import ru.talnelia.ui.promo.MenuPromoPresenter;
import ru.talnelia.ui.promo.PromoPresenter;
import ru.talnelia.ui.promo.WinPromoPresenter;

public class PromoModule {

    /**
     * Passes the supplied task straight into the presenter's constructor.
     */
    EnterPromoCodePresenter enterPromoCodePresenter(InstallReportTask task) {
        return new EnterPromoCodePresenter(task);
    }

    PromoPresenter promoPresenter() {
        return new PromoPresenter();
    }

    MenuPromoPresenter menuPromoPresenter() {
        return new MenuPromoPresenter();
    }

    WinPromoPresenter winPromoPresenter() {
        return new WinPromoPresenter();
    }
}
