// Stand-in for the pickerview library's TimePickerView, which no registry serves: an AlertDialog
// holding a spinner-mode android.widget.DatePicker (and a 24-hour TimePicker for YEAR_MONTH_DAY_HOURS);
// OK hands the chosen Date to the listener.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView extends AlertDialog {

    public enum Type {
        YEAR_MONTH_DAY, YEAR_MONTH_DAY_HOURS
    }

    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private OnTimeSelectListener mListener;

    public TimePickerView(Context context, Type type) {
        super(context);
        // The Holo theme gives both pickers their compact spinner mode, so the date, the time and
        // the buttons fit on a phone's screen together.
        Context spinnerContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        mDatePicker = new DatePicker(spinnerContext);
        mDatePicker.setCalendarViewShown(false);
        layout.addView(mDatePicker);
        if (type == Type.YEAR_MONTH_DAY_HOURS) {
            mTimePicker = new TimePicker(spinnerContext);
            mTimePicker.setIs24HourView(true);
            layout.addView(mTimePicker);
        }
        setView(layout);
        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Calendar c = Calendar.getInstance();
                c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
                if (mTimePicker != null) {
                    c.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
                    c.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
                }
                mListener.onTimeSelect(c.getTime());
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }

    public void setRange(int startYear, int endYear) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(endYear, Calendar.DECEMBER, 31);
        mDatePicker.setMaxDate(c.getTimeInMillis());
        c.set(startYear, Calendar.JANUARY, 1);
        mDatePicker.setMinDate(c.getTimeInMillis());
    }

    public void setTime(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        mDatePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        if (mTimePicker != null) {
            mTimePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setCurrentMinute(c.get(Calendar.MINUTE));
        }
    }

    // Android's DatePicker and TimePicker decide their own wrapping, so there is nothing to set.
    public void setCyclic(boolean cyclic) {
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }
}
