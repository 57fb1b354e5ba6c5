/*
 * Drives the apps tab's tools through Robolectric against the stub server. Each test signs in with
 * its own mobile number, builds a screen, and hands Server.await a condition on the views or pages
 * before asserting. get fetches a page's raw HTML over HTTP, and find pulls one capture group out
 * of it, so exam and report pages can be read from the URL the WebView last loaded. started picks
 * out the activity launched for a result, so a test can answer it with receiveResult just as the
 * picker or payment screen would. takeExam and awaitReport split an assessment into answering and
 * reading the report, and chart reads the career chart's points by reflection.
 */
package com.pelrotia.recruit.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelrotia.common.view.DateFullDialogView;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.Server;
import com.pelrotia.recruit.api.Course;
import com.pelrotia.recruit.ui.module.EntrepreneurshipAnalysisActivity;
import com.pelrotia.recruit.ui.module.talentassess.AssessResultActivity;
import com.pelrotia.recruit.ui.module.talentassess.TalentAssessActivity;
import com.pelrotia.recruit.view.ReportDevelopment;
import com.pelrotia.recruit.view.TagPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The apps tab's tools against the stub server: talent assessment, career path, entrepreneurship, courses. */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

    /**
     * Reads the whole response body as UTF-8 text. Tests use it to open the URL the shadowed
     * WebView recorded, because that view is only asked for its last loaded URL.
     */
    static String get(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /**
     * Returns group 1 of the first match and fails the test, with the pattern as its message, when
     * nothing matches. For example, find("value=\"(\\d+)\"", "value=\"42\"") gives "42".
     */
    static String find(String regex, String text) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(regex, m.find());
        return m.group(1);
    }

    static ShadowActivity.IntentForResult started(Activity activity) {
        // A one-element array, because the lambda below cannot assign a local variable but can
        // write into the array.
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        Server.await(() -> {
            // the newest one started for a result (plain starts, such as the login's, are listed too)
            for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                // Keeps the first entry with a non-negative request code it meets. Draining
                // continues past it, so the queue is empty for the next call.
                if (next.requestCode >= 0 && found[0] == null) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the list's assessment, answers its exam page with these answers and follows the page to its result. */
    private AssessResultActivity takeExam(int position, String answers) throws Exception {
        // The assessment list is filled from the server, so getView is called only once both of
        // its two rows are there and position 0 or 1 exists.
        TalentAssessActivity list = Robolectric.buildActivity(TalentAssessActivity.class).setup().get();
        ListView listView = (ListView) list.findViewById(R.id.listview);
        Server.await(() -> listView.getAdapter().getCount() == 2);
        // Clicking a row's assess button starts AssessResultActivity, and that recorded intent is
        // used to build the exam screen itself.
        listView.getAdapter().getView(position, null, listView).findViewById(R.id.btn_assess).performClick();
        AssessResultActivity exam = Robolectric.buildActivity(AssessResultActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        WebView webView = (WebView) exam.findViewById(R.id.webview);
        // The exam page carries the user exam id in a hidden form field, and only its digits are
        // captured.
        String id = find("name=\"userExamId\" value=\"(\\d+)\"", get(shadowOf(webView).getLastLoadedUrl()));
        // Builds the finish URL from the loaded start URL by replacing everything from Exam/Start
        // onward, then appends answers as query pairs such as &q0=5&q1=5&q2=1. The page returned
        // holds the link to the result.
        String finished = get(shadowOf(webView).getLastLoadedUrl().replaceFirst("Exam/Start.*", "Exam/Finish?userExamId=" + id + answers));
        // The first href of the finish page is offered to the activity's WebViewClient, and the
        // assertion requires the client to handle it itself rather than leave it to the WebView.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, find("href=\"([^\"]+)\"", finished)));
        return exam;
    }

    private static String awaitReport(AssessResultActivity exam) throws Exception {
        WebView webView = (WebView) exam.findViewById(R.id.webview);
        // Waits until the WebView has been pointed at a URL containing evaluation_report, then
        // fetches that page separately.
        Server.await(() -> shadowOf(webView).getLastLoadedUrl().contains("evaluation_report"));
        return get(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void freeAssessmentGivesItsReport() throws Exception {
        // Each test in this file signs in with a different mobile number.
        Server.signIn("13600006001", "secret11");
        AssessResultActivity exam = takeExam(0, "&q0=5&q1=5&q2=1");
        assertTrue(awaitReport(exam).contains("Score: 67 of 100"));

        // A fresh list after the free assessment is done: its first row's button must now show the
        // assess_report string.
        TalentAssessActivity again = Robolectric.buildActivity(TalentAssessActivity.class).setup().get();
        ListView listView = (ListView) again.findViewById(R.id.listview);
        Server.await(() -> listView.getAdapter().getCount() == 2);
        TextView button = (TextView) listView.getAdapter().getView(0, null, listView).findViewById(R.id.btn_assess);
        assertEquals(again.getString(R.string.assess_report), button.getText().toString());
    }

    @Test
    public void paidAssessmentAsksForPaymentFirst() throws Exception {
        Server.signIn("13600006002", "secret22");
        AssessResultActivity exam = takeExam(1, "&q0=1&q1=1&q2=1&q3=1");
        // Finishing the paid exam shows a dialog, and its btn_neg button is the one that leads to
        // the payment start checked next.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_neg).performClick();
        ShadowActivity.IntentForResult pay = started(exam);
        // The payment screen is started by the custom PAY action, and its amount extra is a
        // decimal string.
        assertEquals("com.pelrotia.intent.action.PAY", pay.intent.getAction());
        assertEquals("9.90", pay.intent.getStringExtra("amount"));
        // Before any payment result, the report must not have been loaded.
        assertFalse(shadowOf((WebView) exam.findViewById(R.id.webview)).getLastLoadedUrl().contains("evaluation_report"));

        // The order is paid here, by the test alone (the payment screen has its own tests).
        Server.start().find("orders", "order_info_id", pay.intent.getStringExtra("order_id")).put("status", "paid");
        // Answers the payment start with its own intent, RESULT_OK and payment method 1. The order
        // row was already marked paid above, so the report can then load.
        shadowOf(exam).receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra("paymentmethod", 1));
        assertTrue(awaitReport(exam).contains("Score: 0 of 100"));
    }

    @SuppressWarnings("unchecked")
    private static List<TagPoint> chart(Activity activity) throws Exception {
        java.lang.reflect.Field field = ReportDevelopment.class.getDeclaredField("mLinePoint");
        field.setAccessible(true);
        ReportDevelopment view = (ReportDevelopment) activity.findViewById(R.id.report_development);
        Server.await(() -> {
            try {
                return field.get(view) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        List<TagPoint> points = (List<TagPoint>) field.get(view);
        field.set(view, null);
        return points;
    }

    @Test
    public void careerPathForAnIndustryAndAProfession() throws Exception {
        Server.signIn("13600006003", "secret33");
        CareerDevelopmentActivity career = Robolectric.buildActivity(CareerDevelopmentActivity.class).setup().get();
        // The screen opens with a default path, and its first point carries a title and a salary
        // string.
        List<TagPoint> points = chart(career);
        assertEquals("Junior Software engineer", points.get(0).title);
        assertEquals("10.80", points.get(0).salary);

        career.findViewById(R.id.btn_hangye).performClick();
        // btn_hangye starts a picker for a result. The test answers it directly with the id and
        // name extras the pickers return, without opening the picker.
        shadowOf(career).receiveResult(started(career).intent, Activity.RESULT_OK, new Intent().putExtra("id", "industry7").putExtra("name", "Banking"));
        // Choosing the industry also changes tv_zhiye to a profession, and the chart refills with
        // that path's salaries.
        assertEquals("Account manager", ((TextView) career.findViewById(R.id.tv_zhiye)).getText().toString());
        assertEquals("9.60", chart(career).get(0).salary);

        career.findViewById(R.id.btn_zhiye).performClick();
        ShadowActivity.IntentForResult pick = started(career);
        // Here the profession picker is really built from the started intent. Its fourth row is
        // clicked, and its own result intent is handed back to the career screen.
        ProfessionActivity profession = Robolectric.buildActivity(ProfessionActivity.class, pick.intent).setup().get();
        ListView list = (ListView) profession.findViewById(android.R.id.list);
        list.getAdapter().getView(3, null, list).performClick();
        shadowOf(career).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(profession).getResultIntent());
        assertEquals("Auditor", ((TextView) career.findViewById(R.id.tv_zhiye)).getText().toString());
        assertEquals("Head of Risk analyst", chart(career).get(4).title);
    }

    /**
     * Clicks a button that starts a picker for a result and answers it at once with RESULT_OK and
     * the given id and name.
     */
    private static void pick(Activity activity, int button, String id, String name) {
        activity.findViewById(button).performClick();
        shadowOf(activity).receiveResult(started(activity).intent, Activity.RESULT_OK, new Intent().putExtra("id", id).putExtra("name", name));
    }

    @Test
    public void entrepreneurshipRateFromTheFormAndAMissingFieldIsRefused() {
        Server.signIn("13600006004", "secret44");
        EntrepreneurshipAnalysisActivity form = Robolectric.buildActivity(EntrepreneurshipAnalysisActivity.class).setup().get();
        form.findViewById(R.id.btn_pe_age).performClick();
        DateFullDialogView years = (DateFullDialogView) ShadowDialog.getLatestDialog();
        NumberPicker year = (NumberPicker) years.findViewById(R.id.np_year);
        // Picks a birth year 35 years before the current year. onValueChange is called by hand
        // because NumberPicker.setValue does not notify the listener.
        year.setValue(Calendar.getInstance().get(Calendar.YEAR) - 35);
        years.onValueChange(year, 0, year.getValue());
        years.findViewById(R.id.btn_ok).performClick();
        form.findViewById(R.id.rb_boy).performClick();
        pick(form, R.id.btn_pe_city, "area3", "Shanghai");
        pick(form, R.id.btn_pe_chuanye, "startup_times3", "Twice");
        pick(form, R.id.btn_pe_xueli, "resume_degree6", "Master");
        ((TextView) form.findViewById(R.id.tv_school)).setText("Fudan University");
        // Everything but the major (tv_zhuanye) is filled here, so the analysis is refused with
        // the choose_pro toast.
        form.findViewById(R.id.btn_analysis).performClick();
        assertEquals(form.getString(R.string.personal_talent_evaluation_choose_pro), ShadowToast.getTextOfLatestToast());

        ((TextView) form.findViewById(R.id.tv_zhuanye)).setText("Economics");
        form.findViewById(R.id.cb_mba).performClick();
        form.findViewById(R.id.btn_analysis).performClick();
        // The result arrives as a dialog holding txt_msg. Waiting on that view rather than on any
        // dialog skips the earlier date dialog, which is still recorded as the latest.
        Server.await(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg) != null);
        TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_msg);
        assertEquals("Estimated success rate: 60%", msg.getText().toString());
    }

    @Test
    public void coursesForAnAbilityAndACoursesContent() {
        Server.signIn("13600006005", "secret55");
        TrainingActivity training = Robolectric.buildActivity(TrainingActivity.class, new Intent().putExtra("ability", "Negotiation")).setup().get();
        AdapterView<?> grid = (AdapterView<?>) training.findViewById(R.id.grid_view);
        // The grid is filled from the server and also holds items that are not Course, so the loop
        // below looks for where the courses begin.
        Server.await(() -> grid.getAdapter().getCount() > 3);
        int first = 0;
        while (!(grid.getItemAtPosition(first) instanceof Course)) first++;
        // The course right after the first one must be the second title, and then the first course
        // is opened.
        assertEquals("Negotiation in practice", ((Course) grid.getItemAtPosition(first + 1)).title);
        // A null view is passed, so only the position and id reach the grid's click listener.
        grid.performItemClick(null, first, 0);

        CourseInfoActivity course = Robolectric.buildActivity(CourseInfoActivity.class, shadowOf(training).getNextStartedActivity()).setup().get();
        ListView lessons = (ListView) course.findViewById(R.id.listview);
        // The course's lesson list must hold four rows before one is clicked.
        Server.await(() -> lessons.getAdapter().getCount() == 4);
        // Clicking a lesson starts WebActivity with that lesson's name as the title extra.
        lessons.performItemClick(null, 2, 0);
        Intent page = shadowOf(course).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Lesson 2: Basics of Negotiation", page.getStringExtra("title"));
    }
}
