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
import ru.talnelia.di3.AppContextFactory;
import ru.talnelia.di3.AppModule;
import ru.talnelia.di3.AppProvider;
import ru.talnelia.di3.CacheProvider;
import ru.talnelia.di3.CompositeServiceFactory;
import ru.talnelia.di3.ComponentModule;
import ru.talnelia.di3.ContextProvider;
import ru.talnelia.di3.DataCacheFactory;
import ru.talnelia.di3.DataModule;
import ru.talnelia.di3.DataRepositoryFactory;
import ru.talnelia.di3.DataSourceFactory;
import ru.talnelia.di3.IoSchedulerProvider;
import ru.talnelia.di3.LoaderProvider;
import ru.talnelia.di3.MainSchedulerProvider;
import ru.talnelia.di3.ResolverProvider;
import ru.talnelia.di3.SchedulerModule;
import ru.talnelia.di3.ServiceModule;
import ru.talnelia.di3.ServiceProvider;
import ru.talnelia.di3.SettingsBindingModule;
import ru.talnelia.di3.SettingsProvider;
import ru.talnelia.di3.StorageManagerProvider;
import ru.talnelia.di3.StorageModule;
import ru.talnelia.di3.SyncerProvider;
import ru.talnelia.di3.ViewStateModule;
import ru.talnelia.di3.ViewStateProvider;
import ru.talnelia.fineservice.FcmHelper;
import ru.talnelia.garage.GarageRepository;
import ru.talnelia.garage.GarageInteractorFactory;
import ru.talnelia.garage.GarageSenderFactory;
import ru.talnelia.payment.PaymentGateway;
import ru.talnelia.payment.PaymentPresenter;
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
    private Provider<Context> contextProvider;
    private Provider<DbManager> databaseProvider;
    private Provider<GarageRepository> preferenceStore;
    private Provider<GarageHelper> garageRepository;
    private GarageInteractorFactory preferenceModule;
    private Provider<GarageSyncer> syncController;
    private Provider<PayHistoryHelper> payRepository;
    private Provider<PaymentGateway> userStore;
    private Provider<PaymentRepository> profileStore;
    private Provider<GarageService> apiService;
    private Provider<TransactionChecker> cacheStore;
    private Provider<FineFactory> fineRepository;
    private Provider<App> appProvider;
    private Provider<AutoPayRunner> syncService;
    private Provider<FcmHelper> networkRepository;
    private SettingsBindingModule applicationModule;

    /**
     * applicationModule is kept because getAnalyticsTracker reads it on every call. The other
     * modules are used only while initialize wires the providers.
     */
    private AppComponentImpl(AppComponentBuilder appComponentBuilder) {
        applicationModule = appComponentBuilder.settingsBindingModule;
        initialize(appComponentBuilder);
    }

    private void initialize(final AppComponentBuilder appComponentBuilder) {
        // Order matters: each provider is built from providers assigned earlier in this method.
        // DoubleCheck.provider runs the wrapped factory on the first get() and returns that same
        // instance afterwards, so each wrapped binding is one instance per component.
        contextProvider = DoubleCheck.provider(ContextProvider.create(appComponentBuilder.appModule));
        databaseProvider = DoubleCheck.provider(StorageManagerProvider.create(appComponentBuilder.storageModule, this.contextProvider));
        preferenceStore = DoubleCheck.provider(ResolverProvider.create(appComponentBuilder.componentModule, this.databaseProvider));
        garageRepository = DoubleCheck.provider(SyncerProvider.create(appComponentBuilder.componentModule, this.databaseProvider, this.preferenceStore));
        // This factory is not cached here. It is read only by syncController, which is cached.
        preferenceModule = GarageInteractorFactory.create(this.preferenceStore);
        syncController = DoubleCheck.provider(CompositeServiceFactory.create(appComponentBuilder.viewStateModule, preferenceModule, GarageSenderFactory.create()));
        payRepository = DoubleCheck.provider(CacheProvider.create(appComponentBuilder.componentModule, this.databaseProvider));
        userStore = DoubleCheck.provider(DataSourceFactory.create(appComponentBuilder.dataModule));
        profileStore = DoubleCheck.provider(DataRepositoryFactory.create(appComponentBuilder.dataModule, this.payRepository));
        apiService = DoubleCheck.provider(ViewStateProvider.create(appComponentBuilder.viewStateModule, this.syncController));
        this.cacheStore = DoubleCheck.provider(DataCacheFactory.create(appComponentBuilder.dataModule));
        this.fineRepository = DoubleCheck.provider(LoaderProvider.create(appComponentBuilder.componentModule, this.databaseProvider));
        this.appProvider = DoubleCheck.provider(AppProvider.create(appComponentBuilder.appModule));
        this.syncService = DoubleCheck.provider(AppContextFactory.create(appComponentBuilder.viewStateModule, this.appProvider));
        this.networkRepository = DoubleCheck.provider(ServiceProvider.create(appComponentBuilder.serviceModule, this.payRepository));
        DoubleCheck.provider(IoSchedulerProvider.create(appComponentBuilder.schedulerModule));
        DoubleCheck.provider(MainSchedulerProvider.create(appComponentBuilder.schedulerModule));

    }


    private App injectAppDependencies(App app) {
        // Every value injected into App comes from a cached provider, so App shares these
        // instances with all other consumers of this component.
        AppMembersInjector.injectPrefs(app, this.garageRepository.get());
        AppMembersInjector.injectApiClient(app, this.payRepository.get());
        AppMembersInjector.injectSession(app, this.preferenceStore.get());
        AppMembersInjector.injectDatabase(app, this.syncController.get());
        return app;
    }

    private FineListFragment injectFineViewDependencies(FineListFragment fineListFragment) {
        FinesListMembersInjector.injectFineFactory(fineListFragment, fineRepository.get());
        FinesListMembersInjector.injectGarageHelper(fineListFragment, garageRepository.get());
        return fineListFragment;
    }

    private ListToPayFragment injectHomeFragmentDependencies(ListToPayFragment listToPayFragment) {
        ListToPayFragmentMembersInjector.injectAutoPayController(listToPayFragment, apiService.get());
        return listToPayFragment;
    }

    private GarageListActivity injectGarageListDependencies(GarageListActivity garageListActivity) {
        GarageListActivityInjector.injectSyncManager(garageListActivity, apiService.get());
        return garageListActivity;
    }

    private GarageListFragment injectGarageItemViewDependencies(GarageListFragment garageListFragment) {
        GarageListFragmentInjector.injectHelper(garageListFragment, garageRepository.get());
        return garageListFragment;
    }

    private SettingsFragment injectPreferenceViewDependencies(SettingsFragment settingsFragment) {
        SettingsFragmentMembersInjector.injectGarageService(settingsFragment, apiService.get());
        return settingsFragment;
    }

    private AutoPayRunner injectSyncServiceDependencies(AutoPayRunner autoPayRunner) {
        // A new retryer is built on every injection, around a new PaymentPresenter. The gateway
        // and repository passed into that presenter are the cached instances.
        AutoPayRunnerMembersInjector.injectRetryer(autoPayRunner, createServiceModule());
        return autoPayRunner;
    }

    public static AppComponentBuilder builder() {
        return new AppComponentBuilder();
    }

    /**
     * Not cached: each call constructs a new presenter.
     */
    private PaymentPresenter createAuthProvider() {
        return new PaymentPresenter(userStore.get(), profileStore.get());
    }

    private Object createServiceModule() {
        return AutoPayRetryerFactory.create(createAuthProvider());
    }

    @Override
    public AutoPayRunner getSyncService() {
        return syncService.get();
    }

    @Override
    public void injectApp(App app) {
        injectAppDependencies(app);
    }

    @Override
    public void injectFineView(FineListFragment fineListFragment) {
        injectFineViewDependencies(fineListFragment);
    }

    @Override
    public void injectHomeFragment(ListToPayFragment listToPayFragment) {
        injectHomeFragmentDependencies(listToPayFragment);
    }

    @Override
    public void injectGarageList(GarageListActivity garageListActivity) {
        injectGarageListDependencies(garageListActivity);
    }

    @Override
    public void injectGarageItemView(GarageListFragment garageListFragment) {
        injectGarageItemViewDependencies(garageListFragment);
    }

    @Override
    public void injectPreferenceView(SettingsFragment settingsFragment) {
        injectPreferenceViewDependencies(settingsFragment);
    }

    @Override
    public void injectSyncService(AutoPayRunner autoPayRunner) {
        injectSyncServiceDependencies(autoPayRunner);
    }

    /**
     * Getters backed by cached providers return the same instance on every call.
     */
    @Override
    public FineFactory getFineRepository() {
        return this.fineRepository.get();
    }

    @Override
    public FcmHelper getNetworkRepository() {
        return this.networkRepository.get();
    }

    @Override
    public PayHistoryHelper getPayRepository() {
        return this.payRepository.get();
    }

    @Override
    public GarageHelper getGarageRepository() {
        return this.garageRepository.get();
    }

    @Override
    public DbManager getDatabaseProvider() {
        return this.databaseProvider.get();
    }

    @Override
    public PaymentGateway getUserStore() {
        return this.userStore.get();
    }

    @Override
    public PaymentRepository getProfileStore() {
        return this.profileStore.get();
    }

    @Override
    public GarageService getApiService() {
        return this.apiService.get();
    }

    @Override
    public TransactionChecker getCacheStore() {
        return this.cacheStore.get();
    }

    @Override
    public PromoApi getAnalyticsTracker() {
        // Not cached: each call creates a new PromoApiImpl and passes it through SettingsProvider
        // together with the stored module.
        return  SettingsProvider.provideSettings(applicationModule, new PromoApiImpl());
    }

    /**
     * Every module except AppModule gets a default instance when unset. AppModule has no default.
     */
    public static final class AppComponentBuilder {
        private ComponentModule componentModule;
        private StorageModule storageModule;
        private AppModule appModule;
        private ViewStateModule viewStateModule;
        private DataModule dataModule;
        private SettingsBindingModule settingsBindingModule;
        private ServiceModule serviceModule;
        private SchedulerModule schedulerModule;

        private AppComponentBuilder() {
        }

        public AppComponent build() {
            if (componentModule == null) {
                componentModule = new ComponentModule();
            }
            if (storageModule == null) {
                storageModule = new StorageModule();
            }
            // Throws IllegalStateException unless setDatabaseModule was called before build.
            Preconditions.checkBuilderRequirement(appModule, AppModule.class);
            if (viewStateModule == null) {
                viewStateModule = new ViewStateModule();
            }
            if (dataModule == null) {
                dataModule = new DataModule();
            }
            if (settingsBindingModule == null) {
                settingsBindingModule = new SettingsBindingModule();
            }
            if (serviceModule == null) {
                serviceModule = new ServiceModule();
            }
            if (schedulerModule == null) {
                schedulerModule = new SchedulerModule();
            }
            return new AppComponentImpl(this);
        }

        /**
         * This is the only way to supply the AppModule that build requires.
         */
        public AppComponentBuilder setDatabaseModule(AppModule appModule) {
            // The setters reject null, so a module cannot be cleared once set.
            Preconditions.checkNotNull(appModule);
            this.appModule = appModule;
            return this;
        }

        /**
         * The module set here is also held by the built component for getAnalyticsTracker.
         */
        public AppComponentBuilder setApplicationModule(SettingsBindingModule applicationModule) {
            Preconditions.checkNotNull(applicationModule);
            this.settingsBindingModule = applicationModule;
            return this;
        }

        public AppComponentBuilder setRepositoryModule(StorageModule storageModule) {
            Preconditions.checkNotNull(storageModule);
            this.storageModule = storageModule;
            return this;
        }

        public AppComponentBuilder setNetworkModule(ServiceModule serviceModule) {
            Preconditions.checkNotNull(serviceModule);
            this.serviceModule = serviceModule;
            return this;
        }

        public AppComponentBuilder setStorageModule(ComponentModule componentModule) {
            Preconditions.checkNotNull(componentModule);
            this.componentModule = componentModule;
            return this;
        }

        public AppComponentBuilder setLoggingModule(SchedulerModule schedulerModule) {
            Preconditions.checkNotNull(schedulerModule);
            this.schedulerModule = schedulerModule;
            return this;
        }

        public AppComponentBuilder setFineModule(ViewStateModule viewStateModule) {
            Preconditions.checkNotNull(viewStateModule);
            this.viewStateModule = viewStateModule;
            return this;
        }

        public AppComponentBuilder setStateModule(DataModule dataModule) {
            Preconditions.checkNotNull(dataModule);
            this.dataModule = dataModule;
            return this;
        }
    }
}
