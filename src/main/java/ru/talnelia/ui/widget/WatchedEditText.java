/*
 * A typeface edit text that redraws continuously and strips spaces on request. It also tracks a
 * maximum length that it only records and never enforces.
 */
package ru.talnelia.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.text.InputType;
import android.util.AttributeSet;

public class WatchedEditText extends TypefaceEditText {
	public boolean watching;
	private int maxLength;

	public WatchedEditText(Context context) {
		super(context);
	}

	public WatchedEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WatchedEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void disableSuggestions() {
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Request another redraw after every frame
		invalidate();
	}

	public boolean isMaxLengthReached() {
		// maxLength starts at 0, so before setMaxLength is called this reports true even for empty
		// text.
		return this.getText().length() >= maxLength;
	}

public String getTextWithoutSpaces() {
	// Removes only space characters; for example, "12 34" gives "1234", and tabs stay.
	return getText().toString().replace(" ", "");
}

public void setMaxLength(int maxLength) {
	this.maxLength = maxLength;
}

public int getMaxLength() {
	return maxLength;
}
}
