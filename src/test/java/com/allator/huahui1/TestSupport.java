package com.allator.huahui1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.allator.huahui1.http.MyHttpURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the tests share: waiting for the app's requests to the server stand-in (stubs/serve),
 * reading its alerts, logging in through LoginActivity, and working the pages, dialogs, date
 * pickers, lists and Share buttons of MainActivity as a user would.
 */
public final class TestSupport {

    public static final String AGENT = "agent@example.com";
    public static final String AGENT_PASSWORD = "secret1";

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; the app's requests run on other threads. */
    public static void waitFor(Callable<Boolean> condition) {
        // Each wait gives up after 20 s. The 20 ms sleep leaves the request threads time to run
        // between looper passes.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                // Idling runs what the request threads posted to the main thread before the
                // condition is checked.
                shadowOf(Looper.getMainLooper()).idle();
                // A null result counts as not yet.
                if (Boolean.TRUE.equals(condition.call())) return;
                if (System.currentTimeMillis() > end) fail("timed out waiting");
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // Exceptions from the condition and interrupts become AssertionError. fail's own
            // AssertionError is an Error, so it passes through this catch unchanged.
            throw new AssertionError(e);
        }
    }

    /** Waits for an alert that was not the latest before, and gives its message. */
    public static String awaitAlertAfter(final AlertDialog before) {
        // Alerts are compared by identity, and a null before lets any alert count. An alert shown
        // again as the same instance is never seen as new.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != before);
        return message(ShadowAlertDialog.getLatestAlertDialog());
    }

    public static AlertDialog latestAlert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String message(android.app.Dialog dialog) {
        // Only an AlertDialog will do; the cast fails for any other dialog.
        return shadowOf((AlertDialog) dialog).getMessage().toString();
    }

    public static String title(AlertDialog alert) {
        return shadowOf(alert).getTitle().toString();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens LoginActivity with no session held, once its start-up auto-login try has ended. */
    public static LoginActivity openLogin() {
        // With no cookies the start-up auto-login cannot succeed, so the login screen stays.
        MyHttpURLConnection.cookieManager.getCookieStore().removeAll();
        return openLoginKeepingCookies();
    }

    /** Opens LoginActivity with the cookies held now, once its start-up auto-login try has ended. */
    public static LoginActivity openLoginKeepingCookies() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final View progress = login.findViewById(R.id.login_progressBar);
        // The progress bar shows while the auto-login try runs.
        waitFor(() -> progress.getVisibility() != View.VISIBLE);
        return login;
    }

    /** Types the email and password in LoginActivity and presses Login. */
    public static void submitLogin(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /** Submits the login and gives the message of the alert that answers it. */
    public static String loginAlert(LoginActivity login, String email, String password) {
        AlertDialog before = latestAlert();
        submitLogin(login, email, password);
        return awaitAlertAfter(before);
    }

    /** Logs in with a fresh session and opens the MainActivity that LoginActivity starts. */
    public static MainActivity login(String email, String password) {
        return loginController(email, password).get();
    }

    /** As login, giving the controller of MainActivity (to turn the phone, say). */
    public static ActivityController<MainActivity> loginController(String email, String password) {
        final LoginActivity login = openLogin();
        submitLogin(login, email, password);
        // LoginActivity finishes once it has started MainActivity. Robolectric does not launch the
        // started intent, so the test builds MainActivity from it.
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** Turns the pager to a page, as the drawer does; MainActivity inits the page it selects. */
    public static View openPage(MainActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.pager06)).setCurrentItem(position);
        // A single looper pass runs the work the page posted when selected; it does not wait for
        // its requests.
        waitFor(() -> true);
        return activity.getWindow().getDecorView();
    }

    /** Logs in and turns the pager of the MainActivity that opens to a page. */
    public static MainActivity loginAndOpenPage(String email, String password, int position) {
        MainActivity activity = login(email, password);
        openPage(activity, position);
        return activity;
    }

    /** The drawer of MainActivity, once it has laid out its eight rows. */
    public static RecyclerView drawer(MainActivity activity) {
        RecyclerView drawer = activity.findViewById(R.id.drawerlist);
        // The drawer counts as ready only at exactly eight rows.
        waitFor(() -> drawer.getChildCount() == 8);
        return drawer;
    }

    /** The button showing this text under root (buttons that have no id). */
    public static Button button(View root, String text) {
        // Search is depth-first and the text must match exactly; the first match wins.
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Waits for a dialog fragment under this tag that shows its view, and gives it; before, when
     * not null, is a fragment under the tag that does not count (to wait for a new one).
     */
    @SuppressWarnings("unchecked")
    public static <T extends DialogFragment> T awaitDialog(Activity activity, String tag, Fragment before) {
        waitFor(() -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
            // A fragment can be added before its view is shown, so isShown is also required.
            return f != null && f != before && f.getView() != null && f.getView().isShown();
        });
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    public static Fragment fragment(Activity activity, String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** The balance the bottom toolbar shows, e.g. "Cash Balance : $9985.0". */
    public static float balance(Activity activity) {
        String shown = text(activity.getWindow().getDecorView(), R.id.toolbar_bottom);
        // "Cash Balance : $9985.0" gives 9985.0: everything after the first '$' is parsed.
        return Float.parseFloat(shown.substring(shown.indexOf('$') + 1));
    }

    /** Presses the button and answers the date picker it opens with this day and OK; gives the picker. */
    public static DatePickerDialog pickDate(Activity activity, int button, LocalDate day) {
        activity.findViewById(button).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months run 0 to 11 and LocalDate months 1 to 12, so March (3) is sent as 2.
        picker.getDatePicker().updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The returned picker can serve as before for awaitAlertAfter.
        return picker;
    }

    /** The texts of one view in every row the list shows. */
    public static List<String> rowTexts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        // Only rows laid out as children are read, not every item of the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Waits until the list's adapter is set and its rows are laid out. */
    public static RecyclerView rows(Activity activity, int id, int minRows) {
        RecyclerView list = activity.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() >= minRows);
        return list;
    }

    /** Counts the rows that the list's adapter reports removed from now on. */
    public static int[] removals(RecyclerView list) {
        // An array lets the observer add to the count. Only removals reported after it registers
        // are counted.
        int[] removed = {0};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                removed[0] += count;
            }
        });
        return removed;
    }

    /** The shown row whose view id shows a text containing part. */
    public static View row(ViewGroup list, int id, String part) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(id);   // null in a row of the list before
            if (view != null && view.getText().toString().contains(part)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Presses a dialog's Share and checks that the chooser's plain-text send carries the text. */
    public static void assertShares(Activity activity, View share, String text) {
        share.performClick();
        // getNextStartedActivity takes the intent off the queue, so each started activity is
        // checked once.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
