package ru.talnelia.ui.fragment;

/**
 * Loading show and hide callbacks; implementers must provide both methods.
 */
public interface FragmentLifecycle {
    void showLoading();
    void hideLoading();
}
