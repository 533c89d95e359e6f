/*
 * No-argument callback that MaskedTextWatcher runs when its field gains focus.
 */
package ru.talnelia.typography.textinput;

public interface FocusAction {
    void perform();
}
