/*
 * A LinearLayoutManager whose canScrollVertically always returns false, so its list never scrolls
 * vertically. It offers only the XML-attribute constructor.
 */
package ru.talnelia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class MyLinearLayoutManager extends LinearLayoutManager {

	public MyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public boolean canScrollVertically() {
		return false;
	}
}
