/*
 * Drives the résumé editors under Robolectric and checks both what the stub server's detail reply
 * holds and what reopened screens show. Before each test, logIn stores a fresh uid and the service
 * host. post talks to the server over HTTP for createResume and detail. Screens are built with
 * open or follow, filled through type, dates and answer, and saved with save. SECTIONS pairs each
 * of the eight list screens with its key in the detail reply, the field that titles its rows and a
 * Fill for its form, so one loop covers them all. Draft runs pass neither a résumé id nor jsonInfo
 * and check entries only on reopened screens.
 */
package com.pelrotia.recruit.ui.module.resume.creatcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrotia.common.ACache;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.Server;
import com.pelrotia.recruit.api.CreatedPublish;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedStudyExperienceCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.modify.EducationExperienceActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.modify.LanguageAbilityActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.modify.PracticalExperienceActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.modify.ProjectExperienceActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.modify.SchoolOfficeActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.modify.StudentAwardActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.modify.TrainedExperienceActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.modify.WorkExperienceHomeActivity;
import com.pelrotia.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The résumé section editors, started as EditedResumeActivity starts them (resume_id and the
 * detail reply as jsonInfo; neither for a draft), against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumeEditorsTest {
    /**
     * JUnit makes a new instance for every test method, so a server is started per test; post
     * sends to the same host that logIn stores as service_host.
     */
    private final StubServer server = Server.start();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set in logIn and sent first, as user_id, in every post body.
     */
    private String uid;

    @Before
    public void logIn() {
        // Runs before each test, so the uid and service host are stored before any screen is
        // built.
        uid = server.newId();
        PrfUtils.savePrfparams(app, "uid", uid);
        PrfUtils.savePrfparams(app, "service_host", "http://recruit.example/");
        // Overwrites any résumé id cached under this key with an empty string before the test
        // starts.
        ACache.get(app).put("android.text.resume.id", "");
    }

    /** A section list screen: the résumé key it shows, the form field its rows are titled by, how its form is filled. */
    private static class Section {
        /**
         * Opened with open for each section; its title_layout row starts the add form, and its
         * listview holds the entries.
         */
        final Class<? extends Activity> list;
        /**
         * Name of the section's array in the detail reply's data object; it is also passed as the
         * assertion message, so a failure names the section.
         */
        final String key;
        /**
         * View id in the form that must show the entry's title when an existing entry is reopened
         * from its row.
         */
        final int titleField;
        final Fill fill;

        Section(Class<? extends Activity> list, String key, int titleField, Fill fill) {
            this.list = list;
            this.key = key;
            this.titleField = titleField;
            this.fill = fill;
        }
    }

    /**
     * Fills a form that has already been started so that it can be saved; the title lands in the
     * view titleField names, and the list row later shows it as the entry's title.
     */
    private interface Fill {
        void in(Activity form, String title);
    }

    /**
     * Each Fill writes the title into its section's titleField and fills the rest of that form;
     * the language form gets its title through the picker answer's name. Both section tests walk
     * the table in this order.
     */
    private static final Section[] SECTIONS = {
            new Section(EducationExperienceActivity.class, "education", R.id.et_school_name, (f, title) -> {
                dates(f, R.id.tv_go_school, R.id.tv_leave_school);
                type(f, R.id.et_school_name, title);
                // The degree picker's answer carries an id and a display name as extras.
                answer(f, R.id.education_layout, "id", "resume_degree4", "name", "Bachelor");
            }),
            new Section(WorkExperienceHomeActivity.class, "experience", R.id.et_complay_name, (f, title) -> {
                dates(f, R.id.tv_start_work, R.id.tv_end_work);
                type(f, R.id.et_complay_name, title);
                answer(f, R.id.function_sort_layout, "id", "functions12", "name", "Engineering");
                type(f, R.id.et_job_name, "Engineer");
                // Description rows open an input screen whose answer is a single content extra
                // rather than an id and a name.
                answer(f, R.id.btn_word_desc, "content", "Built things");
                // Extra information is a separate screen: this click starts it, it is filled and
                // saved with its own tv_right, and its result intent is handed back to the form.
                // That is how the report line reaches the saved entry checked later for this
                // section.
                f.findViewById(R.id.other_info_layout).performClick();
                Intent more = shadowOf(f).getNextStartedActivity();
                Activity extra = follow(more);
                type(extra, R.id.et_report, "CTO");
                extra.findViewById(R.id.tv_right).performClick();
                shadowOf(f).receiveResult(more, Activity.RESULT_OK, shadowOf(extra).getResultIntent());
            }),
            new Section(TrainedExperienceActivity.class, "train", R.id.et_name, (f, title) -> {
                dates(f, R.id.tv_start_time, R.id.tv_end_time);
                type(f, R.id.et_name, title);
                type(f, R.id.et_content, "Java");
            }),
            new Section(LanguageAbilityActivity.class, "language", R.id.tv_language_type, (f, title) -> {
                // The language picker's id is built from the title, so the first pass answers with
                // id lang_First and name First.
                answer(f, R.id.language_type_layout, "id", "lang_" + title, "name", title);
                answer(f, R.id.master_degree_layout, "id", "m2", "name", "Good");
                answer(f, R.id.read_capacity_layout, "id", "m2", "name", "Good");
                answer(f, R.id.speak_capacity_layout, "id", "m3", "name", "Fluent");
            }),
            new Section(ProjectExperienceActivity.class, "project", R.id.et_project_name, (f, title) -> {
                dates(f, R.id.tv_start_time, R.id.tv_end_time);
                type(f, R.id.et_project_name, title);
                type(f, R.id.et_company_name, "Acme");
                type(f, R.id.et_job_name, "Lead");
                answer(f, R.id.btn_project_describe, "content", "A shop");
                answer(f, R.id.btn_project_work, "content", "Design");
                answer(f, R.id.btn_project_ye, "content", "Shipped");
            }),
            new Section(StudentAwardActivity.class, "certificate", R.id.et_award, (f, title) -> {
                ((TextView) f.findViewById(R.id.tv_time)).setText("2012-06-01");
                type(f, R.id.et_award, title);
            }),
            new Section(SchoolOfficeActivity.class, "school_title", R.id.et_offic_name, (f, title) -> {
                dates(f, R.id.tv_start_time, R.id.tv_end_time);
                type(f, R.id.et_offic_name, title);
            }),
            new Section(PracticalExperienceActivity.class, "school_practice", R.id.et_practical_name, (f, title) -> {
                dates(f, R.id.tv_start_time, R.id.tv_end_time);
                type(f, R.id.et_practical_name, title);
            }),
    };

    /**
     * Sets the text directly, without key events; the TextView cast lets it fill both edit fields
     * and the plain date and picker labels.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** What DateFullDialogView writes into the two date fields. */
    private static void dates(Activity activity, int start, int end) {
        // The start date precedes the end date; the refusal test types a pair the other way round
        // to get the study-dates prompt.
        type(activity, start, "2010-09-01");
        type(activity, end, "2014-07-01");
    }

    /** Clicks a row that opens a picker (or the input screen) and hands the form the picker's answer. */
    private static void answer(Activity activity, int row, String... extras) {
        // Extras come as alternating keys and values, so ("id", "m2", "name", "Good") puts two
        // extras, and an odd count would throw at extras[i + 1]. The result is delivered to the
        // intent the click just started, so the row must start a screen.
        activity.findViewById(row).performClick();
        Intent data = new Intent();
        for (int i = 0; i < extras.length; i += 2) data.putExtra(extras[i], extras[i + 1]);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, data);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * resume_id is always put, as null for drafts, while jsonInfo is put only when given. setup
     * takes the screen through create, start and resume before it is returned.
     */
    private static <T extends Activity> T open(Class<T> screen, String resumeId, String jsonInfo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("resume_id", resumeId);
        if (jsonInfo != null) intent.putExtra("jsonInfo", jsonInfo);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen another started with this intent. */
    @SuppressWarnings("unchecked")
    private static Activity follow(Intent intent) {
        // The intent is reused as the new screen's intent so its extras carry over, and it must
        // name an explicit component. A class that cannot be loaded fails the test as an
        // AssertionError.
        try {
            return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Clicks the form's save button and counts the save as done once the screen is finishing, so
     * callers can query the server straight away.
     */
    private static void save(Activity form) {
        form.findViewById(R.id.tv_right).performClick();
        Server.await(form::isFinishing);
    }

    /**
     * Sends a form body that starts with user_id and is followed by the alternating key and value
     * pairs; only values are URL-encoded. For example, post("x", "resume_id", "7") sends
     * user_id=<uid>&resume_id=7. The reply body is read as UTF-8 and parsed as one JSON object.
     */
    private JSONObject post(String path, String... params) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://recruit.example/" + path).openConnection();
        // With output enabled, writing a body makes HttpURLConnection send a POST.
        connection.setDoOutput(true);
        StringBuilder form = new StringBuilder("user_id=" + uid);
        for (int i = 0; i < params.length; i += 2) {
            form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        // The output stream is closed before the reply is read, which completes the request body.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * The new résumé's id is the data string of the reply; each test that needs a résumé makes its
     * own.
     */
    private String createResume() throws Exception {
        return post("personal_resume/text_create", "resume_info", "{\"resume_name\":\"Mine\"}", "resume_server", "vancloud").getString("data");
    }

    /** The detail reply, as EditedResumeActivity keeps it for the editors. */
    private JSONObject detail(String resumeId) throws Exception {
        // Every detail request sends show_type true. The whole reply is what the tests pass to the
        // editors as jsonInfo, and they read sections from its data object.
        return post("personal_resume/resume/detail", "resume_id", resumeId, "show_type", "true");
    }

    /**
     * The base record is saved twice and must keep its base_id; a daily wage is saved as the typed
     * figure rather than a picked range.
     */
    @Test
    public void personalInfoAndJobIntentionAreSavedAndShownAgain() throws Exception {
        String id = createResume();
        // Each open passes the latest detail reply, so the form starts from what the server holds
        // at that moment.
        PersonInfoActivity info = open(PersonInfoActivity.class, id, detail(id).toString());
        type(info, R.id.et_name, "Li Lei");
        info.findViewById(R.id.rb_boy).performClick();
        type(info, R.id.tv_birthday, "1990-05-01");
        type(info, R.id.et_phone, "13900000000");
        answer(info, R.id.work_status_layout, "id", "resume_situation1", "name", "Employed");
        answer(info, R.id.work_time_layout, "id", "resume_workyear3", "name", "3 years");
        answer(info, R.id.city_layout, "id", "110100", "name", "Beijing");
        answer(info, R.id.pay_type_layout, "id", "resume_salarytype2", "name", "Monthly");
        answer(info, R.id.now_pay_layout, "id", "resume_monthsalary5", "name", "8000-10000");
        // After saving, the base part of a fresh reply must hold the typed name, the gender as the
        // app's personal_man label for the rb_boy choice, and the picked salary type id.
        save(info);
        JSONObject base = detail(id).getJSONObject("data").getJSONObject("base");
        assertEquals("Li Lei", base.getString("fullname_base"));
        assertEquals(info.getString(R.string.personal_man), base.getString("gender_base"));
        assertEquals("resume_salarytype2", base.getString("salary_type_code"));

        // Reopening from a new reply must show the stored pay range, so the form reads it back
        // from jsonInfo.
        info = open(PersonInfoActivity.class, id, detail(id).toString());
        assertEquals("8000-10000", text(info, R.id.tv_now_pay));
        type(info, R.id.et_name, "Han Meimei");
        save(info);
        JSONObject again = detail(id).getJSONObject("data").getJSONObject("base");
        assertEquals("Han Meimei", again.getString("fullname_base"));
        // An unchanged base_id shows that the second save updated the existing base record rather
        // than adding one.
        assertEquals(base.getString("base_id"), again.getString("base_id"));

        JobIntentionActivity intention = open(JobIntentionActivity.class, id, detail(id).toString());
        answer(intention, R.id.work_city_layout, "id", "110100", "name", "Beijing");
        answer(intention, R.id.function_layout, "id", "functions12", "name", "Engineering");
        answer(intention, R.id.pay_type_layout, "id", "resume_salarytype3", "name", "Daily");
        // a daily wage is typed in the second salary field, which replaces the picked one
        assertEquals(View.GONE, intention.findViewById(R.id.tv_now_pay).getVisibility());
        type(intention, R.id.tv_now_pay_two, "300");
        save(intention);
        JSONObject saved = detail(id).getJSONObject("data").getJSONObject("intension");
        // The typed daily figure is stored as salaryrange_other, and the picked function's name is
        // stored as jobtitle_other.
        assertEquals("300", saved.getString("salaryrange_other"));
        assertEquals("Engineering", saved.getString("jobtitle_other"));
        assertEquals("Beijing", text(open(JobIntentionActivity.class, id, detail(id).toString()), R.id.tv_work_city));
    }

    /**
     * Walks every section on one résumé: it adds an entry titled First, edits it to Second, then
     * deletes it, so each section is empty again before the next one starts.
     */
    @Test
    public void sectionEntriesAreAddedEditedAndDeleted() throws Exception {
        String id = createResume();
        for (Section section : SECTIONS) {
            Activity list = open(section.list, id, detail(id).toString());
            android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.listview);
            // The title row starts the add form. Its intent is kept so the list can be handed the
            // form's OK result before the test waits for the new row.
            list.findViewById(R.id.title_layout).performClick();
            Intent add = shadowOf(list).getNextStartedActivity();
            Activity form = follow(add);
            section.fill.in(form, "First");
            save(form);
            shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
            Server.await(() -> rows.getCount() == 1);
            // The row's item is a CreatedPublish whose title must equal the typed title.
            assertEquals(section.key, "First", ((CreatedPublish) rows.getItemAtPosition(0)).title);

            // Clicking the first row, with a view taken from the adapter, opens that entry's form
            // for editing.
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
            Intent edit = shadowOf(list).getNextStartedActivity();
            form = follow(edit);
            assertEquals(section.key, "First", text(form, section.titleField));
            section.fill.in(form, "Second");
            save(form);
            shadowOf(list).receiveResult(edit, Activity.RESULT_OK, null);
            Server.await(() -> "Second".equals(((CreatedPublish) rows.getItemAtPosition(0)).title));
            JSONArray items = detail(id).getJSONObject("data").getJSONArray(section.key);
            // Exactly one item after the edit shows that the entry was replaced. The item's whole
            // JSON text is searched for Second because the field holding the title differs from
            // section to section.
            assertEquals(section.key, 1, items.length());
            assertEquals(section.key, true, items.getJSONObject(0).toString().contains("Second"));
            // Only work experience carries the report line typed on its extra-information screen.
            if (section.key.equals("experience")) assertEquals("CTO", items.getJSONObject(0).getString("report_line"));

            // the row's swipe menu: its one item deletes
            ViewGroup row = (ViewGroup) rows.getAdapter().getView(0, null, rows);
            ((ViewGroup) row.getChildAt(1)).getChildAt(0).performClick();
            // The delete must empty both the list and the section's array in the server reply.
            Server.await(() -> rows.getCount() == 0);
            assertEquals(section.key, 0, detail(id).getJSONObject("data").getJSONArray(section.key).length());
        }

        // English levels are edited from their own screen, reached from the language list. They
        // come back as the first object of language_other, with the level name under en and the
        // score under ielts.
        LanguageAbilityActivity languages = open(LanguageAbilityActivity.class, id, detail(id).toString());
        languages.findViewById(R.id.edit_language_layout).performClick();
        Activity levels = follow(shadowOf(languages).getNextStartedActivity());
        answer(levels, R.id.english_level_layout, "id", "resume_enlevel4", "name", "CET-6");
        type(levels, R.id.et_ielts, "7.5");
        save(levels);
        JSONObject other = detail(id).getJSONObject("data").getJSONArray("language_other").getJSONObject(0);
        assertEquals("CET-6", other.getString("en"));
        assertEquals("7.5", other.getString("ielts"));
    }

    /**
     * Screens opened with no résumé id and no jsonInfo keep what is saved on the phone, and
     * reopened screens show it again.
     */
    @Test
    public void draftEntriesAreKeptOnThePhone() throws Exception {
        // Empties the cache behind this DAO before any draft is written.
        new CreatedStudyExperienceCacheDaoImp(app).delCache();
        PersonInfoActivity info = open(PersonInfoActivity.class, null, null);
        type(info, R.id.et_name, "Li Lei");
        info.findViewById(R.id.rb_girl).performClick();
        type(info, R.id.tv_birthday, "1990-05-01");
        type(info, R.id.et_phone, "13900000000");
        answer(info, R.id.work_status_layout, "id", "resume_situation1", "name", "Employed");
        answer(info, R.id.work_time_layout, "id", "resume_workyear3", "name", "3 years");
        answer(info, R.id.city_layout, "id", "110100", "name", "Beijing");
        save(info);
        info = open(PersonInfoActivity.class, null, null);
        assertEquals("Li Lei", text(info, R.id.et_name));
        assertEquals(true, ((android.widget.RadioButton) info.findViewById(R.id.rb_girl)).isChecked());
        JobIntentionActivity intention = open(JobIntentionActivity.class, null, null);
        answer(intention, R.id.work_city_layout, "id", "110100", "name", "Beijing");
        answer(intention, R.id.function_layout, "id", "functions12", "name", "Engineering");
        answer(intention, R.id.pay_type_layout, "id", "resume_salarytype2", "name", "Monthly");
        answer(intention, R.id.wish_pay_layout, "id", "resume_monthsalary5", "name", "8000-10000");
        save(intention);
        // Here the monthly wished range is picked, and a reopened draft shows it in tv_now_pay.
        assertEquals("8000-10000", text(open(JobIntentionActivity.class, null, null), R.id.tv_now_pay));

        for (Section section : SECTIONS) {
            Activity list = open(section.list, null, null);
            list.findViewById(R.id.title_layout).performClick();
            Activity form = follow(shadowOf(list).getNextStartedActivity());
            section.fill.in(form, "Draft " + section.key);
            // Drafts are saved with a bare click rather than save, and the form must already be
            // finishing when the click returns.
            form.findViewById(R.id.tv_right).performClick();
            assertEquals(true, form.isFinishing());

            // A newly opened list must hold exactly the one draft just saved, and opening its row
            // must show the draft's title.
            list = open(section.list, null, null);
            android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.listview);
            assertEquals(section.key, 1, rows.getCount());
            rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
            form = follow(shadowOf(list).getNextStartedActivity());
            assertEquals(section.key, "Draft " + section.key, text(form, section.titleField));
        }

        // Saving two levels in turn leaves only the later one, so the reopened screen shows the
        // second level.
        for (String level : new String[]{"CET-4", "CET-6"}) {
            Activity levels = open(EditLanguageLevelActivity.class, null, null);
            answer(levels, R.id.english_level_layout, "id", "resume_enlevel", "name", level);
            levels.findViewById(R.id.tv_right).performClick();
        }
        assertEquals("CET-6", text(open(EditLanguageLevelActivity.class, null, null), R.id.tv_english_level));
    }

    /**
     * A missing name and reversed study dates are each refused with a toast, the screen stays
     * open, and the detail reply is unchanged.
     */
    @Test
    public void requiredFieldLeftEmptyIsRefusedAndNothingIsSent() throws Exception {
        String id = createResume();
        String before = detail(id).toString();
        // The name is never typed, so the save is expected to stop at the name prompt.
        PersonInfoActivity info = open(PersonInfoActivity.class, id, before);
        info.findViewById(R.id.rb_boy).performClick();
        type(info, R.id.tv_birthday, "1990-05-01");
        type(info, R.id.et_phone, "13900000000");
        // Clicked directly rather than through save, because the screen is expected to stay open.
        info.findViewById(R.id.tv_right).performClick();
        assertEquals(info.getString(R.string.personal_base_hint_name), ShadowToast.getTextOfLatestToast());
        assertFalse(info.isFinishing());

        // The start date is later than the end date, and the study form refuses that with the
        // study-dates prompt.
        Activity study = open(StudyExperienceActivity.class, id, null);
        type(study, R.id.tv_go_school, "2014-09-01");
        type(study, R.id.tv_leave_school, "2010-07-01");
        study.findViewById(R.id.tv_right).performClick();
        assertEquals(study.getString(R.string.personal_study_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(study.isFinishing());

        // Gives any request the clicks started time to land and runs pending main-looper tasks,
        // then compares the reply with the snapshot taken before the clicks.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(before, detail(id).toString());
    }
}
