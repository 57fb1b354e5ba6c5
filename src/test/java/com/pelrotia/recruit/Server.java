package com.pelrotia.recruit;

import com.pelrotia.stub.StubServer;

import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/** Test support: the stub server, and waiting for the app's replies on the main looper. */
public class Server {

    public static StubServer start() {
        try {
            return StubServer.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers an account on the server and logs in to it through LoginActivity. */
    public static void signIn(String mobile, String password) {
        StubServer server = start();
        try {
            post("http://login.example/personal_code/get_validatecode", "username=" + mobile);
            String code = server.find("codes", "mobile", mobile).getString("code");
            post("http://login.example/personal_user/register", "mobile=" + mobile + "&validate_code=" + code
                    + "&password=" + com.pelrotia.common.utils.MD5.getMD5(password));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        android.app.Activity login = org.robolectric.Robolectric.buildActivity(com.pelrotia.recruit.ui.user.LoginActivity.class).setup().get();
        ((android.widget.EditText) login.findViewById(R.id.et_phone)).setText(mobile);
        ((android.widget.EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        await(login::isFinishing);
        // Started screens queue up app-wide: drop the login's, so a test reads only what it starts.
        while (org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
    }

    private static void post(String url, String form) throws java.io.IOException {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        connection.getInputStream().close();
    }

    /** Runs the main looper until the condition holds (replies come from Volley's threads). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the server");
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }
}
