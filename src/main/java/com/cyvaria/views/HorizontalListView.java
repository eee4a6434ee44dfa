/*
 * Creates a child for every adapter item, places the children side by side in one row, and scrolls
 * that row sideways by drag and fling. Any adapter change rebuilds all children through the
 * observer. Measuring sums the child widths, layout records the content width, and every scroll
 * passes through scrollToX, which clamps it to between zero and content width minus view width.
 * Touches reach a GestureDetector before the children, and a tap is reported as an item click on
 * the child under it.
 */
package com.cyvaria.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that lays its adapter's views out left to right and scrolls them sideways.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter mAdapter;
    private Scroller mScroller;
    private GestureDetector mGesture;
    /**
     * Set in onLayout to padding plus all child widths; it is 0 before the first layout, so
     * scrolling stays pinned at 0 until then.
     */
    private int mContentWidth;

    private DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }

        @Override
        public void onInvalidated() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling so a new touch holds the row still; returning true lets
                // the detector go on to report scroll, fling and tap for this gesture.
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollToX(getScrollX() + (int) distanceX);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because a leftward fling has negative velocityX but must
                // raise scrollX; computeScroll advances the fling within 0..maxScrollX.
                mScroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, maxScrollX(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Adding the scroll offset turns the screen x into content coordinates, matching
                // child edges. The child index equals the adapter position because fillViews adds
                // every item in order.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null)
            mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (mAdapter != null)
            mAdapter.registerDataSetObserver(mObserver);
        scrollTo(0, 0);
        fillViews();
    }

    private void fillViews() {
        // Every child is discarded and each item's view is built anew without a convertView.
        removeAllViewsInLayout();
        if (mAdapter != null)
            for (int i = 0; i < mAdapter.getCount(); i++) {
                View child = mAdapter.getView(i, null, this);
                LayoutParams params = child.getLayoutParams();
                // Children without layout params get wrap_content width and match_parent height;
                // adding in layout avoids a layout pass per child, and one requestLayout follows.
                addViewInLayout(child, -1, params != null ? params
                        : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getPaddingLeft() + getPaddingRight();
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Example: padding 10+10 and three 100-wide children give a width of 320; the height
            // is the tallest child plus vertical padding, and both are resolved against the
            // parent's specs.
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        mContentWidth = x + getPaddingRight();
        // Re-clamps the current scroll, so shrunken content does not stay scrolled past its end.
        scrollToX(getScrollX());
    }

    private int maxScrollX() {
        // Content 900 wide in a 400-wide view allows scrolling to 500; content narrower than the
        // view gives 0.
        return Math.max(0, mContentWidth - getWidth());
    }

    private void scrollToX(int x) {
        scrollTo(Math.max(0, Math.min(x, maxScrollX())), 0);
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollToX(mScroller.getCurrX());
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = mGesture.onTouchEvent(ev);
        // The detector sees every event first, and the event counts as handled if either the
        // children or the detector used it.
        return super.dispatchTouchEvent(ev) || handled;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
        // Positions at or past the child count are ignored; otherwise the row scrolls that child's
        // left edge to the view's left edge, clamped as usual.
        if (position < getChildCount())
            scrollToX(getChildAt(position).getLeft());
    }
}
