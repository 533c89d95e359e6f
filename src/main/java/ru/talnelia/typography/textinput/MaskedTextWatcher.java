/*
 * Keeps a masked input field in step with a chain of neighbouring fields. Before each change the
 * old text is saved. After it, the new text is padded with the tail of each completion template
 * and matched against the pattern, and a failing or overlong entry is put back to the saved text.
 * Once the field reports its max length, focus jumps to the next view. Backspace at the start, or
 * focusing this field while the previous one is not full, sends focus back to the previous field.
 */
package ru.talnelia.typography.textinput;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.talnelia.ui.widget.WatchedEditText;
import ru.talnelia.utils.ViewUtils;

public class MaskedTextWatcher implements TextWatcher, View.OnFocusChangeListener {

    private final WatchedEditText editText;
    private final View nextView;
    private final View.OnFocusChangeListener focusListener;
    private final Pattern pattern;
    private final int maxLength;
    private final InputCompleteListener completeListener;
    private final FocusAction focusAction;
    private final String[] completions;
    private boolean suppressChanges;
    /**
     * Text from before the current user edit, written back whenever that edit is rejected.
     */
    private String lastText;

    public MaskedTextWatcher(final WatchedEditText editText,
                             final WatchedEditText previousEditText,
                             final WatchedEditText nextEditText,
                             Pattern tester,
                             final String[] completions,
                             InputCompleteListener listener) {
        this(editText, previousEditText, nextEditText, tester, completions, listener, null);
    }

    public MaskedTextWatcher(final WatchedEditText editText,
                             final WatchedEditText previousEditText,
                             final WatchedEditText nextEditText,
                             Pattern tester,
                             final String[] completions,
                             final InputCompleteListener listener,
                             View.OnFocusChangeListener focusChangeListener) {
        this.editText = editText;
        editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        this.nextView = nextEditText;
        this.suppressChanges = false;
        this.editText.watching = false;
        this.pattern = tester;
        this.completions = completions;
        this.completeListener = listener;
        this.focusListener = focusChangeListener;
        // On focus gain, sends focus and the keyboard back to the previous field unless that field
        // has reached its max length, so the fields fill in order.
        this.focusAction = new FocusAction() {
            @Override
            public void perform() {
                if (previousEditText != null) {
                    if (previousEditText.isMaxLengthReached()) {
                        return;
                    }
                    previousEditText.requestFocus();
                    ViewUtils.INSTANCE.showKeyboard(previousEditText);
                }
            }
        };

        this.editText.setOnFocusChangeListener(this);
        if (previousEditText != null) {
            this.editText.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Focus moves only on a Backspace key-down with the cursor at 0 or an empty
                    // field. Returning false still lets the key reach this field.
                    boolean shouldMove = keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN &&
                            (MaskedTextWatcher.this.editText.getSelectionStart() == 0 || MaskedTextWatcher.this.editText.getText().length() == 0);
                    if (shouldMove) {
                        previousEditText.requestFocus();
                        previousEditText.setSelection(previousEditText.getText().length());
                    }
                    return false;
                }
            });
        }
        // Max length comes from the first completion only. With no completions it is 0, so any
        // non-empty text exceeds it and is rolled back.
        this.maxLength = completions == null || completions.length <= 0 ? 0 : completions[0].length();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (!editText.isEnabled()) {
            return;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if (!editText.isEnabled()) {
            return;
        }
        if (!suppressChanges) {
            lastText = s.toString();
        }
    }

    private void setTextSilently(CharSequence text) {
        if (!editText.isEnabled()) {
            return;
        }
        suppressChanges = true;
        editText.watching = true;
        // setText runs this watcher again. suppressChanges makes that nested pass skip saving
        // lastText and skip validation.
        editText.setText(text);
        if (!TextUtils.isEmpty(text)) {
            editText.setSelection(text.length());
        }
        suppressChanges = false;
        editText.watching = false;
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (!editText.isEnabled()) {
            return;
        }
        boolean state = true;
        if (!(suppressChanges || s.length() <= 0 || pattern == null)) {
            if (s.length() > maxLength) {
                // Overlong text is rolled back here, but the method does not return, so the
                // completion check below still runs.
                setTextSilently(lastText);
            }
            if (completions != null) {
                state = true;
                for (String completion : completions) {
                    // Pads the typed text with the rest of the completion. For example, typed "12"
                    // with completion "AB-CD" tests "12-CD". Math.min means input as long as the
                    // completion or longer gets nothing appended.
                    final String totalValue = String.format("%s%s", s.toString(), completion.substring(Math.min(completion.length(), s.length())));
                    final Matcher matcher = pattern.matcher(totalValue);
                    state = matcher.matches();
                    if (state) {
                        break;
                    }
                }
            }

            // When no completion makes the pattern match, the edit is rolled back.
            if (!state) {
                setTextSilently(lastText);
            }

            if (editText.isMaxLengthReached() && nextView != null) {
                nextView.requestFocus();
            }
            // Fires for each non-empty, non-suppressed edit whenever a pattern is set, including
            // edits that were just rolled back.
            if (completeListener != null) {
                completeListener.onComplete();
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The external listener hears both focus gain and focus loss, while focusAction runs only
        // on gain.
        if (focusListener != null) {
            focusListener.onFocusChange(v, hasFocus);
        }
        if (!hasFocus) {
            return;
        }
        if (focusAction != null) {
            focusAction.perform();
        }
    }
}
