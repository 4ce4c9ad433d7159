/*
 * Holds the tabs in one LinearLayout inside a horizontal scroll view. setCurrentItem fixes the
 * selected index, marks the tabs and scrolls the chosen one to the centre. onPageScrolled stores
 * the fractional position where the scroll bar is drawn during a swipe. mViewPager comes from
 * IndicatorViewPager and must be set before setAdapter runs. dispatchDraw paints the bar under or
 * over the tabs, depending on its gravity.
 */
package com.zalvilix.doctor.view.IndicatorViewPager.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.zalvilix.doctor.view.IndicatorViewPager.view.indicator.slidebar.ScrollBar;
import com.zalvilix.doctor.view.IndicatorViewPager.view.indicator.transition.OnTransitionTextListener;

/**
 * A row of tabs that scrolls sideways when they do not fit. The selected tab is marked by the
 * transition listener and by the scroll bar drawn at its place; a tab click turns the ViewPager.
 */
public class ScrollIndicatorView extends HorizontalScrollView {

    private LinearLayout mTabs;
    private ScrollBar mScrollBar;
    private OnTransitionTextListener mTransition;
    private boolean mSplitAuto;
    private int mCurrent;
    /**
     * mScrollPosition and mScrollOffset place the bar: a tab index and the fraction of the way to
     * the next tab. They follow swipes, while mCurrent changes only on selection.
     */
    private int mScrollPosition;
    private float mScrollOffset;
    ViewPager mViewPager;

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The tab row may stretch to the full width when its tabs are narrower, so weighted tabs
        // from setSplitAuto can share out the space.
        setFillViewport(true);
        mTabs = new LinearLayout(context);
        addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnTransitionListener(OnTransitionTextListener listener) {
        mTransition = listener;
        // The current selection is reapplied so the new listener styles every tab at once.
        setCurrentItem(mCurrent);
    }

    public void setScrollBar(ScrollBar scrollBar) {
        mScrollBar = scrollBar;
        invalidate();
    }

    /**
     * When true, tabs that fit share out the whole width; tabs that do not fit scroll.
     */
    public void setSplitAuto(boolean splitAuto) {
        // This is read only when tabs are added in setAdapter, so it must be set before the
        // adapter. Reused tabs keep their earlier weight.
        mSplitAuto = splitAuto;
    }

    public int getCurrentItem() {
        return mCurrent;
    }

    public View getItemView(int position) {
        return mTabs.getChildAt(position);
    }

    public void setCurrentItem(int item) {
        mCurrent = item;
        mScrollPosition = item;
        // Clearing the offset snaps the bar onto the selected tab.
        mScrollOffset = 0;
        for (int i = 0; i < mTabs.getChildCount(); i++) {
            View tab = mTabs.getChildAt(i);
            tab.setSelected(i == item);
            if (mTransition != null) {
                mTransition.onTransition(tab, i == item);
            }
        }
        View tab = getItemView(item);
        if (tab != null) {
            // Centring example: a tab at left 300 and 100 wide, in a 400-wide view, scrolls to 300
            // - (400 - 100) / 2 = 150. Targets out of range are clamped by the scroll view.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    /**
     * (Re)builds the tabs from the adapter, handing each existing tab back as its convertView.
     */
    void setAdapter(IndicatorViewPager.IndicatorFragmentPagerAdapter adapter) {
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = mTabs.getChildAt(i);
            View tab = adapter.getViewForTab(i, old, mTabs);
            // When the adapter returns the old view, it stays where it is; a different view
            // replaces it at the same index.
            if (tab != old) {
                if (old != null) {
                    mTabs.removeViewAt(i);
                }
                mTabs.addView(tab, i, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, mSplitAuto ? 1 : 0));
            }
            final int position = i;
            // The listener is set on every pass, reused tabs included, and captures that tab's
            // index.
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
        }
        // Extra tabs from a longer list are removed from the end: going from 5 tabs to 3 removes
        // index 3 twice.
        while (mTabs.getChildCount() > count) {
            mTabs.removeViewAt(count);
        }
        setCurrentItem(mViewPager.getCurrentItem());
    }

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mScrollPosition = position;
        mScrollOffset = positionOffset;
        if (mScrollBar != null) {
            mScrollBar.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // With CENTENT_BACKGROUND, the bar is painted before the children so it sits behind the
        // tab contents; with any other gravity, it is painted on top.
        boolean background = mScrollBar != null && mScrollBar.getGravity() == ScrollBar.Gravity.CENTENT_BACKGROUND;
        if (background) {
            drawScrollBar(canvas);
        }
        super.dispatchDraw(canvas);
        if (!background) {
            drawScrollBar(canvas);
        }
    }

    private void drawScrollBar(Canvas canvas) {
        View tab = mTabs.getChildAt(mScrollPosition);
        if (mScrollBar == null || tab == null) {
            return;
        }
        float left = tab.getLeft();
        float tabWidth = tab.getWidth();
        // During a swipe, the bar moves toward the next tab. A tab at left 0 and 100 wide, a next
        // tab at left 100 and 140 wide, and an offset of 0.5 give left 50 and width 120.
        View next = mTabs.getChildAt(mScrollPosition + 1);
        if (next != null) {
            left += (next.getLeft() - left) * mScrollOffset;
            tabWidth += (next.getWidth() - tabWidth) * mScrollOffset;
        }
        int width = mScrollBar.getWidth((int) tabWidth);
        int height = mScrollBar.getHeight(tab.getHeight());
        View bar = mScrollBar.getSlideView();
        // The bar view is not a child of this layout, so it is measured and laid out by hand on
        // each draw.
        bar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        bar.layout(0, 0, width, height);
        int top;
        switch (mScrollBar.getGravity()) {
            case TOP:
            case TOP_FLOAT:
                top = 0;
                break;
            case CENTENT:
            case CENTENT_BACKGROUND:
                top = (getHeight() - height) / 2;
                break;
            default:
                top = getHeight() - height;
        }
        canvas.save();
        // Adds the row's own left offset and centres the bar in the interpolated width: a width of
        // 120 and a bar of 40 shift it by 40. save and restore keep the translation from leaking
        // into later drawing.
        canvas.translate(mTabs.getLeft() + left + (tabWidth - width) / 2, top);
        bar.draw(canvas);
        canvas.restore();
    }
}
