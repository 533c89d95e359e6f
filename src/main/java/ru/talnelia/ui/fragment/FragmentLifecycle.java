package ru.talnelia.ui.fragment;

/**
 * Resume and pause callbacks; implementers must provide both methods.
 */
public interface FragmentLifecycle {
    void onResume2();
    void onPause2();
}
