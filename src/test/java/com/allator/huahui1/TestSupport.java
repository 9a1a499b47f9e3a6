package com.allator.huahui1;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allator.huahui1.http.MyHttpURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the tests share: waiting for the app's requests to the server stand-in (stubs/serve),
 * reading its alerts, and logging in through LoginActivity as a user would.
 */
public final class TestSupport {

    public static final String AGENT = "agent@example.com";
    public static final String AGENT_PASSWORD = "secret1";

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; the app's requests run on other threads. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                if (System.currentTimeMillis() > end) fail("timed out waiting");
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits for an alert that was not the latest before, and gives its message. */
    public static String awaitAlertAfter(final AlertDialog before) {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != before);
        return message(ShadowAlertDialog.getLatestAlertDialog());
    }

    public static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String message(android.app.Dialog dialog) {
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens LoginActivity with no session held, once its start-up auto-login try has ended. */
    public static LoginActivity openLogin() {
        MyHttpURLConnection.cookieManager.getCookieStore().removeAll();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final View progress = login.findViewById(R.id.login_progressBar);
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        return login;
    }

    /** Logs in with a fresh session and opens the MainActivity that LoginActivity starts. */
    public static MainActivity login(String email, String password) {
        final LoginActivity login = openLogin();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
