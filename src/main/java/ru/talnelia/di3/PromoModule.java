package ru.talnelia.di3;

import ru.talnelia.promo.InstallReportTask;
import ru.talnelia.ui.promo.EnterPromoCodePresenter;
import ru.talnelia.ui.promo.MenuPromoPresenter;
import ru.talnelia.ui.promo.PromoPresenter;
import ru.talnelia.ui.promo.WinPromoPresenter;

/**
 * Each method returns a new presenter. Only the promo-code entry presenter takes a dependency, the
 * InstallReportTask.
 */
public class PromoModule {

    EnterPromoCodePresenter promoHandler(InstallReportTask task) {
        return new EnterPromoCodePresenter(task);
    }

    PromoPresenter promoScreen() {
        return new PromoPresenter();
    }

    MenuPromoPresenter promoDetails() {
        return new MenuPromoPresenter();
    }

    WinPromoPresenter promoList() {
        return new WinPromoPresenter();
    }
}
