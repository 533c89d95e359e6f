package ru.talnelia.di2;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import ru.talnelia.di3.ProcessorModule;
import ru.talnelia.di3.ProcessorProvider;
import ru.talnelia.di3.RepositoryModule;
import ru.talnelia.di3.RepositoryProvider;
import ru.talnelia.share2.ShareDialogFragment;
import ru.talnelia.share2.SharePresenterInjector;
import ru.talnelia.share2.SharePresenter;
import ru.talnelia.share.ShareTargetSource;
import ru.talnelia.share.ShareTargetSourceFactory;

/**
 * Only the share dialog is injected here. Both the share target source and the presenter are
 * cached for the life of this component.
 */
public final class FineComponent implements FineInjector {
    private Provider<SharePresenter> sharePresenterProvider;

    private ShareTargetSourceFactory shareTargetSourceFactory;

    private Provider<ShareTargetSource> shareTargetSourceProvider;

    private FineComponent(FineBuilder builder) {
        initialize(builder);
    }

    public static FineBuilder builder() {
        return new FineBuilder();
    }

    /**
     * The source provider must exist before the factory that wraps it, and the factory must exist
     * before the presenter provider.
     */
    private void initialize(final FineBuilder builder) {
        this.shareTargetSourceProvider =
                DoubleCheck.provider(RepositoryProvider.create(builder.repositoryModule));
        this.shareTargetSourceFactory = ShareTargetSourceFactory.create(shareTargetSourceProvider);
        this.sharePresenterProvider =
                DoubleCheck.provider(ProcessorProvider.create(builder.processorModule, shareTargetSourceFactory));
    }

    private ShareDialogFragment injectShareDialogFragment(ShareDialogFragment instance) {
        SharePresenterInjector.injectPresenter(instance, sharePresenterProvider.get());
        return instance;
    }

    @Override
    public void inject(ShareDialogFragment dialogFragment) {
        injectShareDialogFragment(dialogFragment);
    }

    public static final class FineBuilder {
        private ProcessorModule processorModule;

        private RepositoryModule repositoryModule;

        private AppComponent appComponent;

        private FineBuilder() {
        }

        public FineBuilder appComponent(AppComponent appComponent) {
            this.appComponent = Preconditions.checkNotNull(appComponent);
            return this;
        }

        public FineBuilder processorModule(ProcessorModule processorModule) {
            this.processorModule = Preconditions.checkNotNull(processorModule);
            return this;
        }

        public FineBuilder repositoryModule(RepositoryModule repositoryModule) {
            this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
            return this;
        }

        /**
         * Modules default to new instances. AppComponent is still required, and build throws
         * IllegalStateException without it, even though this component stores no reference to it.
         */
        public FineInjector build() {
            if (processorModule == null) {
                this.processorModule = new ProcessorModule();
            }
            if (repositoryModule == null) {
                this.repositoryModule = new RepositoryModule();
            }
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new FineComponent(this);
        }
    }
}
