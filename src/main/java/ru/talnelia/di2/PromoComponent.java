/*
 * Supplies the promo service and four promo fragments with their tasks and presenters. A caller
 * gets a PromoBuilder from builder(), passes the required AppComponent and optionally a
 * PromoModule, then calls build(). Each public inject method hands the instance to a private
 * helper that sets fields through the matching MembersInjector. Tasks are built anew on every
 * call, each over a fresh getPromoApi() result. Presenters come from the module's factory methods,
 * so the component itself holds only the module and AppComponent.
 */
package ru.talnelia.di2;

import dagger.internal.Preconditions;
import ru.talnelia.di3.EnterPromoCodePresenterFactory;
import ru.talnelia.di3.PromoModule;
import ru.talnelia.di3.MenuPromoPresenterProvider;
import ru.talnelia.di3.PromoPresenterFactory;
import ru.talnelia.di3.WinPromoPresenterProvider;
import ru.talnelia.service.PromoService;
import ru.talnelia.service.PromoServiceMembersInjector;
import ru.talnelia.promo.ApproveInstallTask;
import ru.talnelia.promo.InstallReportTask;
import ru.talnelia.promo.PromoCodeByUserTask;
import ru.talnelia.promo.PromoInfoTask;
import ru.talnelia.ui.promo.AbsPromoFragmentMembersInjector;
import ru.talnelia.ui.promo.EnterPromoCodeFragment;
import ru.talnelia.ui.promo.EnterPromoCodeFragmentMembersInjector;
import ru.talnelia.ui.promo.EnterPromoCodePresenter;
import ru.talnelia.ui.promo.MenuPromoFragment;
import ru.talnelia.ui.promo.MenuPromoFragmentMembersInjector;
import ru.talnelia.ui.promo.PromoFragment;
import ru.talnelia.ui.promo.PromoFragmentMembersInjector;
import ru.talnelia.ui.promo.WinPromoFragment;
import ru.talnelia.ui.promo.WinPromoFragmentMembersInjector;

public final class PromoComponent implements PromoInjector {

    /**
     * Never null once build has run, because build falls back to a new PromoModule; every
     * presenter is obtained from it.
     */
    private PromoModule promoModule;

    /**
     * The source of the promo API for all four task types; build refuses to proceed without it.
     */
    private AppComponent appComponent;

    /**
     * Reached only through PromoBuilder.build, which has already ensured both values are non-null.
     */
    private PromoComponent(PromoBuilder builder) {
        this.appComponent = builder.appComponent;
        this.promoModule = builder.promoModule;
    }

    public static PromoBuilder builder() {
        return new PromoBuilder();
    }

    /**
     * Each task gets its own getPromoApi() result. A null from AppComponent throws
     * NullPointerException and leaves the later task fields unset.
     */
    private PromoService injectPromoService(PromoService instance) {
        PromoServiceMembersInjector.injectPromoInfoTask(instance, promoInfoTask());
        PromoServiceMembersInjector.injectPromoCodeTask(instance, promoCodeByUserTask());
        PromoServiceMembersInjector.injectApproveInstallTask(instance, approveInstallTask());
        return instance;
    }

    private EnterPromoCodeFragment injectEnterPromoCodeFragment(EnterPromoCodeFragment instance) {
        // The presenter is created with a fresh InstallReportTask, so each injected fragment gets
        // its own task, not a shared one.
        EnterPromoCodeFragmentMembersInjector.injectPresenter(instance, enterPromoCodePresenter());
        return instance;
    }

    /**
     * providePromoPresenter is called twice, so both fields refer to one object only if the module returns
     * the same one each time.
     */
    private PromoFragment injectPromoFragment(PromoFragment instance) {
        AbsPromoFragmentMembersInjector.injectPresenter(instance, PromoPresenterFactory.providePromoPresenter(promoModule));
        PromoFragmentMembersInjector.injectPresenter(instance, PromoPresenterFactory.providePromoPresenter(promoModule));
        return instance;
    }

    private MenuPromoFragment injectMenuPromoFragment(MenuPromoFragment instance) {
        // Every promo fragment also gets the base-class presenter from providePromoPresenter before its
        // own presenter is set.
        AbsPromoFragmentMembersInjector.injectPresenter(instance, PromoPresenterFactory.providePromoPresenter(promoModule));
        // The fragment's own presenter comes from a separate module method, so it is a different
        // field and possibly a different object from the base-class presenter set just above.
        MenuPromoFragmentMembersInjector.injectPresenter(instance, MenuPromoPresenterProvider.provideMenuPromoPresenter(promoModule));
        return instance;
    }

    private WinPromoFragment injectWinPromoFragment(WinPromoFragment instance) {
        // Same two-step pattern as the menu fragment: base-class presenter first, then the
        // win-specific one.
        AbsPromoFragmentMembersInjector.injectPresenter(instance, PromoPresenterFactory.providePromoPresenter(promoModule));
        WinPromoFragmentMembersInjector.injectPresenter(instance, WinPromoPresenterProvider.provideWinPromoPresenter(promoModule));

        return instance;
    }

    private EnterPromoCodePresenter enterPromoCodePresenter() {
        // installReportTask() is evaluated before the factory call, so a null promo API throws
        // before any presenter is created.
        return EnterPromoCodePresenterFactory.provideEnterPromoCodePresenter(promoModule, installReportTask());
    }

    private ApproveInstallTask approveInstallTask() {
        // checkNotNull throws NullPointerException with this message if AppComponent returns null,
        // so no task is ever built over a null API.
        return new ApproveInstallTask(Preconditions.checkNotNull(appComponent.getPromoApi(), "Cannot return null from a non-@Nullable component method"));
    }

    private PromoCodeByUserTask promoCodeByUserTask() {
        return new PromoCodeByUserTask(Preconditions.checkNotNull(appComponent.getPromoApi(), "Cannot return null from a non-@Nullable component method"));
    }

    private PromoInfoTask promoInfoTask() {
        return new PromoInfoTask(Preconditions.checkNotNull(appComponent.getPromoApi(), "Cannot return null from a non-@Nullable component method"));
    }

    private InstallReportTask installReportTask() {
        return new InstallReportTask(Preconditions.checkNotNull(appComponent.getPromoApi(), "Cannot return null from a non-@Nullable component method"));
    }

    @Override
    public void inject(PromoService instance) {
        // The helper's return value is dropped; injection works only through the fields set on the
        // passed instance.
        injectPromoService(instance);
    }

    @Override
    public void inject(EnterPromoCodeFragment instance) {
        injectEnterPromoCodeFragment(instance);
    }

    @Override
    public void inject(PromoFragment instance) {
        injectPromoFragment(instance);

    }

    @Override
    public void inject(MenuPromoFragment instance) {
        injectMenuPromoFragment(instance);

    }

    @Override
    public void inject(WinPromoFragment winPromoFragment) {
        injectWinPromoFragment(winPromoFragment);
    }

    /**
     * Collects the inputs for one PromoComponent; appComponent must be set, promoModule may be
     * left out.
     */
    public static final class PromoBuilder {
        private PromoModule promoModule;

        private AppComponent appComponent;

        private PromoBuilder() {
        }

        public PromoBuilder appComponent(AppComponent appComponent) {
            // A null argument is rejected here with NullPointerException, not deferred to build.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public PromoBuilder promoModule(PromoModule promoModule) {
            this.promoModule = Preconditions.checkNotNull(promoModule);
            return this;
        }

        public PromoInjector build() {
            // With no module supplied, a default PromoModule is used, so the presenter factories
            // always receive a non-null module.
            if (promoModule == null) {
                this.promoModule = new PromoModule();
            }
            // Throws IllegalStateException if appComponent was never set; the module default above
            // happens first but does not prevent this check from failing.
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new PromoComponent(this);
        }
    }
}
