package com.zalvilix.doctor.view;

import android.content.Context;

import com.bigkoo.pickerview.TimePickerView;

/**
 * The app's date (YEAR_MONTH_DAY) and date-and-time (YEAR_MONTH_DAY_HOURS) picker dialog.
 */
public class MyTimePickerView extends TimePickerView {

    public MyTimePickerView(Context context, Type type) {
        super(context, type);
    }
}
