/*
 * Drives the "me" screens against the stub server and checks the stored user rows directly. Edits
 * go through dialogs, and each step waits until the matching field of the user's JSONObject, taken
 * from server.find, holds the new value. The photo change answers two for-result starts in turn,
 * and the invite test seeds an invited user before reading the share text and the invited list.
 */
package com.pelrotia.recruit.ui.module;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.view.DateFullDialogView;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.Server;
import com.pelrotia.recruit.ui.app.RecommendFriendsActivity;
import com.pelrotia.recruit.ui.app.RecommendListActivity;
import com.pelrotia.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/** The "me" screens against the stub server: my info, and inviting friends. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {
    /**
     * The stub server instance, kept so tests can read and seed its tables.
     */
    private final StubServer server = Server.start();

    /**
     * Drains the started activities, keeping the first with a non-negative request code, so plain
     * starts are passed over.
     */
    private static ShadowActivity.IntentForResult started(Activity activity) {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        Server.await(() -> {
            // the newest one started for a result (plain starts, such as the login's, are listed too)
            for (ShadowActivity.IntentForResult next; (next = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
                if (next.requestCode >= 0 && found[0] == null) found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Opens the dialog behind a row, types the value, confirms with btn_pos and waits until user
     * holds it under field. The wait only ends if user is the server's own row, changed in place.
     */
    private void edit(MyInfoActivity info, JSONObject user, int row, String field, String value) {
        info.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_msg)).setText(value);
        dialog.findViewById(R.id.btn_pos).performClick();
        Server.await(() -> value.equals(user.optString(field)));
    }

    @Test
    public void myInfoChangesEachFieldAndThePhoto() throws Exception {
        Server.signIn("13600006011", "secret11");
        JSONObject user = server.find("users", "mobile", "13600006011");
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        TextView name = (TextView) info.findViewById(R.id.user_name);
        // The name shows the mobile number while no user_name is set, so a match means the user's
        // info has loaded.
        Server.await(() -> "13600006011".equals(name.getText().toString()));
        edit(info, user, R.id.ll_self_name, "user_name", "Han Meimei");
        edit(info, user, R.id.btn_qq, "qq", "123456");
        edit(info, user, R.id.btn_wx_number, "weixin", "hanmm");
        edit(info, user, R.id.btn_address, "address", "1 Main Street");
        info.findViewById(R.id.rb_girl).performClick();
        Server.await(() -> "2".equals(user.optString("sex")));
        info.findViewById(R.id.btn_age).performClick();
        DateFullDialogView years = (DateFullDialogView) ShadowDialog.getLatestDialog();
        NumberPicker year = (NumberPicker) years.findViewById(R.id.np_year);
        // setValue does not call the listener, so onValueChange is called by hand before OK. The
        // server then stores the picked year under age.
        year.setValue(1990);
        years.onValueChange(year, 0, 1990);
        years.findViewById(R.id.btn_ok).performClick();
        Server.await(() -> "1990".equals(user.optString("age")));

        // The photo sheet's second entry (index 1) leads to the for-result starts answered below.
        info.findViewById(R.id.btn_photo).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.sheet_content)).getChildAt(1).performClick();
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        // The first for-result start is answered with an album path and the next with the temp
        // file's path. The three bytes written to that file must come back from the uploaded
        // photo's URL.
        shadowOf(info).receiveResult(started(info).intent, Activity.RESULT_OK, new Intent().putExtra("path", "/album/a.jpg"));
        shadowOf(info).receiveResult(started(info).intent, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
        // The server's photo URL must be non-empty and also be set as the user_photo view's tag.
        Server.await(() -> !user.optString("photo").isEmpty() && user.optString("photo").equals(info.findViewById(R.id.user_photo).getTag()));
        // The same URL is kept in preferences as the user's head image.
        assertEquals(user.getString("photo"), PrfUtils.getPersonalUserHead(info));
        try (java.io.InputStream in = new java.net.URL(user.getString("photo")).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3}, in.readAllBytes());
        }
        assertEquals("Han Meimei", name.getText().toString());
    }

    /** A picked birth year shows as an age, once the save's reply is in and when the screen opens again. */
    @Test
    public void aPickedBirthYearShowsAsAnAge() throws Exception {
        Server.signIn("13600006014", "secret14");
        JSONObject user = server.find("users", "mobile", "13600006014");
        MyInfoActivity info = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        Server.await(() -> "13600006014".equals(((TextView) info.findViewById(R.id.user_name)).getText().toString()));
        // Born 30 years before the current year, so 30 is expected in whatever year the test runs.
        int born = Calendar.getInstance().get(Calendar.YEAR) - 30;
        info.findViewById(R.id.btn_age).performClick();
        DateFullDialogView years = (DateFullDialogView) ShadowDialog.getLatestDialog();
        NumberPicker year = (NumberPicker) years.findViewById(R.id.np_year);
        year.setValue(born);
        years.onValueChange(year, 0, born);
        years.findViewById(R.id.btn_ok).performClick();
        // Also waits for the latest dialog to close, so age_result is read after the save's reply
        // has been handled.
        Server.await(() -> String.valueOf(born).equals(user.optString("age")) && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("30", ((TextView) info.findViewById(R.id.age_result)).getText().toString());

        // A new screen must derive the same age from the stored birth year.
        MyInfoActivity again = Robolectric.buildActivity(MyInfoActivity.class).setup().get();
        TextView age = (TextView) again.findViewById(R.id.age_result);
        Server.await(() -> age.length() > 0);
        assertEquals("30", age.getText().toString());
    }

    @Test
    public void inviteSharesTheTemplateAndListsInvitedFriends() throws Exception {
        Server.signIn("13600006012", "secret12");
        // Seeds a user whose referee_code is the signed-in mobile, so that user is the only row
        // the invited list should show.
        server.insert("users", new JSONObject().put("uid", server.newId()).put("mobile", "13600006013")
                .put("user_name", "Li Lei").put("referee_code", "13600006012"));
        RecommendFriendsActivity invite = Robolectric.buildActivity(RecommendFriendsActivity.class).setup().get();
        while (shadowOf(invite).getNextStartedActivity() != null) ; // the login's start of the main screen
        invite.findViewById(R.id.btn_recommend_friends).performClick();
        // Sharing by SMS starts an ACTION_SENDTO intent whose sms_body carries the signed-in
        // mobile as the referee code.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_msm).performClick();
        Server.await(() -> shadowOf(invite).peekNextStartedActivity() != null);
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("Find your next job with VanCloud Recruit: sign up with my referee code 13600006012", sms.getStringExtra("sms_body"));

        invite.findViewById(R.id.tv_right).performClick();
        // tv_right starts the invited list, which is built from that recorded intent.
        RecommendListActivity list = Robolectric.buildActivity(RecommendListActivity.class, shadowOf(invite).getNextStartedActivity()).setup().get();
        ListView friends = (ListView) list.findViewById(R.id.listview);
        Server.await(() -> friends.getAdapter().getCount() == 1);
        android.view.View row = friends.getAdapter().getView(0, null, friends);
        assertEquals("Li Lei", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("+5.00", ((TextView) row.findViewById(R.id.tv_amount)).getText().toString());
    }
}
