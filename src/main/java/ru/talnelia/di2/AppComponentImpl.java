/*
 * Assembles the application graph by hand. AppComponentBuilder collects modules and fills any
 * unset one with a default, except AppModule, which must be supplied. build then passes the
 * builder to the constructor, whose initialize call turns the modules into providers. Each stored
 * provider is wrapped with DoubleCheck, so the first get creates an instance and every later get,
 * from any thread, returns that same one. The inject methods read those providers and hand the
 * instances to member injectors, while the cached getters return them directly, so an injected
 * object and a getter caller share the same instances.
 */
package ru.talnelia.di2;

import android.content.Context;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.talnelia.App;
import ru.talnelia.AppMembersInjector;
import ru.talnelia.account.AutoPayRetryerFactory;
import ru.talnelia.account.AutoPayRunner;
import ru.talnelia.account.AutoPayRunnerMembersInjector;
import ru.talnelia.account.GarageService;
import ru.talnelia.account.GarageSyncer;
import ru.talnelia.data.DbManager;
import ru.talnelia.data.FineFactory;
import ru.talnelia.data.GarageHelper;
import ru.talnelia.data.PayHistoryHelper;
import ru.talnelia.di3.AutoPayRunnerFactory;
import ru.talnelia.di3.AppModule;
import ru.talnelia.di3.AppProvider;
import ru.talnelia.di3.PayHistoryHelperProvider;
import ru.talnelia.di3.GarageSyncerFactory;
import ru.talnelia.di3.DbModule;
import ru.talnelia.di3.ContextProvider;
import ru.talnelia.di3.TransactionCheckerFactory;
import ru.talnelia.di3.PaymentModule;
import ru.talnelia.di3.PaymentRepositoryFactory;
import ru.talnelia.di3.PaymentGatewayFactory;
import ru.talnelia.di3.IoSchedulerProvider;
import ru.talnelia.di3.FineFactoryProvider;
import ru.talnelia.di3.MainSchedulerProvider;
import ru.talnelia.di3.GarageRepositoryProvider;
import ru.talnelia.di3.SchedulerModule;
import ru.talnelia.di3.FcmModule;
import ru.talnelia.di3.FcmHelperProvider;
import ru.talnelia.di3.PromoApiModule;
import ru.talnelia.di3.PromoApiProvider;
import ru.talnelia.di3.DbManagerProvider;
import ru.talnelia.di3.StorageModule;
import ru.talnelia.di3.GarageHelperProvider;
import ru.talnelia.di3.AccountModule;
import ru.talnelia.di3.GarageServiceProvider;
import ru.talnelia.fineservice.FcmHelper;
import ru.talnelia.garage.GarageRepository;
import ru.talnelia.garage.GarageInteractorFactory;
import ru.talnelia.garage.GarageSenderFactory;
import ru.talnelia.payment.PaymentGateway;
import ru.talnelia.payment.PayHistoryService;
import ru.talnelia.payment.PaymentRepository;
import ru.talnelia.payment.TransactionChecker;
import ru.talnelia.promo.PromoApi;
import ru.talnelia.promo.PromoApiImpl;
import ru.talnelia.ui.fine.view.FineListFragment;
import ru.talnelia.ui.fine.view.FinesListMembersInjector;
import ru.talnelia.ui.fragment.ListToPayFragment;
import ru.talnelia.ui.fragment.ListToPayFragmentMembersInjector;
import ru.talnelia.ui.garage.view.GarageListFragmentInjector;
import ru.talnelia.ui.garage.view.GarageListActivity;
import ru.talnelia.ui.garage.view.GarageListActivityInjector;
import ru.talnelia.ui.garage.view.GarageListFragment;
import ru.talnelia.ui.preference.SettingsFragment;
import ru.talnelia.ui.preference.SettingsFragmentMembersInjector;

public final class AppComponentImpl implements AppComponent {
    /**
     * Each Provider field is assigned once in initialize. contextProvider, appProvider and
     * garageInteractorFactory are read only inside initialize, to build other providers; the rest
     * are read by the getters and inject methods.
     */
    private Provider<Context> contextProvider;
    private Provider<DbManager> dbManagerProvider;
    private Provider<GarageRepository> garageRepositoryProvider;
    private Provider<GarageHelper> garageHelperProvider;
    private GarageInteractorFactory garageInteractorFactory;
    private Provider<GarageSyncer> garageSyncerProvider;
    private Provider<PayHistoryHelper> payHistoryHelperProvider;
    private Provider<PaymentGateway> paymentGatewayProvider;
    private Provider<PaymentRepository> paymentRepositoryProvider;
    private Provider<GarageService> garageServiceProvider;
    private Provider<TransactionChecker> transactionCheckerProvider;
    private Provider<FineFactory> fineFactoryProvider;
    private Provider<App> appProvider;
    private Provider<AutoPayRunner> autoPayRunnerProvider;
    private Provider<FcmHelper> fcmHelperProvider;
    private PromoApiModule promoApiModule;

    /**
     * promoApiModule is kept because getPromoApi reads it on every call. The other
     * modules are used only while initialize wires the providers.
     */
    private AppComponentImpl(AppComponentBuilder appComponentBuilder) {
        promoApiModule = appComponentBuilder.promoApiModule;
        // initialize runs after the builder has filled every module, since build calls this
        // constructor only once its defaults are set.
        initialize(appComponentBuilder);
    }

    private void initialize(final AppComponentBuilder appComponentBuilder) {
        // Assignment order matters: each create call receives the provider field as it stands at
        // that moment, so a provider must be assigned before any line that passes it on, or the
        // later one would be built around null.
        contextProvider = DoubleCheck.provider(ContextProvider.create(appComponentBuilder.appModule));
        // The cached DbManager is the one database handle behind the garage repository, garage
        // helper, pay history helper and fine factory, since all four receive this same provider.
        dbManagerProvider = DoubleCheck.provider(DbManagerProvider.create(appComponentBuilder.storageModule, this.contextProvider));
        garageRepositoryProvider = DoubleCheck.provider(GarageRepositoryProvider.create(appComponentBuilder.dbModule, this.dbManagerProvider));
        // The garage helper receives both the DbManager and the garage repository, so it shares
        // the repository instance given to App.
        garageHelperProvider = DoubleCheck.provider(GarageHelperProvider.create(appComponentBuilder.dbModule, this.dbManagerProvider, this.garageRepositoryProvider));
        // This factory is not cached here. It is read only by garageSyncerProvider, which is cached.
        garageInteractorFactory = GarageInteractorFactory.create(this.garageRepositoryProvider);
        // The syncer is built from the account module, the uncached interactor factory and a
        // sender factory that takes no module.
        garageSyncerProvider = DoubleCheck.provider(GarageSyncerFactory.create(appComponentBuilder.accountModule, garageInteractorFactory, GarageSenderFactory.create()));
        payHistoryHelperProvider = DoubleCheck.provider(PayHistoryHelperProvider.create(appComponentBuilder.dbModule, this.dbManagerProvider));
        // The gateway and the transaction checker depend on the payment module alone.
        paymentGatewayProvider = DoubleCheck.provider(PaymentGatewayFactory.create(appComponentBuilder.paymentModule));
        // The payment repository depends on the cached pay history helper, so it shares the helper
        // returned by getPayHistoryHelper and the one injected into App.
        paymentRepositoryProvider = DoubleCheck.provider(PaymentRepositoryFactory.create(appComponentBuilder.paymentModule, this.payHistoryHelperProvider));
        // One GarageService is built on the cached syncer and reused by the list-to-pay fragment,
        // the settings fragment and the garage list activity.
        garageServiceProvider = DoubleCheck.provider(GarageServiceProvider.create(appComponentBuilder.accountModule, this.garageSyncerProvider));
        this.transactionCheckerProvider = DoubleCheck.provider(TransactionCheckerFactory.create(appComponentBuilder.paymentModule));
        // The fine factory is built on the shared DbManager and is both returned by getFineFactory
        // and set through injectFineListFragment.
        this.fineFactoryProvider = DoubleCheck.provider(FineFactoryProvider.create(appComponentBuilder.dbModule, this.dbManagerProvider));
        this.appProvider = DoubleCheck.provider(AppProvider.create(appComponentBuilder.appModule));
        // The auto-pay runner is created from the account module and the cached App supplied by
        // AppModule.
        this.autoPayRunnerProvider = DoubleCheck.provider(AutoPayRunnerFactory.create(appComponentBuilder.accountModule, this.appProvider));
        // The FCM helper is built over the same pay history helper as the payment repository.
        this.fcmHelperProvider = DoubleCheck.provider(FcmHelperProvider.create(appComponentBuilder.fcmModule, this.payHistoryHelperProvider));
        DoubleCheck.provider(IoSchedulerProvider.create(appComponentBuilder.schedulerModule));
        DoubleCheck.provider(MainSchedulerProvider.create(appComponentBuilder.schedulerModule));

    }


    /**
     * Fills four App fields in place with cached instances; the garage repository given here is
     * also the one inside the garage helper and the syncer's interactor factory.
     */
    private App injectAppDependencies(App app) {
        AppMembersInjector.injectGarageHelper(app, this.garageHelperProvider.get());
        AppMembersInjector.injectPayHistoryHelper(app, this.payHistoryHelperProvider.get());
        AppMembersInjector.injectGarageRepository(app, this.garageRepositoryProvider.get());
        AppMembersInjector.injectGarageSyncer(app, this.garageSyncerProvider.get());
        return app;
    }

    /**
     * Sets the fine factory and garage helper on the fragment; both are the cached instances, and
     * the garage helper is the same object App receives.
     */
    private FineListFragment injectFineListFragmentDependencies(FineListFragment fineListFragment) {
        FinesListMembersInjector.injectFineFactory(fineListFragment, fineFactoryProvider.get());
        FinesListMembersInjector.injectGarageHelper(fineListFragment, garageHelperProvider.get());
        return fineListFragment;
    }

    private ListToPayFragment injectListToPayFragmentDependencies(ListToPayFragment listToPayFragment) {
        // Gives the fragment the cached GarageService, the same one returned by getGarageService.
        ListToPayFragmentMembersInjector.injectGarageService(listToPayFragment, garageServiceProvider.get());
        return listToPayFragment;
    }

    private GarageListActivity injectGarageListActivityDependencies(GarageListActivity garageListActivity) {
        GarageListActivityInjector.injectSyncManager(garageListActivity, garageServiceProvider.get());
        return garageListActivity;
    }

    /**
     * Hands the fragment the cached garage helper, the one also given to App and the fine list
     * fragment.
     */
    private GarageListFragment injectGarageListFragmentDependencies(GarageListFragment garageListFragment) {
        GarageListFragmentInjector.injectHelper(garageListFragment, garageHelperProvider.get());
        return garageListFragment;
    }

    private SettingsFragment injectSettingsFragmentDependencies(SettingsFragment settingsFragment) {
        SettingsFragmentMembersInjector.injectGarageService(settingsFragment, garageServiceProvider.get());
        return settingsFragment;
    }

    private AutoPayRunner injectAutoPayRunnerDependencies(AutoPayRunner autoPayRunner) {
        // A new retryer is built on every injection, around a new PayHistoryService. The gateway
        // and repository passed into that presenter are the cached instances.
        AutoPayRunnerMembersInjector.injectRetryer(autoPayRunner, createAutoPayRetryer());
        return autoPayRunner;
    }

    /**
     * builder().setAppModule(module).build() is the shortest call that succeeds, with every other
     * module then taking its default.
     */
    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    /**
     * Not cached: each call constructs a new service.
     */
    private PayHistoryService createPayHistoryService() {
        // Each call pairs the cached payment gateway and repository in a fresh service, so two
        // injected runners hold distinct services over the same gateway and repository.
        return new PayHistoryService(paymentGatewayProvider.get(), paymentRepositoryProvider.get());
    }

    /**
     * The service is built first and the retryer factory wraps it; the result is typed Object here
     * and passed straight to injectRetryer.
     */
    private Object createAutoPayRetryer() {
        return AutoPayRetryerFactory.create(createPayHistoryService());
    }

    @Override
    public AutoPayRunner getAutoPayRunner() {
        // Returns the runner cached by autoPayRunnerProvider; repeated calls give the same object.
        return autoPayRunnerProvider.get();
    }

    @Override
    public void injectApp(App app) {
        // The returned App is discarded because the fields are set on the passed instance itself.
        injectAppDependencies(app);
    }

    @Override
    public void injectFineListFragment(FineListFragment fineListFragment) {
        injectFineListFragmentDependencies(fineListFragment);
    }

    @Override
    public void injectListToPayFragment(ListToPayFragment listToPayFragment) {
        injectListToPayFragmentDependencies(listToPayFragment);
    }

    @Override
    public void injectGarageListActivity(GarageListActivity garageListActivity) {
        injectGarageListActivityDependencies(garageListActivity);
    }

    @Override
    public void injectGarageListFragment(GarageListFragment garageListFragment) {
        injectGarageListFragmentDependencies(garageListFragment);
    }

    @Override
    public void injectSettingsFragment(SettingsFragment settingsFragment) {
        injectSettingsFragmentDependencies(settingsFragment);
    }

    @Override
    public void injectAutoPayRunner(AutoPayRunner autoPayRunner) {
        injectAutoPayRunnerDependencies(autoPayRunner);
    }

    @Override
    public FineFactory getFineFactory() {
        return this.fineFactoryProvider.get();
    }

    @Override
    public FcmHelper getFcmHelper() {
        return this.fcmHelperProvider.get();
    }

    @Override
    public PayHistoryHelper getPayHistoryHelper() {
        return this.payHistoryHelperProvider.get();
    }

    @Override
    public GarageHelper getGarageHelper() {
        return this.garageHelperProvider.get();
    }

    @Override
    public DbManager getDbManager() {
        return this.dbManagerProvider.get();
    }

    @Override
    public PaymentGateway getPaymentGateway() {
        return this.paymentGatewayProvider.get();
    }

    @Override
    public PaymentRepository getPaymentRepository() {
        return this.paymentRepositoryProvider.get();
    }

    @Override
    public GarageService getGarageService() {
        return this.garageServiceProvider.get();
    }

    @Override
    public TransactionChecker getTransactionChecker() {
        return this.transactionCheckerProvider.get();
    }

    @Override
    public PromoApi getPromoApi() {
        // Not cached: each call creates a new PromoApiImpl and passes it through PromoApiProvider
        // together with the stored module.
        return  PromoApiProvider.providePromoApi(promoApiModule, new PromoApiImpl());
    }

    /**
     * Each setter rejects null with NullPointerException and returns the builder for chaining;
     * calling a setter twice keeps the last module.
     */
    public static final class AppComponentBuilder {
        private DbModule dbModule;
        private StorageModule storageModule;
        private AppModule appModule;
        private AccountModule accountModule;
        private PaymentModule paymentModule;
        private PromoApiModule promoApiModule;
        private FcmModule fcmModule;
        private SchedulerModule schedulerModule;

        private AppComponentBuilder() {
        }

        /**
         * Unset modules are created here and stored in the builder's fields, so a second build on
         * the same builder reuses those module instances but yields a new component with its own
         * caches.
         */
        public AppComponent build() {
            if (dbModule == null) {
                dbModule = new DbModule();
            }
            if (storageModule == null) {
                storageModule = new StorageModule();
            }
            // Throws IllegalStateException unless setAppModule was called before build.
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            if (accountModule == null) {
                accountModule = new AccountModule();
            }
            if (paymentModule == null) {
                paymentModule = new PaymentModule();
            }
            if (promoApiModule == null) {
                promoApiModule = new PromoApiModule();
            }
            if (fcmModule == null) {
                fcmModule = new FcmModule();
            }
            if (schedulerModule == null) {
                schedulerModule = new SchedulerModule();
            }
            return new AppComponentImpl(this);
        }

        public AppComponentBuilder setAppModule(AppModule appModule) {
            // This is the only module build insists on; it feeds both the context provider and the
            // App provider.
            Preconditions.checkNotNull(appModule);
            this.appModule = appModule;
            return this;
        }

        /**
         * The module set here is also held by the built component for getPromoApi.
         */
        public AppComponentBuilder setPromoApiModule(PromoApiModule promoApiModule) {
            Preconditions.checkNotNull(promoApiModule);
            this.promoApiModule = promoApiModule;
            return this;
        }

        public AppComponentBuilder setStorageModule(StorageModule storageModule) {
            Preconditions.checkNotNull(storageModule);
            this.storageModule = storageModule;
            return this;
        }

        public AppComponentBuilder setFcmModule(FcmModule fcmModule) {
            Preconditions.checkNotNull(fcmModule);
            this.fcmModule = fcmModule;
            return this;
        }

        public AppComponentBuilder setDbModule(DbModule dbModule) {
            Preconditions.checkNotNull(dbModule);
            this.dbModule = dbModule;
            return this;
        }

        public AppComponentBuilder setSchedulerModule(SchedulerModule schedulerModule) {
            Preconditions.checkNotNull(schedulerModule);
            this.schedulerModule = schedulerModule;
            return this;
        }

        public AppComponentBuilder setAccountModule(AccountModule accountModule) {
            Preconditions.checkNotNull(accountModule);
            this.accountModule = accountModule;
            return this;
        }

        public AppComponentBuilder setPaymentModule(PaymentModule paymentModule) {
            Preconditions.checkNotNull(paymentModule);
            this.paymentModule = paymentModule;
            return this;
        }
    }
}
