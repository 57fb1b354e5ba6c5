/*
 * Drives the résumé screens under Robolectric against the stub server, with a freshly signed-in
 * user per test, and checks the server's rows for that user. The helpers seed the cached draft
 * that the section editors would leave, then create a text résumé by clicking through the main
 * screen and the editor. The tests cover listing, hiding, bulk deletion, and a delete racing a
 * second editor, plus preview and PC login by QR code. They also cover the refused video upload,
 * liking on the video show, and import from another site. Several flows start a screen, build the
 * started intent as a new activity, and hand its result back to the screen that started it.
 */
package com.pelrotia.recruit.ui.module.resume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotia.common.ACache;
import com.pelrotia.common.PrfUtils;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.Server;
import com.pelrotia.recruit.api.CreatedStudyExperience;
import com.pelrotia.recruit.api.CreatedWorkExperience;
import com.pelrotia.recruit.api.VideoShowItem;
import com.pelrotia.recruit.receive.CreatedResumeReceive;
import com.pelrotia.recruit.ui.module.VideoShowActivity;
import com.pelrotia.recruit.ui.module.job.ResumeNameEditActivity;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedStudyExperienceCacheDaoImp;
import com.pelrotia.recruit.ui.module.resume.creatcontent.createdcache.CreatedWorkExperienceCacheDaoImp;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.pelrotia.stub.StubServer;
import com.rd.xpkuisdk.ISdkCallBack;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The résumé screens as the me tab's résumé row starts them (the list with résumés, the main screen without). */
@RunWith(RobolectricTestRunner.class)
public class ResumeScreensTest {
    private final StubServer server = Server.start();
    private final Application app = RuntimeEnvironment.getApplication();
    private String uid;

    @Before
    public void logIn() {
        // nanoTime % 10000 + 30000 gives a five-digit suffix from 30000 to 39999, so each test
        // very likely signs up a new user. ResumesTest uses 10000 to 19999, which keeps the two
        // classes apart.
        Server.signIn("1350018" + (System.nanoTime() % 10000 + 30000), "secret");
        // Read after sign-in, so the id belongs to the user just created.
        uid = PrfUtils.getUserId(app);
    }

    /**
     * Every résumé row the server holds for this user; tests compare its size before and after an
     * action.
     */
    private List<JSONObject> resumes() {
        return server.findAll("resumes", "user_id", uid);
    }

    /** The draft the section editors leave: personal info, one education and one work entry (the two the app requires). */
    private void draft(String school) throws Exception {
        new CreatedStudyExperienceCacheDaoImp(app).delCache(); // every section's draft, left by earlier tests
        // Blanks the stored résumé id and name; after a creation the id is kept under this key
        // (ResumesTest checks this), so each draft starts without one.
        ACache.get(app).put("android.text.resume.id", "");
        ACache.get(app).put("resume_name", "");
        ACache.get(app).put("personalInfo_base", new JSONObject().put("fullname_base", "Wang Fang"));
        CreatedStudyExperience study = new CreatedStudyExperience();
        study.school_name = school;
        new CreatedStudyExperienceCacheDaoImp(app).insertAction(study);
        CreatedWorkExperience work = new CreatedWorkExperience();
        work.company = "Acme";
        new CreatedWorkExperienceCacheDaoImp(app).insertAction(work);
    }

    /** A text résumé from the main screen: the draft becomes it. */
    private void createTextResume(String school) throws Exception {
        draft(school);
        // The count is taken before the click so the wait below detects exactly one new résumé.
        int before = resumes().size();
        Activity main = Robolectric.buildActivity(ResumeMainActivity.class).setup().get();
        main.findViewById(R.id.btn_text_resume).performClick();
        // The main screen starts the editor, which is built from that intent; creation is awaited
        // once the editor is set up.
        ActivityController<EditedResumeActivity> edit = Robolectric.buildActivity(EditedResumeActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        Server.await(() -> resumes().size() == before + 1);
        // The main screen finishes once the résumé exists, so both waits mark the end of the flow.
        Server.await(main::isFinishing);
        // Ends the editor's lifecycle before another résumé is created in the same test.
        edit.pause().stop().destroy();
    }

    private ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.listview);
    }

    @Test
    public void textResumesAreCreatedListedMadePrivateAndDeleted() throws Exception {
        // Two résumés, so the list and the select-all delete each have more than one item.
        createTextResume("Fudan");
        createTextResume("Tongji");
        Activity screen = Robolectric.buildActivity(ResumeListActivity.class).setup().get();
        Server.await(() -> list(screen).getAdapter().getCount() == 2);
        // Robolectric lays out no list children by itself; this fills them so getChildAt returns
        // row views.
        shadowOf(list(screen)).populateItems();
        TextView name = (TextView) list(screen).getChildAt(0).findViewById(R.id.tv_resume_name);
        // Neither résumé was given a name, so the row shows the app's default résumé name.
        assertEquals(app.getString(R.string.vancloud_my_resume), name.getText().toString());

        list(screen).getChildAt(0).findViewById(R.id.tv_change).performClick();
        // The first row's toggle sets is_open to "N" on the server row listed first.
        Server.await(() -> "N".equals(resumes().get(0).optString("is_open")));

        // Enters delete mode, selects every row, deletes, and confirms in the dialog; the server
        // then has no résumé for the user.
        screen.findViewById(R.id.btn_del).performClick();
        screen.findViewById(R.id.tv_select_all).performClick();
        screen.findViewById(R.id.btn_del_resume).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        Server.await(() -> resumes().isEmpty());
    }

    /** Deleting a résumé the server no longer has (deleted from another editor) keeps the editor open with the server's message. */
    @Test
    public void deletingAResumeAlreadyGoneKeepsTheEditorOpen() throws Exception {
        createTextResume("Fudan");
        Intent open = new Intent(app, EditedResumeActivity.class).putExtra("resume_id", resumes().get(0).getString("resume_id"));
        // Two editors on the same résumé; the first one built is left stale while the second
        // deletes it.
        Activity stale = Robolectric.buildActivity(EditedResumeActivity.class, open).setup().get();
        Activity edit = Robolectric.buildActivity(EditedResumeActivity.class, open).setup().get();
        edit.findViewById(R.id.del_resume_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // A successful delete closes the editor.
        Server.await(() -> edit.isFinishing() && resumes().isEmpty());

        // Reset so the toast checked below can only come from the stale editor's attempt.
        ShadowToast.reset();
        stale.findViewById(R.id.del_resume_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        // Waits for either outcome, then asserts which one happened: the server's error is shown
        // as a toast and the editor stays open.
        Server.await(() -> stale.isFinishing() || ShadowToast.getLatestToast() != null);
        assertFalse(stale.isFinishing());
        assertEquals("No such résumé", ShadowToast.getTextOfLatestToast());
    }

    /** A recorded take, as the kit's camera hands it back; its first frame is the cover. */
    private String take() throws Exception {
        File video = File.createTempFile("take", ".mp4");
        // A 100 KiB file of zeros; only its path and a registered frame matter to the screens.
        Files.write(video.toPath(), new byte[100 * 1024]);
        // Registers a 16x9 frame at time 1 for this path, which the screens read as the cover.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888));
        return video.getPath();
    }

    /** The upload's app key is refused by the kit's licence server (a stand-in that refuses every key): nothing reaches the video cloud. */
    @Test
    public void aRecordedVideoResumeIsFilledAndNamedButItsUploadIsRefusedBehindTheLicenceGate() throws Exception {
        // The kit's app key and secret are read from preferences when uploading.
        PrfUtils.savePrfparams(app, "rd_appkey", "appkey");
        PrfUtils.savePrfparams(app, "rd_appsecret", "secret");
        draft("Fudan");
        Activity start = Robolectric.buildActivity(EditedVideoResumeActivity.class).setup().get();
        // The title bar's button opens the media picker, as on the video show; the camera is the big button.
        assertEquals("Choose a video", ((TextView) start.findViewById(R.id.tv_right)).getText().toString());
        // Opens the camera; its callback is then called through the activity's private isdk field,
        // handing back the recorded path.
        start.findViewById(R.id.btn_add_video_resume).performClick();
        ReflectionHelpers.<ISdkCallBack>getField(start, "isdk").getVideoPath(take());
        Activity upload = Robolectric.buildActivity(UploadVideoResumeActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        // Naming runs through the real name screen, whose result is delivered back by hand; the
        // name ends up cached under resume_video_name.
        upload.findViewById(R.id.tv_updata_resume_name).performClick();
        Intent naming = shadowOf(upload).getNextStartedActivity();
        Activity name = Robolectric.buildActivity(ResumeNameEditActivity.class, naming).setup().get();
        ((EditText) name.findViewById(R.id.et_name)).setText("On camera");
        name.findViewById(R.id.tv_right).performClick();
        shadowOf(upload).receiveResult(naming, Activity.RESULT_OK, shadowOf(name).getResultIntent());
        assertEquals("On camera", ACache.get(app).getAsString("resume_video_name"));

        upload.findViewById(R.id.upload_video_resume).performClick();
        // Runs queued main-looper work for two seconds so the upload attempt completes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the refusal no video row and no résumé exist, and the upload screen stays open.
        assertTrue(server.table("videos").isEmpty());
        assertTrue(resumes().isEmpty());
        assertEquals(false, upload.isFinishing());
    }

    @Test
    public void aSavedResumeIsPreviewedAndItsEditorLogsAPcInByQrCode() throws Exception {
        // Cached before the résumé is created so the résumé carries the salary range that the
        // preview shows.
        ACache.get(app).put("jobIntention_base", new JSONObject().put("salaryrange_other", "15000-20000"));
        createTextResume("Fudan");
        String id = resumes().get(0).getString("resume_id");
        Intent open = new Intent(app, EditedResumeActivity.class).putExtra("resume_id", id);
        Activity edit = Robolectric.buildActivity(EditedResumeActivity.class, open).setup().get();
        // The title bar button opens the preview, which loads the résumé and fills its sections as
        // child text views.
        edit.findViewById(R.id.tv_right).performClick();
        Activity preview = Robolectric.buildActivity(ResumeDetail.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        LinearLayout base = (LinearLayout) preview.findViewById(R.id.personal_mesg);
        Server.await(() -> base.getChildCount() > 0);
        assertTrue(((TextView) base.getChildAt(0)).getText().toString().startsWith("Wang Fang"));
        TextView wish = (TextView) ((LinearLayout) preview.findViewById(R.id.job_intension)).getChildAt(0);
        assertTrue(wish.getText().toString().contains("Expected salary: 15000-20000"));

        // The scan button starts a scanner for a result; feeding it a barcode makes the editor
        // post a PC login for that code.
        edit.findViewById(R.id.btn_scanning).performClick();
        Intent scan = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barcode", "qr-9"));
        Server.await(() -> server.find("pc_logins", "qr_id", "qr-9") != null);
        // The login is tied to the résumé open in the editor.
        assertEquals(id, server.find("pc_logins", "qr_id", "qr-9").getString("resume_id"));
    }

    @Test
    public void theVideoShowListsOpenVideoResumesWhichAreLikedAndUnliked() throws Exception {
        ACache.get(app).put("resume_video_name", "Hello");
        // The broadcast then makes a video résumé from the same draft, listed second, so its video
        // id is read from index 1.
        createTextResume("Fudan"); // the draft's sections, then a video résumé as the editor's upload ends
        app.sendBroadcast(new Intent(CreatedResumeReceive.CREATED_VIDEO_RESUME).putExtra("video_url", "f-1").putExtra("is_open", "Y"));
        Server.await(() -> resumes().size() == 2);
        String videoId = resumes().get(1).getJSONObject("video").getString("video_id");
        Activity show = Robolectric.buildActivity(VideoShowActivity.class).setup().get();
        GridView grid = ((PullToRefreshGridView) show.findViewById(R.id.video_map)).getRefreshableView();
        // Waits until the show has loaded a card for this video; position is -1 until then.
        Server.await(() -> position(grid, videoId) >= 0);
        View card = grid.getAdapter().getView(position(grid, videoId), null, grid);
        assertEquals("Hello", ((TextView) card.findViewById(R.id.resume_name)).getText().toString());

        card.findViewById(R.id.dig_click).performClick();
        // The first like records one dig row on the server and sets the item's dig to 1.
        Server.await(() -> ((VideoShowItem) grid.getAdapter().getItem(position(grid, videoId))).dig == 1);
        assertEquals(1, server.findAll("video_digs", "resume_video_id", videoId).size());
        // The card is passed back as the convert view, so its button is rebound to the same item;
        // the second click unlikes it and removes the dig row.
        grid.getAdapter().getView(position(grid, videoId), card, grid).findViewById(R.id.dig_click).performClick();
        Server.await(() -> ((VideoShowItem) grid.getAdapter().getItem(position(grid, videoId))).dig == 0);
        assertTrue(server.findAll("video_digs", "resume_video_id", videoId).isEmpty());
    }

    private static int position(GridView grid, String videoId) {
        // A linear scan on resumeVideoId; returns -1 when the video is not among the loaded items.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (videoId.equals(((VideoShowItem) grid.getAdapter().getItem(i)).resumeVideoId)) return i;
        }
        return -1;
    }

    @Test
    public void aResumeIsImportedFromAThirdPartySiteOnceLoggedInToIt() throws Exception {
        Activity main = Robolectric.buildActivity(ResumeMainActivity.class).setup().get();
        main.findViewById(R.id.iv_job).performClick();
        // The import entry is opened after a request, so the started screen is awaited before it
        // is read.
        Server.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity login = Robolectric.buildActivity(ResumeMoveActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText("lin.wei");
        ((EditText) login.findViewById(R.id.et_password)).setText("wrong");
        login.findViewById(R.id.btn_binding).performClick();
        // A wrong password shows the server's message and leaves the login screen in place.
        Server.await(() -> "The account or password is wrong".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.et_password)).setText("51pass");
        login.findViewById(R.id.btn_binding).performClick();
        // The right password opens a dialog listing the résumés found; the first is picked and
        // confirmed, which opens the preview.
        Server.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.selest_list) != null);
        ListView sites = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.selest_list);
        shadowOf(sites).performItemClick(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        Server.await(() -> shadowOf(login).peekNextStartedActivity() != null);

        Activity preview = Robolectric.buildActivity(ResumeDetail.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The preview's import action, once confirmed, saves the résumé under this user with its
        // source recorded, a name built from the person and the source, and the education
        // imported.
        preview.findViewById(R.id.text13).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        Server.await(() -> resumes().size() == 1);
        assertEquals("51job", resumes().get(0).getString("resume_server"));
        assertEquals("Lin Wei (51job)", resumes().get(0).getString("resume_name"));
        assertEquals("Tongji University", resumes().get(0).getJSONArray("education").getJSONObject(0).getString("school_name"));
        // The preview closes once the import is done.
        Server.await(preview::isFinishing);
    }

    /** The enterprise theme with no résumé type has no detail request: the screen opens and loads nothing. */
    @Test
    public void enterpriseThemeWithoutATypeStaysOpen() {
        // ENTERPRISE style with a résumé id but no type extra.
        Intent intent = new Intent(app, ResumeDetail.class).putExtra("style", ResumeDetail.ENTERPRISE).putExtra("resume_id", "r1");
        Activity detail = Robolectric.buildActivity(ResumeDetail.class, intent).setup().get();
        assertFalse(detail.isFinishing());
    }
}
