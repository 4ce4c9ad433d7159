/*
 * Shows every adapter item in one horizontal row and scrolls the row by changing scrollX.
 * setAdapter creates all child views at once, with no recycling, and onMeasure sums their widths
 * into mContentWidth. onTouchEvent uses that width to keep scrolling inside the content, and
 * onInterceptTouchEvent takes a drag away from the children once it passes the touch slop.
 * Selection is not supported.
 */
package com.zalvilix.doctor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays all the adapter's views out in one row; a sideways drag scrolls the row.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private int mContentWidth;
    private float mLastX;
    private int mTouchSlop;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The drag distance in pixels that a move must exceed before this view takes the gesture
        // from a child.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // Old children are removed and the scroll returns to 0 first, so a new adapter starts at
        // its left edge.
        removeAllViewsInLayout();
        scrollTo(0, 0);
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams lp = child.getLayoutParams();
            // addViewInLayout avoids a layout request for each child; the single requestLayout
            // after the loop covers them all.
            addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // A positive fixed width is used exactly. Any other width, wrap or match, is measured
            // unbounded, because the row may be wider than the view.
            child.measure(lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Padding is included: children 120 and 80 wide, with 10 padding on each side, give 220.
        mContentWidth = width + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(mContentWidth, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLastX = ev.getX();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastX) > mTouchSlop) {
            getParent().requestDisallowInterceptTouchEvent(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int max = Math.max(0, mContentWidth - getWidth());
            // scrollX rises as the finger moves left: going from mLastX 100 to 90 adds 10. The
            // result is then held between 0 and max, which is 220 - 150 = 70 for that content in a
            // 150-wide view, or 0 when the content fits.
            int x = getScrollX() + (int) (mLastX - ev.getX());
            scrollTo(Math.max(0, Math.min(max, x)), 0);
        }
        mLastX = ev.getX();
        return true;
    }
}
