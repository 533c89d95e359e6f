package ru.talnelia.ui.filexlorer;

import c.b_2;

public final class FileExplorerFragmentMembersInjector implements b_2<FileExplorerFragment> {

    /**
     * Writes the package-private presenter field directly, with no null check.
     */
    public static void injectPresenter(FileExplorerFragment instance, FileExplorerPresenter presenter) {
        instance.presenter = presenter;
    }
}
