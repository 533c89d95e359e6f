/*
 * Assigns a presenter to a FileExplorerFragment's package-private field for injection.
 */
package ru.talnelia.ui.filexlorer;

public final class FileExplorerFragmentMembersInjector {

    public static void injectPresenter(FileExplorerFragment instance, FileExplorerPresenter presenter) {
        instance.presenter = presenter;
    }
}
