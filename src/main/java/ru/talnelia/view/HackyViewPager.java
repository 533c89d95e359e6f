/*
 * A ViewPager whose swiping can be turned off with setLocked. While it is locked, both touch hooks
 * return false, so the pager neither intercepts nor consumes gestures. While it is unlocked,
 * exceptions thrown during base-class interception are caught and treated as not intercepting.
 */
package ru.talnelia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class HackyViewPager extends ViewPager {

    private boolean locked = false;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!locked) {
            try {
                return super.onInterceptTouchEvent(event);
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!locked) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
