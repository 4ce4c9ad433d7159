/*
 * TextView acting as a spinner. attachDataSource copies the list and selects entry 0, and a tap
 * builds a fresh list dialog from the copied items. Both routes go through select, which sets the
 * shown text and tells any registered listener.
 */
package com.zalvilix.doctor.view.MySpinner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.List;

/**
 * Shows the selected entry; a tap opens the list and a pick is reported to the
 * OnItemSelectedListener. attachDataSource selects entry 0.
 */
public class MySpinner extends TextView {

    private String[] mItems = new String[0];
    private AdapterView.OnItemSelectedListener mListener;

    public MySpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext()).setItems(mItems, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the dialog's list as the parent view, while the automatic pick
                        // from attachDataSource passes null instead.
                        select(((AlertDialog) dialog).getListView(), which);
                    }
                }).show();
            }
        });
    }

    public void attachDataSource(List<String> items) {
        mItems = items.toArray(new String[items.size()]);
        select(null, 0);
    }

    /**
     * A listener set after attachDataSource does not hear the first, entry-0 selection.
     */
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mListener = listener;
    }

    private void select(AdapterView<?> parent, int position) {
        setText(mItems[position]);
        if (mListener != null) {
            // The position is given as both the position and the id argument.
            mListener.onItemSelected(parent, this, position, position);
        }
    }
}
