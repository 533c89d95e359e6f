/*
 * A TextInputEditText that applies a typeface read from its TypefaceEditText XML attributes.
 * Instances built with the one-argument constructor keep the default typeface.
 */
package ru.talnelia.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

import ru.gibddrus.R;
import ru.talnelia.typography.RubleFormatter;

public class TypefaceEditText extends TextInputEditText {

	public TypefaceEditText(Context context) {
		super(context);
	}

	public TypefaceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		applyTypeface(context, attrs);
	}

	public TypefaceEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		applyTypeface(context, attrs);
	}

	private void applyTypeface(Context context, AttributeSet attrs) {
		// Skipped in the layout editor preview, and when the attribute set has no named first
		// attribute.
		if (!isInEditMode() && !TextUtils.isEmpty(attrs.getAttributeName(0))) {
			setTypeface(RubleFormatter.loadTypefaceFromAttrs(context, attrs, R.styleable.TypefaceEditText, 0));
		}
	}

}
