/*
 * View contract with one operation that sets a checked state.
 */
package ru.talnelia.mvp;

public interface ToggleView {
    void setChecked(boolean checked);
}
