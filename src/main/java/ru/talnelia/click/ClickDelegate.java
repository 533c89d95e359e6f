/*
 * Forwards clicks from a control to the wrapped view, clicking it only when it exists and is
 * enabled.
 */
package ru.talnelia.click;

import android.view.View;

public class ClickDelegate implements View.OnClickListener {
    private final View view;

    public ClickDelegate(View view) {
        this.view = view;
    }

    @Override
    public void onClick(View controlView) {
        if (view != null && view.isEnabled()) {
            view.performClick();
        }
    }
}
