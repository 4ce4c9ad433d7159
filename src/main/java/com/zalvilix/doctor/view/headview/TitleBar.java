/*
 * Drives a title bar that lives in an activity's content view. The constructors find the bar, its
 * divider views and the title text by id and show the title. Each set method then finds one left
 * or right control, fills in its image or text, attaches a click listener and stores the control
 * in a field. The matching getters return null until their set method has run, and every lookup
 * assumes the activity has already set a layout containing these ids.
 */
package com.zalvilix.doctor.view.headview;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilix.doctor.docapplication.R;

public class TitleBar {
	Activity act;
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
	View line_title_left;

	ImageView iv_left;
	ImageView iv_right;
	ImageView iv_right_2;

	public TitleBar(Activity act, String title) {
		this.act = act;
		this.title = title;
		rl_titlebar = (RelativeLayout) this.act.findViewById(R.id.rl_titlebar);
		view_dialog_line = this.act.findViewById(R.id.view_dialog_line);
		// Only this constructor fills line_title_left, and it takes the view with id
		// line_title_right; after the resource-id constructor the field and getLine_title_left
		// stay null.
		line_title_left = this.act.findViewById(R.id.line_title_right);

		tv_title = (TextView) this.act.findViewById(R.id.tv_title);
		tv_title.setText(title);
	}

	public TitleBar(Activity act, int id) {
		this.act = act;
		this.title = this.act.getString(id);
		rl_titlebar = (RelativeLayout) this.act.findViewById(R.id.rl_titlebar);
		view_dialog_line = this.act.findViewById(R.id.view_dialog_line);

		tv_title = (TextView) this.act.findViewById(R.id.tv_title);
		// Passing the id lets the TextView resolve the same string that was stored in title just
		// above.
		tv_title.setText(id);
	}

	public View getView_dialog_line() {
		return view_dialog_line;
	}

	public View getLine_title_left() {
		return line_title_left;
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
	 * The listener goes on the enclosing ll_left container rather than the image, so the whole
	 * container area responds to taps; visibility is left as the layout declares it.
	 */
	public void setIv_left(int resourse, View.OnClickListener listener) {
		ll_left = (LinearLayout) this.act.findViewById(R.id.ll_left);
		iv_left = (ImageView) this.act.findViewById(R.id.iv_left);
		iv_left.setImageResource(resourse);
		ll_left.setOnClickListener(listener);
	}

	public void setTv_right(String text, View.OnClickListener listener) {
		tv_right = (TextView) this.act.findViewById(R.id.tv_right);
		tv_right.setText(text);
		// Text controls are made visible here, so a layout can keep them hidden until a caller
		// supplies text; calling again replaces the text and listener.
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(listener);
	}

	public void setTv_left(String text, View.OnClickListener listener) {
		tv_left = (TextView) this.act.findViewById(R.id.tv_left);
		tv_left.setText(text);
		tv_left.setVisibility(View.VISIBLE);
		tv_left.setOnClickListener(listener);
	}

	public void setTv_right_button(String text, View.OnClickListener listener) {
		tv_right_button = (TextView) this.act.findViewById(R.id.tv_right_button);
		tv_right_button.setText(text);
		tv_right_button.setVisibility(View.VISIBLE);
		tv_right_button.setOnClickListener(listener);
	}

	public void setIv_right(int resourse, View.OnClickListener listener) {
		ll_right = (LinearLayout) this.act.findViewById(R.id.ll_right);
		iv_right = (ImageView) this.act.findViewById(R.id.iv_right);
		iv_right.setImageResource(resourse);
		ll_right.setOnClickListener(listener);
	}

	public void setIv_right_2(int resourse, View.OnClickListener listener) {
		ll_right_2 = (LinearLayout) this.act.findViewById(R.id.ll_right_2);
		iv_right_2 = (ImageView) this.act.findViewById(R.id.iv_right_2);
		iv_right_2.setImageResource(resourse);
		ll_right_2.setOnClickListener(listener);
	}
	
	public void showLeftLine(){
		line_title_left.setVisibility(View.VISIBLE);
	}

}
