/*
 * Enumerates two constants, IMPORT and EXPORT, with no fields or behavior.
 */
package ru.talnelia.ui.filexlorer;

public enum FileExplorerType {

    IMPORT,
    EXPORT
}
