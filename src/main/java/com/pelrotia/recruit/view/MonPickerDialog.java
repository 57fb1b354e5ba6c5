package com.pelrotia.recruit.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;

/** A date dialog for a year and month: the spinner date picker with its day field hidden. */
public class MonPickerDialog extends DatePickerDialog {

    public MonPickerDialog(Context context, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        super(context, android.R.style.Theme_Holo_Light_Dialog, listener, year, monthOfYear, dayOfMonth);
        View day = getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
        if (day != null) day.setVisibility(View.GONE);
    }
}
