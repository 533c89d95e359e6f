/*
 * Declares one injection entry point for the file explorer activity and one for its fragment.
 */
package ru.talnelia.di2;

import ru.talnelia.ui.filexlorer.FileExplorerActivity;
import ru.talnelia.ui.filexlorer.FileExplorerFragment;

public interface FileExplorerInjector {
    void injectFileExplorerActivity(FileExplorerActivity instance);
    void injectFileExplorerFragment(FileExplorerFragment instance);
}
