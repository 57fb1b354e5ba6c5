/*
 * Exercises the jobs tab and the job search screens against the stub server while signed in,
 * driving real activities under Robolectric and checking what the lists show. The static helpers
 * unwrap the pull-to-refresh list, count its data rows, and stand in for Android's result
 * delivery: the helper that answers a picker reads the intent the screen just started for a result
 * and feeds an OK result back against it. Each list check passes its condition to Server.await,
 * because rows arrive after the screen's requests return. The location.city property that the
 * browse test sets is cleared after every test.
 */
package com.pelrotia.recruit.ui.module.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.Server;
import com.pelrotia.recruit.ui.MainActivity;
import com.pelrotia.recruit.ui.fragment.JobFragment;
import com.pelrotia.recruit.ui.module.KeyworkActivity;
import com.pelrotia.stub.StubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The jobs tab and the job screens, logged in, against the stub server's job catalogue (stubs/jobs.json). */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * JUnit makes a new instance for each test, so the stub server is started before that test's
     * signIn call runs.
     */
    private final StubServer server = Server.start();

    @After
    public void noLocation() {
        // Without this, the city set in the browse test would carry over into later tests in the
        // same JVM.
        System.clearProperty("location.city");
    }

    public static ListView list(Activity activity) {
        // The layout's pull_list is a pull-to-refresh wrapper, and rows are read from the ListView
        // inside it.
        return (ListView) ((PullToRefreshBase<?>) activity.findViewById(R.id.pull_list)).getRefreshableView();
    }

    public static int rows(ListView list) {
        // Returns -1 while no adapter is set, so "not loaded yet" never matches an expected 0.
        // Header and footer views are subtracted so only data rows count; an adapter count of 14
        // with one header and one footer gives 12.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The screen last started for a result (the picker just opened). */
    static Intent picker(Activity activity) {
        // Each call takes the next started-for-result entry off the shadow's queue, so two calls
        // in a row return different intents.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /** The screen's answer to a picker it started, as the picker gives it. */
    public static void answer(Activity activity, String name) {
        // The result is matched to the picker's own intent, so the screen's result handler sees
        // the request it made; the picker's answer is a name plus a fixed id of "x".
        shadowOf(activity).receiveResult(picker(activity), Activity.RESULT_OK, new Intent().putExtra("name", name).putExtra("id", "x"));
    }

    /** The next screen started (by the action or class named), passing over those started before. */
    public static Intent started(Activity activity, String what) {
        // A one-element array lets the lambda store the match, since a captured local must be
        // effectively final.
        Intent[] found = new Intent[1];
        Server.await(() -> {
            // Takes started activities off the queue until one matches; non-matching ones are
            // dropped for good, and a later poll resumes where the last one stopped.
            for (Intent next; found[0] == null && (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                // The && binds tighter than ||, so the null check on the component guards only the
                // class-name comparison.
                if (what.equals(next.getAction()) || next.getComponent() != null && what.equals(next.getComponent().getClassName())) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void browseBySourceAndCityAndPageDown() throws Exception {
        // Set before MainActivity is built so the city label and the first page use it.
        System.setProperty("location.city", "Shenzhen");
        Server.signIn("13600001701", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = list(main);
        // The first page holds 12 rows for the preset city.
        Server.await(() -> rows(list) == 12 && "Shenzhen".equals(((TextView) main.findViewById(R.id.tv_left)).getText().toString()));
        Server.await(() -> "Subscriptions (0)".equals(((TextView) main.findViewById(R.id.fav_num)).getText().toString()));

        // The source filter narrows the catalogue to one job, whose row shows the title with the
        // company in brackets and the company's nature.
        main.findViewById(R.id.click_vancloud).performClick();
        Server.await(() -> rows(list) == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Operations engineer(Pearl Electronics)", text(row, R.id.job_name));
        assertEquals("Foreign-owned", text(row, R.id.companynature));

        main.findViewById(R.id.tv_left).performClick();
        // Picking the whole country from the city picker reloads the list, here to 6 rows.
        answer(main, main.getString(R.string.whole_country));
        Server.await(() -> rows(list) == 6);
        main.findViewById(R.id.click_all).performClick();
        Server.await(() -> rows(list) == 12);
        ((JobFragment) main.getSupportFragmentManager().getFragments().get(0)).onPullUpToRefresh(null);
        Server.await(() -> rows(list) == 18);

        list.getAdapter().getView(0, null, list).performClick();
        // A row click starts the detail screen with the job as a JSON string in the "info" extra.
        assertTrue(new JSONObject(started(main, JobDetailActivity.class.getName()).getStringExtra("info")).has("job_company"));
    }

    /**
     * Runs the real keyword screen from the intent the search screen started, then carries its
     * result code and intent back by hand, because Robolectric does not deliver results between
     * separately built activities.
     */
    private void pickKeyword(JobSearchActivity search, String keyword, int tab) {
        search.findViewById(R.id.btn_keyword).performClick();
        Intent toKeyword = picker(search);
        KeyworkActivity keywords = Robolectric.buildActivity(KeyworkActivity.class, toKeyword).setup().get();
        keywords.findViewById(tab).performClick();
        ((EditText) keywords.findViewById(R.id.et_keyword)).setText(keyword);
        keywords.findViewById(R.id.tv_right).performClick();
        shadowOf(search).receiveResult(toKeyword, shadowOf(keywords).getResultCode(), shadowOf(keywords).getResultIntent());
    }

    private SearchResultActivity search(JobSearchActivity search) {
        search.findViewById(R.id.search_btn).performClick();
        // The search button starts the result screen, which is then built from that intent.
        return Robolectric.buildActivity(SearchResultActivity.class, started(search, SearchResultActivity.class.getName())).setup().get();
    }

    @Test
    public void searchFilterAndHistoryPerUser() {
        Server.signIn("13600001702", "secret1");
        JobSearchActivity search = Robolectric.buildActivity(JobSearchActivity.class).setup().get();
        search.findViewById(R.id.search_btn).performClick();
        // Searching with no criteria only shows a prompt toast.
        assertEquals(search.getString(R.string.search_record_prompt), ShadowToast.getTextOfLatestToast());

        pickKeyword(search, "engineer", R.id.send_me_click);
        search.findViewById(R.id.btn_location).performClick();
        answer(search, "Shenzhen");
        search.findViewById(R.id.btn_industry).performClick();
        answer(search, "Electronics");
        SearchResultActivity result = search(search);
        // Keyword plus city plus industry matches 2 jobs; the time filter leaves 1 and the salary
        // filter leaves 0, which shows the no-jobs message.
        Server.await(() -> rows(list(result)) == 2);
        result.findViewById(R.id.btn_select_time).performClick();
        answer(result, "Last 3 days");
        Server.await(() -> rows(list(result)) == 1);
        result.findViewById(R.id.btn_select_salary).performClick();
        answer(result, "Over 12,000");
        Server.await(() -> rows(list(result)) == 0);
        assertEquals(result.getString(R.string.personal_no_job_list), ((TextView) result.findViewById(R.id.loading_msg)).getText().toString());

        // A fresh search screen for the same user, so the second search becomes a second history
        // record.
        JobSearchActivity again = Robolectric.buildActivity(JobSearchActivity.class).setup().get();
        pickKeyword(again, "bluewave", R.id.i_comment_on_click);
        again.findViewById(R.id.btn_functional).performClick();
        answer(again, "Software engineer");
        SearchResultActivity second = search(again);
        Server.await(() -> rows(list(second)) == 2);

        JobSearchActivity history = Robolectric.buildActivity(JobSearchActivity.class).setup().get();
        ListView records = (ListView) history.findViewById(R.id.record_list);
        Server.await(() -> rows(records) == 2);
        View latest = records.getAdapter().getView(0, null, records);
        // The newest search is listed first; its title joins the criteria with '+' and it shows
        // the job count of its results.
        assertEquals("bluewave+Software engineer", text(latest, R.id.record_title));
        assertEquals("2 jobs", text(latest, R.id.record_num));
        assertEquals("engineer+Shenzhen+Electronics", text(records.getAdapter().getView(1, null, records), R.id.record_title));

        // Under a different user the history is empty and the no-data view shows, so the records
        // are kept per user.
        Server.signIn("13600001703", "secret1");
        JobSearchActivity other = Robolectric.buildActivity(JobSearchActivity.class).setup().get();
        Server.await(() -> other.findViewById(R.id.nodata_info).getVisibility() == View.VISIBLE);
        assertEquals(0, rows((ListView) other.findViewById(R.id.record_list)));
    }
}
