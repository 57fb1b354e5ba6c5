/*
 * Opens each dictionary picker with the extras or data URI its calling screen passes, waits for
 * its list to fill from the stub server, then clicks rows by shown name and checks the result
 * intent. open retargets the caller's intent to the picker class, and click finds a row through
 * Dict.getName. The tests cover a flat list, a two-level list with back navigation, the salary
 * list's extra referCode, and an unknown dictionary.
 */
package com.pelrotia.recruit.ui.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotia.common.api.Dict;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.Server;
import com.pelrotia.recruit.ui.salary.SalarySelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The dictionary pickers, started as their callers start them, against the stub server's dictionaries. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    {
        // Runs before every test, because JUnit builds a new instance of the class for each test
        // method.
        Server.start();
    }

    private static <T extends Activity> T open(Class<T> picker, Intent intent) {
        // setClass points the caller-style intent at the picker, so each test supplies only the
        // extras and data a caller would.
        T activity = Robolectric.buildActivity(picker, intent.setClass(RuntimeEnvironment.getApplication(), picker)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.dict_list);
        Server.await(() -> list.getCount() > 0);
        return activity;
    }

    /** Clicks the row showing this name; returns the row's entry. */
    private static Dict click(Activity activity, String name) {
        ListView list = (ListView) activity.findViewById(R.id.dict_list);
        // Checks every row in order, and the first with an equal name wins. A missing name throws
        // AssertionError, which fails the test with that name.
        for (int i = 0; i < list.getCount(); i++) {
            Dict dict = (Dict) list.getItemAtPosition(i);
            if (dict.getName().equals(name)) {
                // Passes the row's freshly built view, and its position as both position and id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                return dict;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(android.R.id.title)).getText().toString();
    }

    @Test
    public void flatDictionaryAnswersNameAndId() {
        // as PersonInfoActivity opens the pay type
        Intent intent = new Intent().putExtra("title", "Pay type").setData(Uri.parse("http://dict-host.example/dict/resume_salarytype"));
        DictSelectActivity activity = open(DictSelectActivity.class, intent);
        assertEquals("Pay type", title(activity));
        click(activity, "Monthly");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Ids are the dictionary name followed by a number, as resume_salarytype2 here.
        assertEquals("resume_salarytype2", shadowOf(activity).getResultIntent().getStringExtra("id"));
        assertEquals("Monthly", shadowOf(activity).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void twoLevelDictionaryOpensChildrenAndBackGoesUp() {
        // as JobSearchActivity opens the industry, with the earlier pick
        Intent intent = new Intent().putExtra("type", 2).putExtra("id", "industry8").putExtra("name", "Insurance");
        JobDictSelectActivity activity = open(JobDictSelectActivity.class, intent);
        ListView list = (ListView) activity.findViewById(R.id.dict_list);
        // Row 0 is the all-categories entry, ahead of the server's entries.
        assertEquals(activity.getString(R.string.all_industry_categories), ((Dict) list.getItemAtPosition(0)).getName());
        View finance = list.getAdapter().getView(2, null, list);
        assertEquals("›", ((TextView) finance.findViewById(R.id.tv_dict_mark)).getText().toString());
        // Finance is a parent row, so it shows the › mark. It is selected because the earlier
        // pick, industry8, sits under it.
        assertEquals(true, finance.isSelected());
        // Clicking a parent opens its children in the same activity, titled with the parent's
        // name, instead of returning a result.
        click(activity, "Finance");
        assertEquals("Finance", title(activity));
        // btn_back returns to the top level with its choose_industry title and does not finish the
        // picker.
        activity.findViewById(R.id.btn_back).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.choose_industry), title(activity));
        click(activity, "Finance");
        click(activity, "Insurance");
        assertEquals("industry8", shadowOf(activity).getResultIntent().getStringExtra("id"));
        assertEquals("Insurance", shadowOf(activity).getResultIntent().getStringExtra("name"));
    }

    @Test
    public void salaryListAnswersReferCode() {
        // as SalaryInquiryActivity opens the function
        SalarySelectActivity activity = open(SalarySelectActivity.class, new Intent().putExtra("type", 3));
        click(activity, "Engineering");
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("salary_funtype2", result.getStringExtra("id"));
        assertEquals("Engineering", result.getStringExtra("name"));
        // Besides id and name, this picker returns the entry's referCode.
        assertEquals("ENG", result.getStringExtra("referCode"));
    }

    @Test
    public void unknownDictionaryShowsTheServersMessage() {
        Intent intent = new Intent().setData(Uri.parse("http://dict.example/dict/no_such_dict"));
        DictSelectActivity activity = Robolectric.buildActivity(DictSelectActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), DictSelectActivity.class)).setup().get();
        // The server's error for an unknown path is shown as a toast. loading_msg stays visible
        // and the picker stays open.
        Server.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("no such path: dict/no_such_dict", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_msg).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
