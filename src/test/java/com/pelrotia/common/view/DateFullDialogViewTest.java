/*
 * Exercises DateFullDialogView bound to a TextView. Each test builds the dialog with a mode
 * ("year" or "YMD") and a start date, turns one wheel through the turn helper, and presses OK. It
 * then checks the text written into the field and, for the year mode, the time handed to the
 * selection listener.
 */
package com.pelrotia.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Color;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelrotia.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class DateFullDialogViewTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity and
     * field.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final TextView field = new TextView(activity);

    /** Turns a wheel as a finger would: the value changes, then the dialog hears of it. */
    private static void turn(DateFullDialogView dialog, int id, int value) {
        NumberPicker picker = (NumberPicker) dialog.findViewById(id);
        int old = picker.getValue();
        picker.setValue(value);
        // NumberPicker.setValue does not notify a value-change listener, so the dialog's callback
        // is called by hand with the old and new values.
        dialog.onValueChange(picker, old, value);
    }

    @Test
    public void yearOnlyWritesTheYearAndTellsItsTime() {
        // as TalentEvaluationActivity picks the year of birth
        Calendar start = new GregorianCalendar(1990, Calendar.JUNE, 15);
        DateFullDialogView dialog = new DateFullDialogView(activity, field, "year", "date", start, Color.BLACK, start);
        dialog.show(field);
        final long[] picked = new long[1];
        // The lambda cannot assign a local variable, so it writes into this one-element array.
        dialog.setOnSelectedListener(time -> picked[0] = time);
        turn(dialog, R.id.np_year, 1985);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("1985", field.getText().toString());
        // In year mode the reported time is midnight on January 1 of the chosen year: 1985-01-01
        // 00:00 in the default time zone.
        assertEquals(new GregorianCalendar(1985, Calendar.JANUARY, 1).getTimeInMillis(), picked[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void yearMonthDayKeepsTheDayWithinTheMonth() {
        // as StudyExperienceActivity picks the start of school from "2015-01-31"
        Calendar start = new GregorianCalendar(2015, Calendar.JANUARY, 31);
        DateFullDialogView dialog = new DateFullDialogView(activity, field, "YMD", "date", start, Color.BLACK, start);
        dialog.show(field);
        // Moving from January 31 to month 2 gives February 2015, which has 28 days, so the day is
        // clamped to 28 instead of rolling into March.
        turn(dialog, R.id.np_month, 2);
        dialog.findViewById(R.id.btn_ok).performClick();
        assertEquals("2015-02-28", field.getText().toString());
    }
}
