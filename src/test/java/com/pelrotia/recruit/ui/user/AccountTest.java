/*
 * Drives registration, login and the offline notice end to end on Robolectric: the real screens
 * get text typed into their fields and their buttons clicked, while a stub server answers. The
 * register and login helpers are shared by the tests. register must click the send-code button
 * first, because the code it then types is read back from the stub's "codes" row for that mobile.
 * Each test waits with Server.await for the asynchronous outcome, which is either the screen
 * finishing or a toast appearing. It then checks the next started activity, the stub's "users" row
 * and the values kept through PrfUtils. Each test uses its own mobile number, so a lookup by
 * mobile finds only that test's rows.
 */
package com.pelrotia.recruit.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.pelrotia.common.PrfUtils;
import com.pelrotia.common.utils.MD5;
import com.pelrotia.recruit.R;
import com.pelrotia.recruit.Server;
import com.pelrotia.recruit.ui.LogoutActivity;
import com.pelrotia.recruit.ui.MainActivity;
import com.pelrotia.stub.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Register, log in and the offline notice, through the app's screens against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * Stub backend whose tables hold the rows the app's requests create; find returns null while
     * no row matches.
     */
    private final StubServer server = Server.start();

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Registers through RegisterActivity with the code the server issued; returns the screen. */
    private RegisterActivity register(String mobile, String password, boolean rightCode) throws Exception {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.et_phone, mobile);
        activity.findViewById(R.id.get_verify_code_cdtv).performClick();
        // The code row is written asynchronously after the click. Reading it any earlier would
        // return null, and the getString below would throw.
        Server.await(() -> server.find("codes", "mobile", mobile) != null);
        String code = server.find("codes", "mobile", mobile).getString("code");
        // A wrong code is the real one with "x" in front, so it can never match; for example, 1234
        // becomes x1234.
        type(activity, R.id.et_code, rightCode ? code : "x" + code);
        type(activity, R.id.et_password, password);
        activity.findViewById(R.id.btn_register).performClick();
        return activity;
    }

    @Test
    public void launcherIsTheLoginScreen() {
        // The package's launch intent comes from the manifest's launcher entry, and it must
        // resolve to LoginActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.pelrotia.recruit");
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void registerWithIssuedCode() throws Exception {
        RegisterActivity activity = register("13900000001", "secret1", true);
        // Success shows as the screen finishing after it has started MainActivity.
        Server.await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        JSONObject user = server.find("users", "mobile", "13900000001");
        // The stub keeps the MD5 hash of the password, not the plain text, and the app's
        // preferences end up with the same hash and the stub's uid.
        assertEquals(MD5.getMD5("secret1"), user.getString("password"));
        assertEquals(user.getString("uid"), PrfUtils.getUserId(activity));
        assertEquals(MD5.getMD5("secret1"), PrfUtils.getPrfparams(activity, "password"));
    }

    @Test
    public void wrongCodeIsRefusedWithServerMessage() throws Exception {
        RegisterActivity activity = register("13900000002", "secret2", false);
        // A failed registration shows the stub's message as a toast, leaves the screen open and
        // creates no user row.
        Server.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The verification code is wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
        assertNull(server.find("users", "mobile", "13900000002"));
    }

    private LoginActivity login(String mobile, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.et_phone, mobile);
        type(activity, R.id.et_password, password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void loginLandsOnMainActivity() throws Exception {
        register("13900000003", "secret3", true);
        Server.await(() -> server.find("users", "mobile", "13900000003") != null);
        // Wiping the preferences removes the uid and token that registration left, so the token
        // checked below can only have come from this login.
        PrfUtils.getSharePreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        LoginActivity activity = login("13900000003", "secret3");
        Server.await(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The saved token must equal the one in the stub's user row.
        assertEquals(server.find("users", "mobile", "13900000003").getString("token"), PrfUtils.getPrfparams(activity, "token"));
        // Starting MainActivity with the new session must not throw.
        Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        register("13900000004", "secret4", true);
        Server.await(() -> server.find("users", "mobile", "13900000004") != null);
        // Clears any toast left over from registration, so the await below waits for the login's
        // own toast instead of passing at once.
        ShadowToast.reset();
        LoginActivity activity = login("13900000004", "wrong44");
        Server.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The mobile number or password is wrong", ShadowToast.getTextOfLatestToast());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void offlineNoticeLogsOutOrLogsInAgain() throws Exception {
        RegisterActivity registered = register("13900000005", "secret5", true);
        Server.await(registered::isFinishing);
        String oldToken = PrfUtils.getPrfparams(registered, "token");

        LogoutActivity again = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        // btn_pos on the offline notice signs in again: the screen finishes with RESULT_OK and
        // stores a token different from the one registration saved.
        again.findViewById(R.id.btn_pos).performClick();
        Server.await(again::isFinishing);
        assertEquals(LogoutActivity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(!oldToken.equals(PrfUtils.getPrfparams(again, "token")));

        LogoutActivity out = Robolectric.buildActivity(LogoutActivity.class).setup().get();
        // btn_neg logs out. Its effects are asserted straight after the click with no await:
        // LoginActivity is started, uid, token and password are removed from the preferences, and
        // the screen finishes.
        out.findViewById(R.id.btn_neg).performClick();
        Intent next = shadowOf(out).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences preferences = PrfUtils.getSharePreferences(out);
        assertTrue(!preferences.contains("uid") && !preferences.contains("token") && !preferences.contains("password"));
        assertTrue(out.isFinishing());
    }
}
