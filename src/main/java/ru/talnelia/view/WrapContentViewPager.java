/*
 * A pager whose height follows the height of its current page and, during a swipe, blends between
 * the heights of the two pages in view. setAdapter wraps the adapter in PagerAdapterWrapper, which
 * records each instantiated page object by position so that findPageView can map a position to its
 * child view. onMeasure caches the current page's height in currentHeight and reuses it until
 * setAdapter or an idle page selection resets it to 0. onPageScrolled overwrites it with the
 * blended height and requests a layout. The width spec saved in onMeasure is reused to measure
 * pages with an unconstrained height.
 */
package ru.talnelia.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/** View pager that changes it's height depending on a currently shown page. */
public class WrapContentViewPager extends HackyViewPager {

    /**
     * Height of the page area only, without decor or padding. A value of 0 means the next
     * onMeasure must measure the current page again.
     */
    private int currentHeight;
    /**
     * Total measured height of decor children with TOP or BOTTOM gravity. It is recomputed only
     * when currentHeight is 0.
     */
    private int decorHeight;
    /**
     * The parent's last width spec, saved in onMeasure. It stays 0 until the first measure pass.
     */
    private int widthMeasureSpec;

    /**
     * Left-hand page position of the last scroll callback. Page heights are measured again only
     * when this changes.
     */
    private int currentPosition;
    private int currentPageHeight;
    private int nextPageHeight;
    /**
     * False when either of the two pages around the scroll position has no child view. The height
     * is then left unchanged during the scroll.
     */
    private boolean hasMeasuredPages;

    public WrapContentViewPager(Context context) {
        super(context);
        init();
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Measures the page with the width the pager would give it (the parent spec minus horizontal
     * padding, resolved against the page's layout width) and an UNSPECIFIED height, so the page
     * reports its natural height.
     */
    private int measureChildHeight(View pageView) {

        pageView.measure(
                ViewGroup.getChildMeasureSpec(
                        widthMeasureSpec,
                        getPaddingLeft() + getPaddingRight(),
                        pageView.getLayoutParams().width),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return pageView.getMeasuredHeight();
    }

    private void init() {

        currentHeight = 0;
        decorHeight = 0;
        // Starting at -1 means the first onPageScrolled call always counts as a position change
        // and measures the pages.
        currentPosition = -1;

        // When this callback's position method fires while the recorded scroll state is idle,
        // currentHeight is cleared. The next measure then takes the height of the page now shown.
        addOnPageChangeListener(
                new OnPageChangeListener() {

                    // Defaults to 0, which equals SCROLL_STATE_IDLE, so a page selected before any
                    // scroll state change also clears the cached height.
                    private int scrollState;

                    @Override
                    public void onPageSelected(int position) {
                        // Selections made during a drag or a settle leave currentHeight alone,
                        // because onPageScrolled is already setting it frame by frame.
                        if (scrollState == SCROLL_STATE_IDLE) {
                            currentHeight = 0;
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixes) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        scrollState = state;
                    }
                });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        // Measuring only when the left position changes keeps the two measure calls out of every
        // scroll frame.
        if (currentPosition != position) {

            currentPosition = position;

            View currentPage = findPageView(position);
            // position + 1 is the page coming in from the right. If no child view is found for it,
            // for example because it is not instantiated, no blend happens.
            View nextPage = findPageView(position + 1);

            if (currentPage == null || nextPage == null) {
                hasMeasuredPages = false;
            } else {
                currentPageHeight = measureChildHeight(currentPage);
                nextPageHeight = measureChildHeight(nextPage);
                hasMeasuredPages = true;
            }
        }

        if (hasMeasuredPages) {

            // Linear blend: with a current page of 300, a next page of 500 and an offset of 0.25,
            // the result is 300*0.75 + 500*0.25 = 350. The int cast drops any fraction.
            int newHeight =
                    (int)
                            ((currentPageHeight * (1.0f - positionOffset))
                                    + nextPageHeight * positionOffset);
            // Layout is requested only when the height actually changes, so frames with the same
            // height cost nothing.
            if (currentHeight != newHeight) {
                currentHeight = newHeight;
                requestLayout();
                invalidate();
            }
        }
    }

    /**
     * Finds the adapter object recorded for the position, then scans the children for the one the
     * adapter says belongs to it. The cast holds because setAdapter always installs a
     * PagerAdapterWrapper. The result is null when there is no adapter, the position has no live
     * object, or no child matches.
     */
    protected View findPageView(int position) {

        if (getAdapter() != null) {

            Object pageObject =
                    ((PagerAdapterWrapper) getAdapter()).getInstantiatedItem(position);
            if (pageObject != null) {

                for (int i = 0; i < getChildCount(); i++) {

                    View pageView = getChildAt(i);
                    if (pageView != null && getAdapter().isViewFromObject(pageView, pageObject)) {
                        return pageView;
                    }
                }
            }
        }

        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass lets the base class measure the children, so decor views have measured
        // heights for the sum below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Store the original width measure spec
        this.widthMeasureSpec = widthMeasureSpec;

        // Check if height is variable
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        // With an EXACTLY spec the parent fixes the height, and the spec is passed through
        // unchanged.
        if (modeHeight == MeasureSpec.UNSPECIFIED || modeHeight == MeasureSpec.AT_MOST) {

            // All children of Viewpager are decorators except current page
            if (currentHeight == 0) {

                // Total the height of the top and bottom decorator children
                decorHeight = 0;
                for (int i = 0; i < getChildCount(); i++) {

                    View pageView = getChildAt(i);
                    ViewPager.LayoutParams pageLayoutParams =
                            ((ViewPager.LayoutParams) pageView.getLayoutParams());

                    if (pageLayoutParams != null && pageLayoutParams.isDecor) {

                        // Only the vertical part of the gravity is kept. Decor children with TOP
                        // or BOTTOM add their height; any other vertical gravity adds nothing.
                        int gravity = pageLayoutParams.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                        if (gravity == Gravity.TOP || gravity == Gravity.BOTTOM) {
                            decorHeight += pageView.getMeasuredHeight();
                        }
                    }
                }

                // Find the current page view
                View currentPageView = findPageView(getCurrentItem());
                if (currentPageView != null) {
                    currentHeight = measureChildHeight(currentPageView);
                }
            }

            // Example: a page of 400, decor of 48 and padding of 8 top and 8 bottom give an exact
            // height of 464.
            heightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(
                            currentHeight
                                    + decorHeight
                                    + getPaddingBottom()
                                    + getPaddingTop(),
                            MeasureSpec.EXACTLY);
        }

        // Measures again with the exact height, so pages and decor are laid out against the final
        // size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Clearing the cache makes the next measure use the new adapter's current page instead of
        // the old height.
        currentHeight = 0;
        // A null adapter is passed through unwrapped, since there is nothing to record.
        super.setAdapter(adapter == null ? null : new PagerAdapterWrapper(adapter));
    }

    /**
     * Forwards every adapter call to the wrapped adapter and also keeps a map from position to the
     * object each instantiateItem returned. Data set observers are registered on the wrapped
     * adapter, so its change notifications still reach the pager.
     */
    private class PagerAdapterWrapper extends PagerAdapter {

        private SparseArray<Object> instantiatedItems;
        private final PagerAdapter wrapped;

        public PagerAdapterWrapper(PagerAdapter wrapped) {
            this.wrapped = wrapped;
            // The initial capacity is the item count at wrap time; the SparseArray grows if more
            // positions are added later.
            instantiatedItems = new SparseArray<>(wrapped.getCount());
        }

        @Override
        public int getCount() {
            return wrapped.getCount();
        }

        @Override
        public int getItemPosition(Object object) {
            return wrapped.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return wrapped.getPageTitle(position);
        }

        @Override
        public float getPageWidth(int position) {
            return wrapped.getPageWidth(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = wrapped.instantiateItem(container, position);
            // Replaces any earlier entry for the same position, so the map holds the latest
            // object.
            instantiatedItems.put(position, item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            wrapped.destroyItem(container, position, object);
            // The entry is dropped when the wrapped adapter's destroyItem(...) runs for that position. From
            // then on the position no longer maps to a view.
            instantiatedItems.remove(position);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            wrapped.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return wrapped.isViewFromObject(view, object);
        }

        @Override
        public Parcelable saveState() {
            return wrapped.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            wrapped.restoreState(state, loader);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            wrapped.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            wrapped.unregisterDataSetObserver(observer);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            wrapped.startUpdate(container);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            wrapped.setPrimaryItem(container, position, object);
        }

        /**
         * Returns null for positions that were never instantiated or have since been destroyed.
         */
        public Object getInstantiatedItem(int position) {
            return instantiatedItems.get(position);
        }
    }
}
