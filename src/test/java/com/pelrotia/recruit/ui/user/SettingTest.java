/*
 * Drives the settings screens (change password, feedback, about, logout) and the video report
 * screen on Robolectric against the stub server. Tests that act for a user first call
 * Server.signIn with a mobile and password. After each click, the test waits with Server.await for
 * a toast or for the screen to finish. It then checks the stub's "users" or "feedback" rows and
 * the values PrfUtils reads from preferences.
 */
package com.pelrotia.recruit.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.utils.MD5;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.Server;
import com.pelrotia.recruit.ui.AboutVanCloudActivity;
import com.pelrotia.recruit.ui.FeedBackActivity;
import com.pelrotia.recruit.ui.module.VideoReportActivity;
import com.pelrotia.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screens: password, feedback, about, logout; and reporting a video. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private final StubServer server = Server.start();

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The new and confirm fields always get the same "newpass1", so only the old password decides
     * whether the change is accepted.
     */
    private UpdatePwdActivity changePassword(String old) {
        UpdatePwdActivity activity = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
        type(activity, R.id.et_old_pwd, old);
        type(activity, R.id.et_new_pwd, "newpass1");
        type(activity, R.id.et_confirm_pwd, "newpass1");
        activity.findViewById(R.id.btn_submit).performClick();
        return activity;
    }

    @Test
    public void changePasswordRefusesAWrongOldOne() {
        Server.signIn("13700000001", "oldpass1");
        // A wrong old password shows a toast and leaves the screen open. The same account is then
        // retried with the password it was signed in with.
        UpdatePwdActivity wrong = changePassword("oldpassX");
        Server.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());

        UpdatePwdActivity right = changePassword("oldpass1");
        Server.await(right::isFinishing);
        // After the change, both the stub's user row and the app's preferences hold the MD5 hash
        // of "newpass1".
        assertEquals(MD5.getMD5("newpass1"), server.find("users", "mobile", "13700000001").optString("password"));
        assertEquals(MD5.getMD5("newpass1"), PrfUtils.getPrfparams(right, "password"));
    }

    @Test
    public void feedbackAndVideoReportAreStored() {
        Server.signIn("13700000002", "secret22");
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        type(feedback, R.id.et_sendmessage, "Great app");
        feedback.findViewById(R.id.tv_right).performClick();
        Server.await(feedback::isFinishing);

        // The report screen takes the video id from the "id" extra. The stored feedback text joins
        // that id and the typed text as "Video report: 42,abc".
        VideoReportActivity report = Robolectric.buildActivity(VideoReportActivity.class, new Intent().putExtra("id", "42")).setup().get();
        type(report, R.id.et_sendmessage, "abc");
        report.findViewById(R.id.tv_right).performClick();
        Server.await(report::isFinishing);
        String uid = PrfUtils.getUserId(report);
        // The assertions rely on findAll returning this user's rows in the order they were sent:
        // the feedback at index 0 and the report at index 1.
        assertEquals("Great app", server.findAll("feedback", "user_id", uid).get(0).optString("content"));
        assertEquals("Video report: 42,abc", server.findAll("feedback", "user_id", uid).get(1).optString("content"));
    }

    @Test
    public void aboutShowsTheVersionAndLogoutClearsTheAccount() {
        AboutVanCloudActivity about = Robolectric.buildActivity(AboutVanCloudActivity.class).setup().get();
        // Only the ending "1.0" is checked, so any label before the version number passes.
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().endsWith("1.0"));

        Server.signIn("13700000003", "secret33");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.btn_logout_out).performClick();
        // Logout asks for confirmation in a dialog. Clicking its btn_pos starts LoginActivity and
        // removes the uid from preferences.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrfUtils.getSharePreferences(settings).contains("uid"));
    }
}
