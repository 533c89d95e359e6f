package ru.talnelia.share2;

import c.b_2;

public final class SharePresenterInjector implements b_2<ShareDialogFragment> {
    /**
     * Assigns the field directly, so presenter must stay package-visible in ShareDialogFragment.
     */
    public static void injectPresenter(ShareDialogFragment instance, SharePresenter presenter) {
        instance.presenter = presenter;
    }
}
