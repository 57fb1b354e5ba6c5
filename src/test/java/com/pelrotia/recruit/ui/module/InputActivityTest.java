/*
 * Checks that InputActivity shows the passed content with a length counter against the max extra,
 * cuts typed text at that max, and returns the kept text as the content extra when tv_right is
 * clicked.
 */
package com.pelrotia.recruit.ui.module;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotia.recruit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputActivityTest {

    @Test
    public void typedTextComesBackWithinTheLimit() {
        // as AddProjectExperienceActivity opens the description, with a limit of 10 here
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InputActivity.class)
                .putExtra("title", "Description").putExtra("hint", "Describe it").putExtra("content", "old").putExtra("max", 10);
        InputActivity activity = Robolectric.buildActivity(InputActivity.class, intent).setup().get();
        EditText field = (EditText) activity.findViewById(R.id.et_content);
        assertEquals("old", field.getText().toString());
        // The counter reads length over max, so "old" gives 3/10.
        assertEquals("3/10", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
        field.setText("");
        // Appending 18 characters to an empty field keeps only the first 10, "Led a team", and the
        // counter shows 10/10.
        field.append("Led a team of five");
        assertEquals("Led a team", field.getText().toString());
        assertEquals("10/10", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
        // tv_right confirms, giving RESULT_OK and the kept text.
        activity.findViewById(R.id.tv_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Led a team", shadowOf(activity).getResultIntent().getStringExtra("content"));
    }
}
