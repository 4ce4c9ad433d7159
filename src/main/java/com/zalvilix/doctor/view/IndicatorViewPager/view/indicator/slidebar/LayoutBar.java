/*
 * Builds a slide bar for a tab indicator from a layout resource: the view is inflated once, its
 * declared width and height are kept, and the size getters substitute the tab's own size whenever
 * the declared one is zero or below.
 */
package com.zalvilix.doctor.view.IndicatorViewPager.view.indicator.slidebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class LayoutBar implements ScrollBar {

	protected View view;

	protected int layoutId;
	private ViewGroup.LayoutParams layoutParams;
	protected int height;
	protected int width;

	protected Context context;

	protected Gravity gravity;

	public LayoutBar(Context context, int layoutId) {
		this(context, layoutId, Gravity.BOTTOM);
	}

	public LayoutBar(Context context, int layoutId, Gravity gravity) {
		this.context = context;
		this.layoutId = layoutId;
		// Inflating against a detached LinearLayout parent keeps the layout's root width and
		// height as layout params, which the next lines read.
		this.view = LayoutInflater.from(context).inflate(layoutId, new LinearLayout(context), false);
		layoutParams = view.getLayoutParams();
		this.height = view.getLayoutParams().height;
		this.width = view.getLayoutParams().width;
		this.gravity = gravity;
	}

	@Override
	public int getHeight(int tabHeight) {
		// Zero or below also covers match_parent and wrap_content; e.g. height -2 with tabHeight
		// 48 returns 48 and writes 48 into the view's params, while the field stays -2 so later
		// calls keep following the tab.
		if (height <= 0) {
			layoutParams.height = tabHeight;
			return tabHeight;
		} else {
			return height;
		}
	}

	@Override
	public int getWidth(int tabWidth) {
		if (width <= 0) {
			layoutParams.width = tabWidth;
			return tabWidth;
		} else {
			return width;
		}
	}

	@Override
	public View getSlideView() {
		return view;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
	}

	@Override
	public Gravity getGravity() {
		return gravity;
	}
}
