/*
 * Assigns a presenter to ShareDialogFragment's package-private field during injection.
 */
package ru.talnelia.share2;

public final class SharePresenterInjector {
    public static void injectPresenter(ShareDialogFragment instance, SharePresenter presenter) {
        instance.presenter = presenter;
    }
}
