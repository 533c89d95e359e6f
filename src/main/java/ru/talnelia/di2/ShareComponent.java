/*
 * Wires the share dialog's dependencies by hand, following Dagger's component pattern. The builder
 * gathers modules, the constructor runs initialize once, and inject hands each ShareDialogFragment
 * a presenter. Data flows from ShareTargetSourceModule through a cached source provider into
 * ShareTargetTaskFactory, and from there into the presenter provider together with
 * SharePresenterModule. The providers are fields of this instance, so two components built
 * separately hold separate sources and separate presenters.
 */
package ru.talnelia.di2;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.talnelia.di3.SharePresenterModule;
import ru.talnelia.di3.SharePresenterProvider;
import ru.talnelia.di3.ShareTargetSourceModule;
import ru.talnelia.di3.ShareTargetSourceProvider;
import ru.talnelia.share2.ShareDialogFragment;
import ru.talnelia.share2.SharePresenterInjector;
import ru.talnelia.share2.SharePresenter;
import ru.talnelia.share.ShareTargetSource;
import ru.talnelia.share.ShareTargetTaskFactory;

/**
 * Only the share dialog is injected here. Both the share target source and the presenter are
 * cached for the life of this component.
 */
public final class ShareComponent implements ShareInjector {
    private Provider<SharePresenter> sharePresenterProvider;

    /**
     * Not wrapped in DoubleCheck, unlike the two providers on either side of it.
     */
    private ShareTargetTaskFactory shareTargetTaskFactory;

    private Provider<ShareTargetSource> shareTargetSourceProvider;

    /**
     * Private, so instances come only from ShareBuilder.build(), which fills in missing modules
     * before initialize reads them.
     */
    private ShareComponent(ShareBuilder builder) {
        initialize(builder);
    }

    public static ShareBuilder builder() {
        return new ShareBuilder();
    }

    /**
     * The source provider must exist before the factory that wraps it, and the factory must exist
     * before the presenter provider.
     */
    private void initialize(final ShareBuilder builder) {
        this.shareTargetSourceProvider =
                DoubleCheck.provider(ShareTargetSourceProvider.create(builder.shareTargetSourceModule));
        this.shareTargetTaskFactory = ShareTargetTaskFactory.create(shareTargetSourceProvider);
        this.sharePresenterProvider =
                DoubleCheck.provider(SharePresenterProvider.create(builder.sharePresenterModule, shareTargetTaskFactory));
    }

    private ShareDialogFragment injectShareDialogFragment(ShareDialogFragment instance) {
        // sharePresenterProvider.get() returns the cached presenter, so every fragment injected by
        // this component receives the same SharePresenter.
        SharePresenterInjector.injectPresenter(instance, sharePresenterProvider.get());
        return instance;
    }

    @Override
    public void inject(ShareDialogFragment dialogFragment) {
        injectShareDialogFragment(dialogFragment);
    }

    public static final class ShareBuilder {
        private SharePresenterModule sharePresenterModule;

        private ShareTargetSourceModule shareTargetSourceModule;

        private AppComponent appComponent;

        private ShareBuilder() {
        }

        public ShareBuilder appComponent(AppComponent appComponent) {
            // Each setter rejects null at once with NullPointerException. A module can be missing
            // only if its setter was never called, and build then supplies a default.
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public ShareBuilder sharePresenterModule(SharePresenterModule sharePresenterModule) {
            this.sharePresenterModule = Preconditions.checkNotNull(sharePresenterModule);
            return this;
        }

        public ShareBuilder shareTargetSourceModule(ShareTargetSourceModule shareTargetSourceModule) {
            this.shareTargetSourceModule = Preconditions.checkNotNull(shareTargetSourceModule);
            return this;
        }

        /**
         * Modules default to new instances. AppComponent is still required, and build throws
         * IllegalStateException without it, even though this component stores no reference to it.
         */
        public ShareInjector build() {
            // For example, builder().appComponent(c).build() gets a new SharePresenterModule and a
            // new ShareTargetSourceModule here, while builder().build() with no AppComponent fails
            // at the check below.
            if (sharePresenterModule == null) {
                this.sharePresenterModule = new SharePresenterModule();
            }
            if (shareTargetSourceModule == null) {
                this.shareTargetSourceModule = new ShareTargetSourceModule();
            }
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new ShareComponent(this);
        }
    }
}
