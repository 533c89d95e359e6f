package ru.talnelia.di3;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

import ru.talnelia.fileimport.FileImportPresenter;
import ru.talnelia.ui.filexlorer.FileExplorerPresenter;

/**
 * Factory for FileExplorerPresenter; a FileImportPresenter is fetched from its provider per get().
 */
public final class FileExplorerProvider implements Factory<FileExplorerPresenter> {
	private final FileExplorerModule module;
	private final Provider<FileImportPresenter> viewProvider;

	public FileExplorerProvider(FileExplorerModule module, Provider<FileImportPresenter> viewProvider) {
		this.module = module;
		this.viewProvider = viewProvider;
	}

	public static FileExplorerProvider create(FileExplorerModule module, Provider<FileImportPresenter> viewProvider) {
		return new FileExplorerProvider(module, viewProvider);
	}

	public static FileExplorerPresenter provideFileExplorerInstance(FileExplorerModule module, FileImportPresenter presenter) {
		// A null presenter from the module fails here with a NullPointerException.
		return Preconditions.checkNotNull(module.provideFileExplorer(presenter), "Cannot return null from a non-@Nullable @Provides method");
	}

	public static FileExplorerPresenter provideFileExplorerFromProvider(FileExplorerModule module, Provider<FileImportPresenter> viewProvider) {
		// The import presenter is resolved first, then passed to the module.
		return provideFileExplorerInstance(module, viewProvider.get());
	}

	@Override
	public FileExplorerPresenter get() {
		return provideFileExplorerFromProvider(this.module, this.viewProvider);
	}
}
