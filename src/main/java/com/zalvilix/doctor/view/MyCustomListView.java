package com.zalvilix.doctor.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * ListView that is as tall as all its rows, for use inside a ScrollView.
 */
public class MyCustomListView extends MyListView {

    public MyCustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
