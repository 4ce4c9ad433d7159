/*
 * Works like the activity-based title bar helper but searches inside a given view, such as an
 * inflated layout, rather than an activity's content. The constructors find the bar, its divider
 * and the title text and show the title. Each set method finds one left or right control, sets its
 * image or text, attaches a click listener and keeps the control in a field, so its getter returns
 * null until that set method has run.
 */
package com.zalvilix.doctor.view.headview;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.doctor.docapplication.R;

public class TopView {
	Activity act;
	View view;
	String title;
	RelativeLayout rl_titlebar;
	LinearLayout ll_left;
	LinearLayout ll_right;
	LinearLayout ll_right_2;
	TextView tv_title;
	TextView tv_right;
	TextView tv_right_button;
	TextView tv_left;
	View view_dialog_line;

	ImageView iv_left;
	ImageView iv_right;
	ImageView iv_right_2;

	public TopView(View view, String title) {
		this.view = view;
		this.title = title;
		rl_titlebar = (RelativeLayout) this.view.findViewById(R.id.rl_titlebar);
		view_dialog_line = this.view.findViewById(R.id.view_dialog_line);

		tv_title = (TextView) this.view.findViewById(R.id.tv_title);
		tv_title.setText(title);
	}

	public TopView(View view, int id) {
		this.view = view;
		// The string is read through the view's context, since no activity is held; the same id is
		// then passed to setText, which resolves identical text.
		this.title = this.view.getContext().getString(id);
		rl_titlebar = (RelativeLayout) this.view.findViewById(R.id.rl_titlebar);
		view_dialog_line = this.view.findViewById(R.id.view_dialog_line);

		tv_title = (TextView) this.view.findViewById(R.id.tv_title);
		tv_title.setText(id);
	}

	public View getView_dialog_line() {
		return view_dialog_line;
	}

	public TextView getTv_left() {
		return tv_left;
	}

	public TextView getTv_right() {
		return tv_right;
	}

	public ImageView getIv_left() {
		return iv_left;
	}

	public ImageView getIv_right() {
		return iv_right;
	}

	public TextView getTv_title() {
		return tv_title;
	}

	public RelativeLayout getRl_titlebar() {
		return rl_titlebar;
	}

	public TextView getTv_right_button() {
		return tv_right_button;
	}

	/**
	 * The listener is attached to the ll_left container, so taps anywhere in it fire; image
	 * controls keep their layout visibility.
	 */
	public void setIv_left(int resourse, View.OnClickListener listener) {
		ll_left = (LinearLayout) this.view.findViewById(R.id.ll_left);
		iv_left = (ImageView) this.view.findViewById(R.id.iv_left);
		iv_left.setImageResource(resourse);
		ll_left.setOnClickListener(listener);
	}

	public void setTv_right(String text, View.OnClickListener listener) {
		tv_right = (TextView) this.view.findViewById(R.id.tv_right);
		tv_right.setText(text);
		// Made visible only here, so the layout can hide this text until a caller sets it;
		// repeating the call overwrites text and listener.
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(listener);
	}

	public void setTv_left(String text, View.OnClickListener listener) {
		tv_left = (TextView) this.view.findViewById(R.id.tv_left);
		tv_left.setText(text);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setOnClickListener(listener);
	}

	public void setTv_right_button(String text, View.OnClickListener listener) {
		tv_right_button = (TextView) this.view.findViewById(R.id.tv_right_button);
		tv_right_button.setText(text);
		tv_right_button.setVisibility(View.VISIBLE);
		tv_right_button.setOnClickListener(listener);
	}

	public void setIv_right(int resourse, View.OnClickListener listener) {
		ll_right = (LinearLayout) this.view.findViewById(R.id.ll_right);
		iv_right = (ImageView) this.view.findViewById(R.id.iv_right);
		iv_right.setImageResource(resourse);
		ll_right.setOnClickListener(listener);
	}

	/**
	 * Same pattern for a second right-hand icon, clickable through its ll_right_2 container.
	 */
	public void setIv_right_2(int resourse, View.OnClickListener listener) {
		ll_right_2 = (LinearLayout) this.view.findViewById(R.id.ll_right_2);
		iv_right_2 = (ImageView) this.view.findViewById(R.id.iv_right_2);
		iv_right_2.setImageResource(resourse);
		ll_right_2.setOnClickListener(listener);
	}

}
