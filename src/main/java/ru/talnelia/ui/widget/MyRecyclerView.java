/*
 * A RecyclerView that requires ten times the platform's minimum fling velocity, so slower flings
 * are ignored.
 */
package ru.talnelia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class MyRecyclerView extends RecyclerView {

	public MyRecyclerView(Context context) {
		super(context);
	}

	public MyRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int getMinFlingVelocity() {
		// For example, a base minimum of 50 pixels per second becomes 500.
		return super.getMinFlingVelocity() * 10;
	}
}
