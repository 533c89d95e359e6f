/*
 * Fills a connectivity receiver and three background services with objects taken from
 * AppComponent. A caller obtains a ReceiverBuilder, sets the required AppComponent and builds.
 * Each inject call then reads the needed values from AppComponent getters at that moment, checking
 * each is non-null, and stores nothing else. InstanceIdUpdateService additionally receives a
 * PromoChanceController built fresh over a PromoChanceSource that wraps the promo API.
 */
package ru.talnelia.di2;

import dagger.internal.Preconditions;
import ru.talnelia.account.PromoChanceController;
import ru.talnelia.account.PromoChanceSource;
import ru.talnelia.receiver.ConnectionChangeReceiver;
import ru.talnelia.receiver.ConnectionChangeReceiverInjector;
import ru.talnelia.service.CheckFineService;
import ru.talnelia.service.CheckFineServiceMembersInjector;
import ru.talnelia.service.FinesFirebaseMessagingService;
import ru.talnelia.service.FinesFirebaseMessagingServiceMembersInjector;
import ru.talnelia.service.InstanceIdUpdateService;
import ru.talnelia.service.InstanceIdUpdateServiceMembersInjector;

public final class ReceiverComponent implements ReceiverInjector {
    /**
     * The only state; each injection reads its dependencies through this object's getters rather
     * than caching them.
     */
    private AppComponent appComponent;

    /**
     * Reached only from build, after appComponent has been checked for null.
     */
    private ReceiverComponent(ReceiverBuilder builder) {
        this.appComponent = builder.appComponent;
    }

    public static ReceiverBuilder builder() {
        return new ReceiverBuilder();
    }

    private ConnectionChangeReceiver injectConnectionChangeReceiver(ConnectionChangeReceiver instance) {
        // A null GarageService throws NullPointerException and the receiver's field stays unset.
        ConnectionChangeReceiverInjector.injectGarageService(
                instance,
                Preconditions.checkNotNull(appComponent.getGarageService(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    /**
     * The first field is set before the second value is read. If getFineFactory returns null,
     * the service ends up with only the first field set.
     */
    private CheckFineService injectCheckFineService(CheckFineService instance) {
        CheckFineServiceMembersInjector.injectGarageHelper(
                instance,
                Preconditions.checkNotNull(appComponent.getGarageHelper(), "Cannot return null from a non-@Nullable component method"));

        CheckFineServiceMembersInjector.injectFineFactory(
                instance,
                Preconditions.checkNotNull(appComponent.getFineFactory(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    private FinesFirebaseMessagingService injectFinesFirebaseMessagingService(FinesFirebaseMessagingService instance) {
        // getFcmHelper's result is stored as the message handler; a null result throws instead.
        FinesFirebaseMessagingServiceMembersInjector.injectMessageHandler(
                instance,
                Preconditions.checkNotNull(appComponent.getFcmHelper(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    /**
     * Fields are set in this order. A null from getAutoPayRunner or getGarageService throws and stops
     * before the remaining fields are set.
     */
    private InstanceIdUpdateService injectInstanceIdUpdateService(InstanceIdUpdateService instance) {
        InstanceIdUpdateServiceMembersInjector.injectAutoPayRunner(
                instance,
                Preconditions.checkNotNull(appComponent.getAutoPayRunner(), "Cannot return null from a non-@Nullable component method"));
        InstanceIdUpdateServiceMembersInjector.injectGarageService(
                instance,
                Preconditions.checkNotNull(appComponent.getGarageService(), "Cannot return null from a non-@Nullable component method"));
        // Evaluated last, so it runs only if both earlier getters returned non-null; a null promo
        // API inside it throws after the first two fields are already set.
        InstanceIdUpdateServiceMembersInjector.injectPromoChanceController(
                instance,
                promoChanceController());
        return instance;
    }


    @Override
    public void inject(ConnectionChangeReceiver instance) {
        // Delegates to the helper and ignores its returned instance.
        injectConnectionChangeReceiver(instance);
    }

    @Override
    public void inject(CheckFineService instance) {
        injectCheckFineService(instance);
    }

    @Override
    public void inject(FinesFirebaseMessagingService instance) {
        injectFinesFirebaseMessagingService(instance);
    }

    @Override
    public void inject(InstanceIdUpdateService instance) {
        injectInstanceIdUpdateService(instance);
    }

    /**
     * Builds a new controller and source on every call, so each injected service gets its own
     * pair.
     */
    private PromoChanceController promoChanceController() {
        return new PromoChanceController(promoChanceSource());
    }

    private PromoChanceSource promoChanceSource() {
        // Throws NullPointerException if AppComponent returns no promo API.
        return new PromoChanceSource(Preconditions.checkNotNull(appComponent.getPromoApi(), "Cannot return null from a non-@Nullable component method"));
    }

    /**
     * Holds the single required input, AppComponent, until build.
     */
    public static final class ReceiverBuilder {
        private AppComponent appComponent;

        private ReceiverBuilder() {
        }

        public ReceiverBuilder appComponent(AppComponent appComponent) {
            // A null argument fails immediately with NullPointerException.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public ReceiverInjector build() {
            // Throws IllegalStateException when appComponent was never supplied.
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new ReceiverComponent(this);
        }
    }
}
