/*
 * Injects the history, payment and receipts screens. The constructor runs initialize once to link
 * a chain of providers: three adapters read the payment repository, gateway and transaction
 * checker from AppComponent on each get, and loader and service providers are built over them. The
 * three presenter providers at the end are wrapped in DoubleCheck. As a result, every fragment
 * injected through one ScreenComponent shares one presenter per type, while the two activities get
 * PayHistoryHelper straight from AppComponent at injection time. The component must be obtained
 * through ScreenBuilder with an AppComponent set.
 */
package ru.talnelia.di2;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.talnelia.checks.CheckLinkTaskFactory;
import ru.talnelia.di3.CheckLinkSourceModule;
import ru.talnelia.di3.CheckLinkSourceProvider;
import ru.talnelia.di3.HistoryDetailPresenterFactory;
import ru.talnelia.di3.HistoryListPresenterFactory;
import ru.talnelia.di3.HistoryModule;
import ru.talnelia.di3.ReceiptsPresenterModule;
import ru.talnelia.di3.ReceiptsPresenterProvider;
import ru.talnelia.payments.ReceiptsPresenter;
import ru.talnelia.payments.ReceiptsFragment;
import ru.talnelia.payments.ReceiptsPresenterInjector;
import ru.talnelia.payment.PayRemoveLoaderProvider;
import ru.talnelia.payment.PayListLoaderProvider;
import ru.talnelia.payment.PaymentGateway;
import ru.talnelia.payment.PayHistoryServiceProvider;
import ru.talnelia.payment.PaymentRepository;
import ru.talnelia.payment.TransactionCheckLoaderProvider;
import ru.talnelia.payment.TransactionChecker;
import ru.talnelia.ui.history.HistoryActivity;
import ru.talnelia.ui.history.HistoryActivityInjector;
import ru.talnelia.ui.history.HistoryDetailFragment;
import ru.talnelia.ui.history.HistoryFragment;
import ru.talnelia.ui.history.HistoryFragmentInjector;
import ru.talnelia.ui.history.HistoryListPresenter;
import ru.talnelia.ui.history.HistoryDetailPresenter;
import ru.talnelia.ui.history.HistoryDetailFragmentInjector;
import ru.talnelia.ui.pay.PayActivity;
import ru.talnelia.ui.pay.PayActivityMembersInjector;

public final class ScreenComponent implements HistoryPayInjector {
    /**
     * These three are the only providers the inject methods read; each is memoized by DoubleCheck,
     * so it returns the same presenter on every get.
     */
    private Provider<HistoryListPresenter> historyPresenterProvider;
    private Provider<HistoryDetailPresenter> historyDetailPresenterProvider;
    private Provider<ReceiptsPresenter> receiptsPresenterProvider;

    /**
     * Intermediate providers kept as fields only to feed the presenter providers; no inject method
     * reads them directly.
     */
    private PayListLoaderProvider payListLoaderProvider;

    private CheckLinkSourceProvider checkLinkSourceProvider;

    private TransactionCheckLoaderProvider transactionCheckLoaderProvider;

    private PaymentRepositoryProvider paymentRepositoryProvider;

    private PayHistoryServiceProvider payHistoryServiceProvider;

    private PaymentGatewayProvider paymentGatewayProvider;

    private TransactionCheckerProvider transactionCheckerProvider;

    private PayRemoveLoaderProvider payRemoveLoaderProvider;

    private CheckLinkTaskFactory checkLinkTaskFactory;

    /**
     * Used directly by the activity injections for PayHistoryHelper; the provider adapters keep
     * their own reference to the same object.
     */
    private AppComponent appComponent;

    /**
     * initialize reads builder.appComponent rather than this field, so the assignment order here
     * does not affect the provider wiring.
     */
    private ScreenComponent(ScreenBuilder builder) {
        this.appComponent = builder.appComponent;
        initialize(builder);
    }

    public static ScreenBuilder builder() {
        return new ScreenBuilder();
    }

    /**
     * Order matters here. Each provider is created after the ones passed into it; for example,
     * paymentRepositoryProvider comes before payListLoaderProvider, payHistoryServiceProvider and
     * payRemoveLoaderProvider. Moving a line above its inputs would pass null into the factory.
     */
    private void initialize(final ScreenBuilder builder) {
        // Creating the adapter does not call AppComponent yet; the repository is requested only
        // when some provider calls get.
        this.paymentRepositoryProvider = new PaymentRepositoryProvider(builder.appComponent);
        this.payListLoaderProvider = PayListLoaderProvider.create(paymentRepositoryProvider);

        // The gateway and repository providers both feed the pay history service, so both must
        // exist before that service's provider is created.
        this.paymentGatewayProvider = new PaymentGatewayProvider(builder.appComponent);
        this.payHistoryServiceProvider = PayHistoryServiceProvider.create(paymentGatewayProvider, paymentRepositoryProvider);
        // DoubleCheck makes the first get build the list presenter and every later get, from any
        // HistoryFragment injected here, return that same object.
        this.historyPresenterProvider =
                DoubleCheck.provider(HistoryListPresenterFactory.create(builder.historyModule, payListLoaderProvider, payHistoryServiceProvider));

        // The checker is fetched lazily from AppComponent, as with the repository.
        this.transactionCheckerProvider = new TransactionCheckerProvider(builder.appComponent);
        this.transactionCheckLoaderProvider = TransactionCheckLoaderProvider.create(transactionCheckerProvider);

        // Shares the same repository provider as the list loader; no second adapter is created.
        this.payRemoveLoaderProvider = PayRemoveLoaderProvider.create(paymentRepositoryProvider);
        this.historyDetailPresenterProvider =
                DoubleCheck.provider(HistoryDetailPresenterFactory.create(builder.historyModule, transactionCheckLoaderProvider, payRemoveLoaderProvider));

        // ScreenBuilder has no setter for checkLinkSourceModule, so this always uses the default
        // CheckLinkSourceModule created in build.
        this.checkLinkSourceProvider = CheckLinkSourceProvider.create(builder.checkLinkSourceModule);
        // Depends on the check link source, which depends only on the default module, so this
        // chain needs nothing from AppComponent.
        this.checkLinkTaskFactory = CheckLinkTaskFactory.create(checkLinkSourceProvider);
        // The receipts presenter is memoized too, so all ReceiptsFragments injected through this
        // component share one presenter.
        this.receiptsPresenterProvider =
                DoubleCheck.provider(ReceiptsPresenterProvider.create(builder.receiptsPresenterModule, checkLinkTaskFactory));
    }

    private HistoryActivity injectHistoryActivity(HistoryActivity instance) {
        HistoryActivityInjector.injectPayHistoryHelper(
                instance, Preconditions.checkNotNull(appComponent.getPayHistoryHelper(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    private HistoryFragment injectHistoryFragment(HistoryFragment instance) {
        // The first call creates the presenter; any later HistoryFragment gets the same instance
        // for the lifetime of this component.
        HistoryFragmentInjector.injectPresenter(instance, historyPresenterProvider.get());
        return instance;
    }

    private HistoryDetailFragment injectHistoryDetailFragment(HistoryDetailFragment instance) {
        // Returns the memoized detail presenter, shared across detail fragments injected here.
        HistoryDetailFragmentInjector.injectPresenter(instance, historyDetailPresenterProvider.get());
        return instance;
    }

    private PayActivity injectPayActivity(PayActivity instance) {
        // Fetched from AppComponent on each injection, not cached, unlike the presenters.
        PayActivityMembersInjector.injectPayHistoryHelper(
                instance,
                Preconditions.checkNotNull(appComponent.getPayHistoryHelper(), "Cannot return null from a non-@Nullable component method"));
        return instance;
    }

    private ReceiptsFragment injectReceiptsFragment(ReceiptsFragment instance) {
        // Uses the cached receipts presenter from the DoubleCheck provider.
        ReceiptsPresenterInjector.injectPresenter(instance, receiptsPresenterProvider.get());
        return instance;
    }

    @Override
    public void inject(HistoryActivity activity) {
        injectHistoryActivity(activity);
    }

    @Override
    public void inject(HistoryFragment fragment) {
        injectHistoryFragment(fragment);
    }

    @Override
    public void inject(HistoryDetailFragment detailFragment) {
        injectHistoryDetailFragment(detailFragment);
    }

    @Override
    public void inject(PayActivity instance) {
        injectPayActivity(instance);
    }

    @Override
    public void inject(ReceiptsFragment fragment) {
        injectReceiptsFragment(fragment);
    }

    /**
     * historyModule and receiptsPresenterModule are optional and default to new instances. appComponent
     * is required.
     */
    public static final class ScreenBuilder {
        /**
         * Left null unless the setter is called; build replaces null with a default before the
         * component reads it.
         */
        private HistoryModule historyModule;

        private ReceiptsPresenterModule receiptsPresenterModule;

        /**
         * No setter assigns this field, so only build's default ever fills it.
         */
        private CheckLinkSourceModule checkLinkSourceModule;

        private AppComponent appComponent;

        private ScreenBuilder() {
        }

        public ScreenBuilder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public ScreenBuilder receiptsPresenterModule(ReceiptsPresenterModule receiptsPresenterModule) {
            // A null module is rejected with NullPointerException; leaving it unset is what
            // selects the default.
            this.receiptsPresenterModule = Preconditions.checkNotNull(receiptsPresenterModule);
            return this;
        }

        public ScreenBuilder historyModule(HistoryModule historyModule) {
            this.historyModule = Preconditions.checkNotNull(historyModule);
            return this;
        }

        public HistoryPayInjector build() {
            // Each of the three optional modules is defaulted independently before the required
            // appComponent is checked.
            if (historyModule == null) {
                this.historyModule = new HistoryModule();
            }
            if (receiptsPresenterModule == null) {
                this.receiptsPresenterModule = new ReceiptsPresenterModule();
            }
            if (checkLinkSourceModule == null) {
                this.checkLinkSourceModule = new CheckLinkSourceModule();
            }
            // Throws IllegalStateException if appComponent was not set; the defaults above are
            // already in place by then.
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new ScreenComponent(this);
        }
    }

    /**
     * Adapts AppComponent.getTransactionChecker to Provider; each get calls the getter again and
     * throws NullPointerException on null, so a missing checker shows up when a loader requests
     * it, not at build.
     */
    private static class TransactionCheckerProvider implements Provider<TransactionChecker> {
        private final AppComponent appComponent;

        TransactionCheckerProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public TransactionChecker get() {
            return Preconditions.checkNotNull(appComponent.getTransactionChecker(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Same adapter for the payment gateway: a fresh getter call on each get, with a null check.
     */
    private static class PaymentGatewayProvider implements Provider<PaymentGateway> {
        private final AppComponent appComponent;

        PaymentGatewayProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public PaymentGateway get() {
            return Preconditions.checkNotNull(appComponent.getPaymentGateway(), "Cannot return null from a non-@Nullable component method");
        }
    }

    /**
     * Same adapter for the payment repository; three downstream providers share this one instance.
     */
    private static class PaymentRepositoryProvider implements Provider<PaymentRepository> {
        private final AppComponent appComponent;

        PaymentRepositoryProvider(AppComponent appComponent) {
            this.appComponent = appComponent;
        }

        @Override
        public PaymentRepository get() {
            return Preconditions.checkNotNull(appComponent.getPaymentRepository(), "Cannot return null from a non-@Nullable component method");
        }
    }
}
