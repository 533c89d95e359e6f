/*
 * Dagger factory that builds a FileExplorerPresenter through FileExplorerModule. get() passes the
 * stored module and import-presenter provider to provideFileExplorerFromProvider. That method
 * pulls a FileImportPresenter from the provider and hands it to provideFileExplorerInstance.
 * provideFileExplorerInstance calls the module and throws a NullPointerException if the result is
 * null.
 */
package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.fileimport.FileImportPresenter;
import ru.talnelia.ui.filexlorer.FileExplorerPresenter;

public final class FileExplorerProvider implements Factory<FileExplorerPresenter> {
	private final FileExplorerModule module;
	private final Provider<FileImportPresenter> importPresenterProvider;

	public FileExplorerProvider(FileExplorerModule module, Provider<FileImportPresenter> importPresenterProvider) {
		this.module = module;
		this.importPresenterProvider = importPresenterProvider;
	}

	public static FileExplorerProvider create(FileExplorerModule module, Provider<FileImportPresenter> importPresenterProvider) {
		return new FileExplorerProvider(module, importPresenterProvider);
	}

	public static FileExplorerPresenter provideFileExplorerInstance(FileExplorerModule module, FileImportPresenter presenter) {
		return Preconditions.checkNotNull(module.provideFileExplorer(presenter), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static FileExplorerPresenter provideFileExplorerFromProvider(FileExplorerModule module, Provider<FileImportPresenter> importPresenterProvider) {
		// The import presenter is fetched here rather than at construction, so each get() asks the
		// provider again instead of reusing one instance.
		return provideFileExplorerInstance(module, importPresenterProvider.get());
	}

	@Override
	public FileExplorerPresenter get() {
		return provideFileExplorerFromProvider(this.module, this.importPresenterProvider);
	}
}
