/*
 * Tests how résumés are created from the cached draft and renamed through the name screen, and how
 * video résumés are created and have their video replaced. Creation is triggered by broadcasting
 * CreatedResumeReceive's actions, as the editors do when they finish. The results are checked in
 * the stub server's rows for a user who is freshly signed in before each test. The assertions rely
 * on server.findAll returning the live row objects, so a row held by the test shows later server
 * changes, and an edit made by the test changes the server row.
 */
package com.pelrotia.recruit.ui.module.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.pelrotia.common.ACache;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.Server;
import com.pelrotia.recruit.api.CreatedStudyExperience;
import com.pelrotia.recruit.api.CreatedWorkExperience;
import com.pelrotia.recruit.receive.CreatedResumeReceive;
import com.pelrotia.recruit.ui.module.job.ResumeNameEditActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedStudyExperienceCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedWorkExperienceCacheDaoImp;
import com.pelrotia.stub.StubServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Résumés: created from the draft the section editors leave, renamed; video résumés created and their video replaced. */
@RunWith(RobolectricTestRunner.class)
public class ResumesTest {
    private final StubServer server = Server.start();
    private final Application app = RuntimeEnvironment.getApplication();
    private String uid;

    @Before
    public void logIn() {
        // The suffix falls in 10000 to 19999, apart from ResumeScreensTest's 30000 range, so each
        // test is very likely a new user.
        String mobile = "1350018" + (System.nanoTime() % 10000 + 10000);
        Server.signIn(mobile, "secret");
        uid = PrfUtils.getUserId(app);
    }

    private List<JSONObject> resumes() {
        return server.findAll("resumes", "user_id", uid);
    }

    /** Renames as EditedResumeActivity / UploadVideoResumeActivity start the screen; returns the name it gives back. */
    private String rename(String resumeId, String type, String name) {
        Intent intent = new Intent(app, ResumeNameEditActivity.class).putExtra("name", "Old").putExtra("resume_id", resumeId)
                .putExtra("resume_type", type);
        Activity edit = Robolectric.buildActivity(ResumeNameEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_name)).setText(name);
        edit.findViewById(R.id.tv_right).performClick();
        Server.await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        return shadowOf(edit).getResultIntent().getStringExtra("name");
    }

    /** The draft the section editors leave: personal info, one education and one work entry (the two the app requires). */
    private void draft() throws Exception {
        new CreatedStudyExperienceCacheDaoImp(app).delCache(); // every section's draft, left by earlier tests
        ACache.get(app).put("personalInfo_base", new JSONObject().put("fullname_base", "Wang Fang"));
        CreatedStudyExperience study = new CreatedStudyExperience();
        study.school_name = "Fudan";
        new CreatedStudyExperienceCacheDaoImp(app).insertAction(study);
        CreatedWorkExperience work = new CreatedWorkExperience();
        work.company = "Acme";
        new CreatedWorkExperienceCacheDaoImp(app).insertAction(work);
    }

    @Test
    public void aDraftBecomesATextResumeWhichIsRenamed() throws Exception {
        ACache cache = ACache.get(app);
        draft();
        // With no résumé id yet, renaming only returns the name; the résumé created next carries
        // it.
        assertEquals("Draft", rename(null, "text", "Draft"));

        // This broadcast makes a text résumé from the draft sections.
        app.sendBroadcast(new Intent(CreatedResumeReceive.CREATED_RESUME));
        Server.await(() -> resumes().size() == 1);
        JSONObject resume = resumes().get(0);
        assertEquals("Draft", resume.getString("resume_name"));
        assertEquals("Wang Fang", resume.getJSONObject("base").getString("fullname_base"));
        assertEquals("Fudan", resume.getJSONArray("education").getJSONObject(0).getString("school_name"));
        String id = resume.getString("resume_id");
        // After creation the new id is cached, and the personal info and education drafts are
        // cleared.
        Server.await(() -> id.equals(cache.getAsString("android.text.resume.id")));
        assertNull(cache.getAsJSONObject("personalInfo_base"));
        assertNull(new CreatedStudyExperienceCacheDaoImp(app).selectCache());

        assertEquals("CV 2026", rename(id, "text", "CV 2026"));
        // Checked on the row fetched earlier: the rename updated that same server object.
        assertEquals("CV 2026", resume.getString("resume_name"));
    }

    @Test
    public void aRecordedVideoBecomesAVideoResumeWhoseVideoIsReplaced() throws Exception {
        draft();
        ACache.get(app).put("resume_video_name", "Me on video");
        // With no resume_id extra, the broadcast creates a new video résumé.
        app.sendBroadcast(new Intent(CreatedResumeReceive.CREATED_VIDEO_RESUME).putExtra("video_url", "file-1").putExtra("is_open", "Y"));
        Server.await(() -> resumes().size() == 1);
        JSONObject resume = resumes().get(0);
        assertEquals("video", resume.getString("resume_type"));
        assertEquals("Acme", resume.getJSONArray("experience").getJSONObject(0).getString("company"));
        assertEquals("Me on video", resume.getJSONObject("video").getString("video_name"));

        // Marks the live server row as approved directly, so the change back to pending below
        // comes from the replacement.
        resume.put("approval", "finish");
        // Carrying the résumé and video ids makes this a replacement of the existing video rather
        // than a second résumé.
        app.sendBroadcast(new Intent(CreatedResumeReceive.CREATED_VIDEO_RESUME).putExtra("video_url", "file-2").putExtra("is_open", "N")
                .putExtra("resume_id", resume.getString("resume_id")).putExtra("approval_status", true)
                .putExtra("resume_video_id", resume.getJSONObject("video").getString("video_id")));
        // The row's video URL, its open flag and its approval all follow the replacement:
        // "file-2", "N" and "pending".
        Server.await(() -> "file-2".equals(resume.optJSONObject("video").optString("video_url")));
        assertEquals("pending", resume.getString("approval"));
        assertEquals("N", resume.getString("is_open"));
    }
}
