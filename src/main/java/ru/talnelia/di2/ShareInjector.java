/*
 * The single injection entry point for the share dialog fragment.
 */
package ru.talnelia.di2;

import ru.talnelia.share2.ShareDialogFragment;

/**
 * Implemented by ShareComponent, which caches the share presenter for each component.
 */
public interface ShareInjector {
    void inject(ShareDialogFragment instance);
}
