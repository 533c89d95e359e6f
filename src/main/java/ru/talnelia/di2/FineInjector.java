package ru.talnelia.di2;

import ru.talnelia.share2.ShareDialogFragment;

/**
 * Implemented by FineComponent, which caches the share presenter for each component.
 */
public interface FineInjector {
    void inject(ShareDialogFragment instance);
}
