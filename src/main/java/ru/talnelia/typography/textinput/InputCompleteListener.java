/*
 * No-argument callback that MaskedTextWatcher invokes after it checks an edit.
 */
package ru.talnelia.typography.textinput;

public interface InputCompleteListener {
    void onComplete();
}
