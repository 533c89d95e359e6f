/*
 * Declares what the application-wide graph hands out: getters that return shared services, helpers
 * and the auto-pay runner, and inject methods that fill the fields of objects built outside the
 * graph, such as the App, fragments, an activity and an AutoPayRunner. In AppComponentImpl every
 * getter except getPromoApi returns one instance cached for the component's lifetime.
 */
package ru.talnelia.di2;

import ru.talnelia.App;
import ru.talnelia.account.AutoPayRunner;
import ru.talnelia.account.GarageService;
import ru.talnelia.data.DbManager;
import ru.talnelia.data.FineFactory;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.data.PayHistoryHelper;
import ru.talnelia.fineservice.FcmHelper;
import ru.talnelia.payment.PaymentGateway;
import ru.talnelia.payment.PaymentRepository;
import ru.talnelia.payment.TransactionChecker;
import ru.talnelia.promo.PromoApi;
import ru.talnelia.ui.fine.view.FineListFragment;
import ru.talnelia.ui.fragment.ListToPayFragment;
import ru.talnelia.ui.garage.view.GarageListActivity;
import ru.talnelia.ui.garage.view.GarageListFragment;
import ru.talnelia.ui.preference.SettingsFragment;

public interface AppComponent {

    AutoPayRunner getAutoPayRunner();


    /* - - - - -
    MEMBER INJECTOR
    - - - - - - */
    void injectApp(App instance);
    @Deprecated
    void injectFineListFragment(FineListFragment instance);
    @Deprecated
    void injectListToPayFragment(ListToPayFragment instance);
    /**
     * Unlike the fragment injectors beside it, this one is not deprecated; it gives the activity
     * the same GarageService that the list-to-pay and settings fragments receive.
     */
    void injectGarageListActivity(GarageListActivity instance);
    @Deprecated
    void injectGarageListFragment(GarageListFragment instance);
    @Deprecated
    void injectSettingsFragment(SettingsFragment instance);
    /**
     * AutoPayRunner has both forms: getAutoPayRunner returns the component's own instance, while
     * this method fills an instance created elsewhere.
     */
    void injectAutoPayRunner(AutoPayRunner instance);

    /* - - - - -
    REST of EXPOSED TYPES
    - - - - - - */
    FineFactory getFineFactory();
    FcmHelper getFcmHelper();
    PayHistoryHelper getPayHistoryHelper();
    GarageHelper getGarageHelper();
    DbManager getDbManager();
    PaymentGateway getPaymentGateway();
    PaymentRepository getPaymentRepository();
    GarageService getGarageService();
    TransactionChecker getTransactionChecker();
    PromoApi getPromoApi();

}
