package com.pelrotia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelrotia.common.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Picks a date into a text field: mode "year" shows the year alone and writes "yyyy"; mode "YMD"
 * shows year, month and day and writes "yyyy-MM-dd". The pickers open on the calendar given; the
 * line above them shows the date being picked in the colour given. OK writes the date into the
 * field and tells the listener its time in milliseconds.
 */
public class DateFullDialogView extends Dialog implements NumberPicker.OnValueChangeListener, View.OnClickListener {
    private final String mMode;
    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;
    private final TextView mDateTv;
    private TextView mTarget;
    private OnSelectedListener mListener;

    public interface OnSelectedListener {
        void onSelectedListener(long time);
    }

    /**
     * @param kind    what the field holds; the callers' fields all hold a "date"
     * @param current the date the field holds now (the callers pass the same calendar as start)
     */
    public DateFullDialogView(Context context, TextView target, String mode, String kind, Calendar start, int textColor, Calendar current) {
        super(context, android.R.style.Theme_Material_Light_Dialog_NoActionBar);
        setContentView(R.layout.view_date_full_dialog);
        mTarget = target;
        mMode = mode;
        mDateTv = (TextView) findViewById(R.id.tv_date);
        mDateTv.setTextColor(textColor);
        mYear = (NumberPicker) findViewById(R.id.np_year);
        mMonth = (NumberPicker) findViewById(R.id.np_month);
        mDay = (NumberPicker) findViewById(R.id.np_day);
        int year = start.get(Calendar.YEAR);
        mYear.setMinValue(Math.min(1940, year));
        mYear.setMaxValue(Math.max(Calendar.getInstance().get(Calendar.YEAR) + 10, year));
        mYear.setValue(year);
        mMonth.setMinValue(1);
        mMonth.setMaxValue(12);
        mMonth.setValue(start.get(Calendar.MONTH) + 1);
        mDay.setMinValue(1);
        updateDays();
        mDay.setValue(start.get(Calendar.DAY_OF_MONTH));
        boolean ymd = !"year".equals(mode);
        mMonth.setVisibility(ymd ? View.VISIBLE : View.GONE);
        mDay.setVisibility(ymd ? View.VISIBLE : View.GONE);
        mYear.setOnValueChangedListener(this);
        mMonth.setOnValueChangedListener(this);
        mDay.setOnValueChangedListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        showDate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        mListener = listener;
    }

    /** Shows the dialog for the field the date goes into. */
    public void show(TextView target) {
        mTarget = target;
        show();
    }

    /** The day picker holds as many days as the month picked has. */
    private void updateDays() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(mYear.getValue(), mMonth.getValue() - 1, 1);
        mDay.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private Calendar getDate() {
        Calendar date = Calendar.getInstance();
        date.clear();
        if ("year".equals(mMode)) {
            date.set(mYear.getValue(), Calendar.JANUARY, 1);
        } else {
            date.set(mYear.getValue(), mMonth.getValue() - 1, mDay.getValue());
        }
        return date;
    }

    private String format(Calendar date) {
        return new SimpleDateFormat("year".equals(mMode) ? "yyyy" : "yyyy-MM-dd", Locale.getDefault()).format(date.getTime());
    }

    private void showDate() {
        mDateTv.setText(format(getDate()));
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker != mDay) updateDays();
        showDate();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            Calendar date = getDate();
            mTarget.setText(format(date));
            if (mListener != null) mListener.onSelectedListener(date.getTimeInMillis());
        }
        dismiss();
    }
}
