/*
 * Finds two text fields and an image view by id in an activity's current content and exposes them
 * through getters; the activity must have set a layout containing those ids before construction,
 * since the lookups happen once in the constructor.
 */
package com.zalvilix.doctor.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalvilix.doctor.docapplication.R;
import com.zalvilix.doctor.entity.AddFeEntity;

import java.util.List;

public class AddEditView {
	Activity act;
	View view;

	List<AddFeEntity> data;

	EditText etLeft;
	EditText etRight;

	ImageView imageView;

	public AddEditView(Activity act) {
		this.act = act;
		etLeft = (EditText) this.act.findViewById(R.id.et_left);
		etRight = (EditText) this.act.findViewById(R.id.et_right);
		imageView = (ImageView) this.act.findViewById(R.id.iv_button);
	}

	public EditText getEtLeft() {
		return etLeft;
	}

	public EditText getEtRight() {
		return etRight;
	}

	public ImageView getImageView() {
		return imageView;
	}

}
