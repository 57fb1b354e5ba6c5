/*
 * Drives four app-tab screens against the stub server, one new account per test. Chooser buttons
 * are answered through pick, which replies to the screen's started request with an id, name and
 * referCode. Replies arrive on other threads, so each check waits through Server.await. The
 * fragment's job list is counted by jobs. The salary tests fill the form field by field, check the
 * empty-form toast first, and then follow the result intent into the report or result screen.
 */
package com.pelrotia.recruit.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelrotia.common.view.DateFullDialogView;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.Server;
import com.pelrotia.recruit.ui.salary.SalaryInquiryActivity;
import com.pelrotia.recruit.ui.salary.SalaryInquiryResultActivity;
import com.pelrotia.recruit.view.PointProxy;
import com.pelrotia.recruit.view.ReportView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** The apps tab's core abilities, salary worth and salary inquiry against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AbilitiesAndSalaryTest {

    /**
     * The tag layout holds lines, and each line holds tag views. Labels are read line by line,
     * left to right, from each tag's tv_lable text.
     */
    private static List<String> labels(ViewGroup tags) {
        List<String> names = new ArrayList<>();
        for (int row = 0; row < tags.getChildCount(); row++) {
            ViewGroup line = (ViewGroup) tags.getChildAt(row);
            for (int i = 0; i < line.getChildCount(); i++) {
                names.add(((TextView) line.getChildAt(i).findViewById(R.id.tv_lable)).getText().toString());
            }
        }
        return names;
    }

    /**
     * Returns the first tag whose label equals the name, and throws an AssertionError when none
     * does.
     */
    private static View tag(ViewGroup tags, String name) {
        for (int row = 0; row < tags.getChildCount(); row++) {
            ViewGroup line = (ViewGroup) tags.getChildAt(row);
            for (int i = 0; i < line.getChildCount(); i++) {
                if (((TextView) line.getChildAt(i).findViewById(R.id.tv_lable)).getText().toString().equals(name)) return line.getChildAt(i);
            }
        }
        throw new AssertionError("no tag " + name);
    }

    /** The number of recommended jobs the screen's fragment shows, once it has some. */
    private static int jobs(FragmentActivity activity) {
        // The fragment and its list may appear only after a reply, so the lookup is redone on
        // every wait pass. The one-element array carries the list found out of the lambda.
        ListView[] list = new ListView[1];
        Server.await(() -> {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_layout);
            list[0] = fragment == null || fragment.getView() == null ? null : (ListView) fragment.getView().findViewById(R.id.recommend_list);
            return list[0] != null && list[0].getAdapter().getCount() > 0;
        });
        return list[0].getAdapter().getCount();
    }

    private static void pick(Activity activity, int button, String name, String referCode) {
        // The click starts a chooser. Its request is taken from the activity's started-for-result
        // queue, and the reply uses the request's own intent. With referCode "BJ" the reply
        // carries id "bj", name "Beijing" and referCode "BJ".
        activity.findViewById(button).performClick();
        shadowOf(activity).receiveResult(AppsTest.started(activity).intent, Activity.RESULT_OK,
                new Intent().putExtra("id", referCode.toLowerCase()).putExtra("name", name).putExtra("referCode", referCode));
    }

    private static void type(Activity activity, int field, String text) {
        ((TextView) activity.findViewById(field)).setText(text);
    }

    private static String text(Activity activity, int field) {
        return ((TextView) activity.findViewById(field)).getText().toString();
    }

    @Test
    public void coreAbilitiesOfAPositionAndAnUnknownPositionIsRefused() {
        Server.signIn("13500190001", "secret01");
        ExpertiseActivity abilities = Robolectric.buildActivity(ExpertiseActivity.class).setup().get();
        ViewGroup tags = (ViewGroup) abilities.findViewById(R.id.tag_layout);
        Server.await(() -> tags.getChildCount() > 0);
        assertEquals(Arrays.asList("Programming", "Algorithms", "Databases", "Testing", "Teamwork"), labels(tags));

        type(abilities, R.id.et_keyword, "Astronaut");
        abilities.findViewById(R.id.btn_start).performClick();
        // The unknown keyword's request shows a dialog; once the latest dialog is no longer
        // showing, the reply has been handled and the tags must be cleared.
        Server.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, tags.getChildCount());
    }

    @Test
    public void anAbilitysDetailWithRelatedAbilitiesAndJobs() {
        Server.signIn("13500190002", "secret02");
        ExpertiseActivity abilities = Robolectric.buildActivity(ExpertiseActivity.class).setup().get();
        ViewGroup tags = (ViewGroup) abilities.findViewById(R.id.tag_layout);
        Server.await(() -> tags.getChildCount() > 0);
        tag(tags, "Testing").performClick();

        // The detail screen is built from the intent that the tag click started.
        ExpertiseInfoActivity detail = Robolectric.buildActivity(ExpertiseInfoActivity.class, shadowOf(abilities).getNextStartedActivity()).setup().get();
        // The content layout becomes visible only after the detail reply has been applied.
        Server.await(() -> detail.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
        assertEquals("Writing tests that catch faults before users do", text(detail, R.id.tv_description));
        ViewGroup related = (ViewGroup) detail.findViewById(R.id.tag_layout);
        // The related tags list every default ability except the one opened, "Testing".
        assertEquals(Arrays.asList("Programming", "Algorithms", "Databases", "Teamwork"), labels(related));
        assertEquals(3, jobs(detail));

        tag(related, "Algorithms").performClick();
        // Clicking a related tag reloads the same screen, so the wait is for the description to
        // change.
        Server.await(() -> text(detail, R.id.tv_description).startsWith("Choosing data structures"));
        assertEquals("Algorithms", text(detail, R.id.tv_ability));
    }

    private static List<String> scores(List<PointProxy> chart) {
        List<String> scores = new ArrayList<>();
        for (PointProxy point : chart) scores.add(point.score);
        return scores;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void salaryWorthFromTheFormWithItsReport() throws Exception {
        Server.signIn("13500190003", "secret03");
        TalentEvaluationActivity form = Robolectric.buildActivity(TalentEvaluationActivity.class).setup().get();
        form.findViewById(R.id.btn_analysis).performClick();
        // An empty form is refused with a toast asking for the city first.
        assertEquals(form.getString(R.string.personal_talent_evaluation_choose_city), ShadowToast.getTextOfLatestToast());

        pick(form, R.id.btn_pe_city, "Beijing", "BJ");
        form.findViewById(R.id.btn_pe_age).performClick();
        DateFullDialogView years = (DateFullDialogView) ShadowDialog.getLatestDialog();
        NumberPicker year = (NumberPicker) years.findViewById(R.id.np_year);
        // The year wheel is set 30 years before the current year, and the dialog is told by hand,
        // because setValue fires no listener. The report's age of 30 follows from this.
        year.setValue(Calendar.getInstance().get(Calendar.YEAR) - 30);
        years.onValueChange(year, 0, year.getValue());
        years.findViewById(R.id.btn_ok).performClick();
        form.findViewById(R.id.rb_boy).performClick();
        type(form, R.id.tv_school, "Fudan University");
        type(form, R.id.tv_zhuanye, "Marketing");
        pick(form, R.id.btn_pe_xueli, "Master", "M");
        pick(form, R.id.btn_marry, "Married", "Y");
        pick(form, R.id.btn_pe_company_type, "Foreign-owned", "F");
        pick(form, R.id.btn_pe_company_scale, "Over 1000", "L");
        type(form, R.id.tv_company_name, "Acme");
        type(form, R.id.tv_work_year, "6");
        type(form, R.id.tv_job_count, "2");
        type(form, R.id.et_job, "Sales manager");
        // The second Analyse click has every field set, so the form starts the report screen.
        form.findViewById(R.id.btn_analysis).performClick();

        ShadowActivity.IntentForResult shown = AppsTest.started(form);
        // The report screen is started for result with request code 2001, and its data travels as
        // the json extra.
        assertEquals(2001, shown.requestCode);
        JSONObject report = new JSONObject(shown.intent.getStringExtra("json"));
        assertEquals(75, report.getInt("hyzk"));
        assertEquals(30, report.getInt("age"));
        TalentEvaluationReportActivity page = Robolectric.buildActivity(TalentEvaluationReportActivity.class, shown.intent).setup().get();
        assertEquals("Salary index: 86 points", text(page, R.id.tv_score));
        assertEquals("Estimated pay: ¥9600 a month", text(page, R.id.tv_sallery));
        // ReportView's points are held in the private field mPointList, so reflection reads them
        // to compare the first ten scores.
        java.lang.reflect.Field points = ReportView.class.getDeclaredField("mPointList");
        points.setAccessible(true);
        List<PointProxy> chart = (List<PointProxy>) points.get(page.findViewById(R.id.report_view));
        assertEquals(Arrays.asList("70", "76", "88", "92", "75", "30", "80", "95", "95", "92"), scores(chart).subList(0, 10));
        assertEquals(2, jobs(page));

        page.findViewById(R.id.again_btn).performClick();
        assertEquals(TalentEvaluationActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The report's own result code and intent are handed back to the form, which must then
        // finish.
        shadowOf(form).receiveResult(shown.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(form.isFinishing());
    }

    @Test
    public void salaryInquiryGivesAMonthlyRangeAndJobs() {
        Server.signIn("13500190004", "secret04");
        SalaryInquiryActivity form = Robolectric.buildActivity(SalaryInquiryActivity.class).setup().get();
        form.findViewById(R.id.btn_analysis).performClick();
        assertEquals(form.getString(R.string.choose_area), ShadowToast.getTextOfLatestToast());

        pick(form, R.id.btn_pe_city, "Hong Kong Island", "HKI");
        pick(form, R.id.btn_pe_hangye, "Trading and logistics", "TRD");
        pick(form, R.id.btn_pe_zhineng, "Sales", "SAL");
        pick(form, R.id.btn_pe_company_type, "Local company", "LOC");
        form.findViewById(R.id.btn_analysis).performClick();
        Intent[] found = new Intent[1];
        Server.await(() -> {
            // All started intents are drained on each pass, and only the result screen's intent is
            // kept, so other starts do not end the wait early.
            for (Intent next; (next = shadowOf(form).getNextStartedActivity()) != null; ) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(SalaryInquiryResultActivity.class.getName())) found[0] = next;
            }
            return found[0] != null;
        });
        Intent shown = found[0];
        // The extra carries a yearly range. The result screen shows it per month: 150480 / 12 =
        // 12540, and 235125 / 12 = 19593.75, shown as 19593.
        assertEquals("¥150480-¥235125", shown.getStringExtra("salary"));

        SalaryInquiryResultActivity result = Robolectric.buildActivity(SalaryInquiryResultActivity.class, shown).setup().get();
        assertEquals("￥12540-￥19593", text(result, R.id.balance));
        assertEquals("Sales", text(result, R.id.tv_zhineng));
        assertEquals(2, jobs(result));
    }
}
