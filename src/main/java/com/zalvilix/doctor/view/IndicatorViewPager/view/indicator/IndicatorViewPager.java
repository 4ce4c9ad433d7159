/*
 * Links a ScrollIndicatorView and a ViewPager in both directions. The constructor gives the
 * indicator the pager and forwards page scrolling and selection to it. setAdapter installs one
 * IndicatorFragmentPagerAdapter as both the pager's fragment source and the indicator's tab
 * source. After that, tab clicks in the indicator turn the pager.
 */
package com.zalvilix.doctor.view.IndicatorViewPager.view.indicator;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

/**
 * Binds a ScrollIndicatorView to a ViewPager: tab clicks turn the pager, paging selects the tab.
 */
public class IndicatorViewPager {

    private ScrollIndicatorView mIndicator;
    private ViewPager mViewPager;

    public IndicatorViewPager(ScrollIndicatorView indicator, ViewPager viewPager) {
        mIndicator = indicator;
        mViewPager = viewPager;
        // This must be set before any setAdapter, because the indicator reads the pager's current
        // item when it builds tabs and on every tab click.
        indicator.mViewPager = viewPager;
        // This single-listener setter replaces any listener the pager already had.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                mIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // The indicator then settles its selection, clears the swipe offset and centres
                // the tab.
                mIndicator.setCurrentItem(position);
            }
        });
    }

    public void setAdapter(IndicatorFragmentPagerAdapter adapter) {
        // The adapter keeps the indicator so that its notifyDataSetChanged can rebuild the tabs
        // later.
        adapter.mIndicator = mIndicator;
        mViewPager.setAdapter(adapter.mPagerAdapter);
        mIndicator.setAdapter(adapter);
    }

    /**
     * Gives a tab view and a fragment for each page.
     */
    public static abstract class IndicatorFragmentPagerAdapter {

        private ScrollIndicatorView mIndicator;
        /**
         * Built once for each instance; each of its callbacks forwards to this adapter's own
         * methods.
         */
        private final FragmentPagerAdapter mPagerAdapter;

        public IndicatorFragmentPagerAdapter(FragmentManager fragmentManager) {
            mPagerAdapter = new FragmentPagerAdapter(fragmentManager) {
                @Override
                public Fragment getItem(int position) {
                    return getFragmentForPage(position);
                }

                @Override
                public int getCount() {
                    return IndicatorFragmentPagerAdapter.this.getCount();
                }

                @Override
                public int getItemPosition(Object object) {
                    return IndicatorFragmentPagerAdapter.this.getItemPosition(object);
                }
            };
        }

        public abstract int getCount();

        public abstract View getViewForTab(int position, View convertView, ViewGroup container);

        public abstract Fragment getFragmentForPage(int position);

        public int getItemPosition(Object object) {
            // POSITION_UNCHANGED keeps existing fragments in place on notifyDataSetChanged;
            // returning POSITION_NONE instead makes a page be recreated.
            return PagerAdapter.POSITION_UNCHANGED;
        }

        /**
         * Refreshes the pages and the tabs.
         */
        public void notifyDataSetChanged() {
            mPagerAdapter.notifyDataSetChanged();
            // Until setAdapter links an indicator, only the pages are refreshed.
            if (mIndicator != null) {
                mIndicator.setAdapter(this);
            }
        }
    }
}
