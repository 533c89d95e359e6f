/*
 * A dialog fragment without a title bar that hands a result to an optional callback and can
 * dismiss itself afterwards.
 */
package ru.talnelia.ui.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import java.io.Serializable;

public class BaseDialog extends DialogFragment {
    public interface OnDialogCallback<T> extends Serializable {
        void onResult(T result);
    }

    private OnDialogCallback callback;

    /**
     * Delivers the result to the callback if one is set, then dismisses the dialog only when
     * asked. A null callback just skips delivery.
     */
    public <T> void dispatchResult(T result, boolean dismiss) {
        if (callback != null) {
            callback.onResult(result);
        }

        if (dismiss) {
            dismiss();
        }
    }

    public void setCallback(OnDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the reference means results dispatched after destruction are ignored unless
        // setCallback is called again.
        callback = null;
    }
}
