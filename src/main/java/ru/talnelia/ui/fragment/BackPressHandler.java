/*
 * Single-method back-press callback whose boolean result is interpreted by the caller.
 */
package ru.talnelia.ui.fragment;

public interface BackPressHandler {
    boolean onBackPressed();
}
