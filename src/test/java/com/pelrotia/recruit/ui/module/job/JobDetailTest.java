/*
 * Tests a job's detail screen and the favourites and applications lists against the stub server,
 * reusing JobsTest's list, rows, started and text helpers. open builds a company's job list,
 * clicks the matching rows, builds JobDetailActivity from the recorded start and waits by
 * reflection for its jobButtonstatus field. Outcomes are checked in the server's favorites and
 * applications tables by the signed-in user's id. dialogWith and sendFirst drive the résumé
 * chooser and the third-party login dialog.
 */
package com.pelrotia.recruit.ui.module.job;

import static com.pelrotia.recruit.ui.module.job.JobsTest.list;
import static com.pelrotia.recruit.ui.module.job.JobsTest.rows;
import static com.pelrotia.recruit.ui.module.job.JobsTest.started;
import static com.pelrotia.recruit.ui.module.job.JobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotia.common.PrfUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.Server;
import com.pelrotia.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A job's screen: favourite, apply (own résumé, none, a third-party site's), and the lists of favourites and applications. */
@RunWith(RobolectricTestRunner.class)
public class JobDetailTest {
    private final StubServer server = Server.start();

    private static String uid() {
        // The signed-in user's id as the app stores it, used as user_id in the server rows checked
        // here.
        return PrfUtils.getUserId(RuntimeEnvironment.getApplication());
    }

    /** Opens a job from its company's job list, as the company tab's "all jobs" does. */
    private JobDetailActivity open(String companyId, String jobName) throws Exception {
        // fromtype 2 with the company id in info lists that company's jobs.
        SearchResultActivity jobs = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent().putExtra("fromtype", 2).putExtra("info", companyId).putExtra("title", "")).setup().get();
        ListView list = list(jobs);
        Server.await(() -> rows(list) > 0);
        // Clicks every row whose name starts with jobName, not only the first, with the position
        // shifted by the list's header count.
        for (int i = 0; i < rows(list); i++) {
            if (text(list.getAdapter().getView(i, null, list), R.id.job_name).startsWith(jobName)) {
                list.performItemClick(null, i + list.getHeaderViewsCount(), i);
            }
        }
        JobDetailActivity detail = Robolectric.buildActivity(JobDetailActivity.class, started(jobs, JobDetailActivity.class.getName())).setup().get();
        // Waits until the private jobButtonstatus field is non-null, so tests start only after the
        // screen has set it.
        java.lang.reflect.Field status = JobDetailActivity.class.getDeclaredField("jobButtonstatus");
        status.setAccessible(true);
        Server.await(() -> {
            try {
                return status.get(detail) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        return detail;
    }

    private static Dialog dialogWith(int id) {
        // Waits for a showing dialog that holds this view, so an older dialog still recorded as
        // the latest is not used.
        Server.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Chooses the first résumé of the chooser and sends it. */
    private static void sendFirst(String name) {
        Dialog chooser = dialogWith(R.id.selest_list);
        ListView resumes = (ListView) chooser.findViewById(R.id.selest_list);
        // The chooser's first row must be the expected résumé before it is picked and sent with
        // btn_pos.
        assertEquals(name, ((TextView) resumes.getAdapter().getView(0, null, resumes)).getText().toString());
        resumes.performItemClick(null, 0, 0);
        chooser.findViewById(R.id.btn_pos).performClick();
    }

    private JSONObject applied(String jobId) {
        // Returns this user's application row for the job, or null when there is none.
        for (JSONObject row : server.findAll("applications", "user_id", uid())) if (jobId.equals(row.optString("job_id"))) return row;
        return null;
    }

    @Test
    public void favouriteAndApply() throws Exception {
        Server.signIn("13600001704", "secret1");
        JobDetailActivity detail = open("c3", "Operations engineer");
        assertEquals("Operations engineer", ((TextView) detail.findViewById(R.id.job_name)).getText().toString());
        detail.findViewById(R.id.click_company).performClick();
        detail.findViewById(R.id.all_job_click).performClick();
        // all_job_click opens the company's job list with the same company id.
        assertEquals("c3", started(detail, SearchResultActivity.class.getName()).getStringExtra("info"));

        // The favourite button toggles: the first click adds a favorites row and selects fav_img,
        // and the second removes both.
        detail.findViewById(R.id.fav_btn).performClick();
        Server.await(() -> server.find("favorites", "user_id", uid()) != null && detail.findViewById(R.id.fav_img).isSelected());
        detail.findViewById(R.id.fav_btn).performClick();
        Server.await(() -> server.find("favorites", "user_id", uid()) == null && !detail.findViewById(R.id.fav_img).isSelected());

        // With no résumé yet, applying shows a dialog whose btn_pos starts the résumé screen.
        detail.findViewById(R.id.application_btn).performClick();
        dialogWith(R.id.btn_neg).findViewById(R.id.btn_pos).performClick();
        started(detail, "com.pelrotia.recruit.ui.module.resume.ResumeMainActivity");

        server.insert("resumes", new JSONObject().put("resume_id", "r1704").put("user_id", uid()).put("resume_name", "My résumé")
                .put("resume_type", "text").put("resume_server", "vancloud").put("version_number", "2"));
        detail.findViewById(R.id.application_btn).performClick();
        sendFirst("My résumé");
        // The delivery's reply (its message shown) marks the job applied on this screen.
        Server.await(() -> applied("j9") != null && "ok".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("r1704", applied("j9").getString("resume_id"));
        // A second apply to the job now shows the personal_job_detail_msg toast.
        detail.findViewById(R.id.application_btn).performClick();
        assertEquals(detail.getString(R.string.personal_job_detail_msg), ShadowToast.getTextOfLatestToast());

        JobDetailActivity third = open("c3", "Sales representative");
        // The third-party job asks for a login first. "wrong" must bring the wrong-account toast,
        // and the second password lets the chooser list that site's résumé.
        for (String password : new String[]{"wrong", "51pass"}) {
            third.findViewById(R.id.application_btn).performClick();
            Dialog login = dialogWith(R.id.login_name);
            ((EditText) login.findViewById(R.id.login_name)).setText("lin.wei");
            ((EditText) login.findViewById(R.id.login_password)).setText(password);
            login.findViewById(R.id.btn_login).performClick();
            if (password.equals("wrong")) Server.await(() -> "The account or password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        }
        sendFirst("Lin Wei (51job)");
        Server.await(() -> applied("j10") != null);
        // The stored application keeps the site as its source and that site's résumé id.
        assertEquals("51job", applied("j10").getString("source"));
        assertEquals("51-r1", applied("j10").getString("resume_id"));
    }

    @Test
    public void favouritesAndApplications() throws Exception {
        Server.signIn("13600001705", "secret1");
        long now = System.currentTimeMillis();
        for (String job : new String[]{"j1", "j5", "j9"}) {
            // fav_date grows by one per job, so j1, j5 and j9 get distinct, rising dates, and j5
            // alone also gets an application.
            server.insert("favorites", new JSONObject().put("user_id", uid()).put("job_id", job).put("fav_date", now++));
        }
        server.insert("applications", new JSONObject().put("user_id", uid()).put("job_id", "j5").put("resume_id", "r").put("send_date", now));

        CollectionJobsActivity favourites = Robolectric.buildActivity(CollectionJobsActivity.class).setup().get();
        ListView list = list(favourites);
        Server.await(() -> rows(list) == 3);
        // Row 0 is expected to be the job listed as Operations engineer, and only row 1 has an
        // application, so only it shows send_history.
        assertTrue(text(list.getAdapter().getView(0, null, list), R.id.job_name).startsWith("Operations engineer"));
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.send_history).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.send_history).getVisibility());
        // Position 0's menu action removes that favourite, both from the list and from the server.
        favourites.onMenuItemClick(0, null, 0);
        Server.await(() -> rows(list) == 2 && server.findAll("favorites", "user_id", uid()).size() == 2);
        // tv_right removes all the remaining favourites, leaving the nodata view showing.
        favourites.findViewById(R.id.tv_right).performClick();
        Server.await(() -> favourites.findViewById(R.id.nodata_info).getVisibility() == View.VISIBLE);
        assertTrue(server.findAll("favorites", "user_id", uid()).isEmpty());
        favourites.findViewById(R.id.fav_btn).performClick();
        // fav_btn on this screen sets RESULT_OK as its result.
        assertEquals(Activity.RESULT_OK, shadowOf(favourites).getResultCode());

        MySendjobsActivity sent = Robolectric.buildActivity(MySendjobsActivity.class).setup().get();
        Server.await(() -> rows(list(sent)) == 1);
        View row = list(sent).getAdapter().getView(0, null, list(sent));
        assertTrue(text(row, R.id.job_name).startsWith("Account manager"));
        // The send date is formatted as yyyy-MM-dd in the default time zone, matching the seeded
        // send_date.
        assertEquals("Applied on " + new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(now)), text(row, R.id.jobcreatedate));
    }
}
