package com.zalvilix.doctor.view.IndicatorViewPager.view.indicator.transition;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zalvilix.doctor.docapplication.R;

/**
 * Colours and sizes a tab's title (the tab itself when it is a TextView, else its tv_name) by
 * whether the tab is selected.
 */
public class OnTransitionTextListener {

	private int selectColor;
	private int unSelectColor;
	private float selectSize;
	private float unSelectSize;

	public OnTransitionTextListener setColor(int selectColor, int unSelectColor) {
		this.selectColor = selectColor;
		this.unSelectColor = unSelectColor;
		return this;
	}

	public OnTransitionTextListener setSizeFromPx(float selectSize, float unSelectSize) {
		this.selectSize = selectSize;
		this.unSelectSize = unSelectSize;
		return this;
	}

	public void onTransition(View tabItemView, boolean selected) {
		TextView textView = tabItemView instanceof TextView ? (TextView) tabItemView : (TextView) tabItemView.findViewById(R.id.tv_name);
		textView.setTextColor(selected ? selectColor : unSelectColor);
		if (selectSize > 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? selectSize : unSelectSize);
		}
	}
}
