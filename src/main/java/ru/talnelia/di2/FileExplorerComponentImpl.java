/*
 * Builds the small graph behind the file explorer screen. FileExplorerComponentBuilder defaults
 * both modules and requires an AppComponent before build succeeds. The constructor then chains a
 * file manager provider into an import presenter factory, and that into one cached
 * FileExplorerPresenter. injectFileExplorerFragment places that presenter into each fragment
 * passed to it.
 */
package ru.talnelia.di2;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ru.talnelia.di3.FileExplorerModule;
import ru.talnelia.di3.FileExplorerProvider;
import ru.talnelia.di3.FileManagerModule;
import ru.talnelia.di3.FileManagerProvider;
import ru.talnelia.fileimport.FileImportPresenter_Factory;
import ru.talnelia.ui.filexlorer.FileExplorerActivity;
import ru.talnelia.ui.filexlorer.FileExplorerFragment;
import ru.talnelia.ui.filexlorer.FileExplorerFragmentMembersInjector;
import ru.talnelia.ui.filexlorer.FileExplorerPresenter;

public final class FileExplorerComponentImpl implements FileExplorerInjector {
    /**
     * Only fileExplorerPresenter is read after initialize; the other two fields hold the
     * intermediate steps it was built from.
     */
    private FileManagerProvider fileManagerProvider;
    private FileImportPresenter_Factory fileImportPresenterFactory;
    private Provider<FileExplorerPresenter> fileExplorerPresenter;

    /**
     * Wiring happens in the constructor, so every provider is ready before the component leaves
     * build.
     */
    private FileExplorerComponentImpl(FileExplorerComponentBuilder fileExplorerComponentBuilder) {
        initialize(fileExplorerComponentBuilder);
    }

    public static FileExplorerComponentBuilder builder() {
        return new FileExplorerComponentBuilder();
    }

    private void initialize(final FileExplorerComponentBuilder builder) {
        // Order matters: fileImportPresenterFactory is built from fileManagerProvider, and the presenter from
        // fileImportPresenterFactory. Only the presenter is cached, so one FileExplorerPresenter is shared per
        // component instance.
        this.fileManagerProvider = FileManagerProvider.create(builder.fileManagerModule);
        this.fileImportPresenterFactory = FileImportPresenter_Factory.create(this.fileManagerProvider);
        this.fileExplorerPresenter = DoubleCheck.provider(FileExplorerProvider.create(builder.fileExplorerModule, this.fileImportPresenterFactory));
    }

    private FileExplorerFragment injectFileExplorerFragmentDependencies(FileExplorerFragment fileExplorerFragment) {
        // Every fragment injected through one component gets the same presenter, while a second
        // component built from a new builder has its own.
        FileExplorerFragmentMembersInjector.injectPresenter(fileExplorerFragment, fileExplorerPresenter.get());
        return fileExplorerFragment;
    }

    @Override
    public void injectFileExplorerActivity(FileExplorerActivity fileExplorerActivity) {
    }

    @Override
    public void injectFileExplorerFragment(FileExplorerFragment fileExplorerFragment) {
        injectFileExplorerFragmentDependencies(fileExplorerFragment);
    }

    /**
     * fileExplorerModule has no setter, so it is always the default instance. The file manager
     * module defaults only when it is unset.
     */
    public static final class FileExplorerComponentBuilder {
        private FileExplorerModule fileExplorerModule;
        private FileManagerModule fileManagerModule;
        private AppComponent appComponent;

        private FileExplorerComponentBuilder() {
        }

        /**
         * Null is rejected with NullPointerException; the stored component satisfies the check in
         * build.
         */
        public FileExplorerComponentBuilder setAppComponent(AppComponent appComponent) {
            Preconditions.checkNotNull(appComponent);
            this.appComponent = appComponent;
            return this;
        }

        /**
         * Optional: without it, build uses a new default FileManagerModule.
         */
        public FileExplorerComponentBuilder setFileManagerModule(FileManagerModule fileManagerModule) {
            Preconditions.checkNotNull(fileManagerModule);
            this.fileManagerModule = fileManagerModule;
            return this;
        }

        /**
         * Defaults are written into the builder's fields, so building twice reuses the same module
         * objects but creates a separate presenter cache each time.
         */
        public FileExplorerInjector build() {
            if (fileExplorerModule == null) {
                fileExplorerModule = new FileExplorerModule();
            }
            if (fileManagerModule == null) {
                fileManagerModule = new FileManagerModule();
            }
            // Throws IllegalStateException when setAppComponent was never called.
            Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
            return new FileExplorerComponentImpl(this);
        }
    }
}
