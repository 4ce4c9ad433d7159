/*
 * Declares what a tab indicator needs from a bar view: the view itself, its size given the tab's
 * size, where it sits, and scroll updates.
 */
package com.zalvilix.doctor.view.IndicatorViewPager.view.indicator.slidebar;

import android.view.View;

public interface ScrollBar {

	View getSlideView();

	int getHeight(int tabHeight);

	int getWidth(int tabWidth);

	void onPageScrolled(int position, float positionOffset, int offsetPixels);

	public enum Gravity {
		TOP, TOP_FLOAT, BOTTOM, BOTTOM_FLOAT,CENTENT,CENTENT_BACKGROUND;
	}

	Gravity getGravity();

}
