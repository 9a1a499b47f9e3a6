/*
 * Drives the settings page of MainActivity at pager position 6 through Robolectric, as a logged-in
 * agent, the way a user would. Date pickers open the cash-balance and draw reports. Their dialog
 * text is compared with fixed layouts and then handed to the Share check, which requires the
 * shared text to equal the shown text. Password change is tried with bad inputs and then good
 * ones, and the share-app button is tried with and without a matching resolver entry. Each login
 * goes through TestSupport.login, which clears the cookie store first, and several tests clear the
 * cookies again mid-test to get the app's ended-session alerts.
 */
package com.allator.huahui1;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.allator.huahui1.http.MyHttpURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.LocalDate;

import static com.allator.huahui1.TestSupport.assertShares;
import static com.allator.huahui1.TestSupport.awaitDialog;
import static com.allator.huahui1.TestSupport.loginAndOpenPage;
import static com.allator.huahui1.TestSupport.pickDate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings page (fragment07): cash balance and draw reports, password change, sharing the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingPageTest {

    /**
     * Computed once when the class loads, so every report test compares against the same day even
     * if a run crosses midnight; the report tests rely on sales, payments and two draws existing
     * on this day.
     */
    static final LocalDate YESTERDAY = LocalDate.now().minusDays(1);

    /**
     * The date picker is itself an AlertDialog, so passing it as the before dialog stops
     * awaitAlertAfter from returning the picker and makes it wait for the app's answer.
     */
    static String pickDateAlert(MainActivity activity, int button, LocalDate day) {
        return TestSupport.awaitAlertAfter(pickDate(activity, button, day));
    }

    /** The report dialog that opens, once it shows. */
    static View report(MainActivity activity) {
        // The report dialog lives under the tag RBdialogTag, and awaitDialog returns only once its
        // view is shown, so getDialog() and its window are in place here.
        DialogFragment dialog = awaitDialog(activity, "RBdialogTag", null);
        return dialog.getDialog().getWindow().getDecorView();
    }

    /**
     * Presses the report's Share button and requires the chooser's plain-text send to carry
     * exactly the body shown in the report, so the shared and the displayed reports cannot differ.
     */
    static void assertReportShares(MainActivity activity, View report) {
        assertShares(activity, report.findViewById(R.id.order_share_report), TestSupport.text(report, R.id.order_detailslist_report));
    }

    /**
     * Yesterday's detailed cash balance lists six sales and then one payment, and the totals
     * follow from the lines: sales 15+2+10+4+1+1 = 33, less the 30.0 payment, gives a net of 3.0.
     */
    @Test
    public void cashBalanceDetailListsSalesAndPaymentsOfTheDay() {
        MainActivity activity = loginAndOpenPage(TestSupport.AGENT, TestSupport.AGENT_PASSWORD, 6);
        pickDate(activity, R.id.f07_btn_cash_balance, YESTERDAY);
        View report = report(activity);
        String text = TestSupport.text(report, R.id.order_detailslist_report);

        // startsWith leaves any text after the totals unchecked, and the message argument prints
        // the whole report when the prefix differs; the doubled backslashes are Java escapes, so
        // the report shows a single backslash between the two header words.
        assertTrue(text, text.startsWith("*** " + YESTERDAY + " ***\n******************************\n* SALES\\JUALAN *\n"
                + "1 ~0001       09:00    $15.0\n2 ~0002       09:10     $2.0\n3 ~0003       09:20    $10.0\n"
                + "4 ~0004       09:30     $4.0\n5 ~0005       09:40     $1.0\n6 ~0006       15:00     $1.0\n"
                + "* PAYMENT\\BAYARAN *\n1 ~0005       21:00    $30.0\n******************************\n"
                + "Total Sales     :     $33\nTotal Payment   :  $-30.0\nNet Cash        :    $3.0\n"));
        assertReportShares(activity, report);
    }

    /**
     * The summary button gives the same header and the same three totals as the detail report, but
     * no sale or payment lines.
     */
    @Test
    public void cashBalanceSummaryTotalsTheDay() {
        MainActivity activity = loginAndOpenPage(TestSupport.AGENT, TestSupport.AGENT_PASSWORD, 6);
        pickDate(activity, R.id.f07_btn_cash_balance_summary, YESTERDAY);
        View report = report(activity);
        String text = TestSupport.text(report, R.id.order_detailslist_report);

        assertTrue(text, text.startsWith("*** " + YESTERDAY + " ***\n******************************\n"
                + "Total Sales     :     $33\nTotal Payment   :  $-30.0\nNet Cash        :    $3.0\n"));
        assertReportShares(activity, report);
    }

    /** Picks the day's draw in the PickDrawNo list after checking the list shows the day's two draws. */
    static View drawReport(MainActivity activity, int button, int row) {
        // The draw buttons first open a PickDrawNo list under dialogTag rather than the report;
        // that list must hold exactly two draws for the day, at 14:00 and 20:00, numbered from 1.
        pickDate(activity, button, YESTERDAY);
        DialogFragment pick = awaitDialog(activity, "dialogTag", null);
        View view = pick.getDialog().getWindow().getDecorView();
        assertEquals("Please select", TestSupport.text(view, R.id.f07_report_dialog_title));
        ListView draws = view.findViewById(R.id.f07_report_listView);
        assertEquals(2, draws.getAdapter().getCount());
        // getView builds fresh row views straight from the adapter, so the rows can be read
        // without the ListView laying them out.
        View first = draws.getAdapter().getView(0, null, draws), second = draws.getAdapter().getView(1, null, draws);
        assertEquals("1", TestSupport.text(first, R.id.f07_row_item_no));
        assertEquals("  " + YESTERDAY + " 14:00", TestSupport.text(first, R.id.f07_row_datetime));
        assertEquals("  " + YESTERDAY + " 20:00", TestSupport.text(second, R.id.f07_row_datetime));
        // Clicking position row (0 for the 14:00 draw, 1 for the 20:00 one) leads to the report
        // dialog that report() then waits for under RBdialogTag.
        draws.performItemClick(row == 0 ? first : second, row, row);
        return report(activity);
    }

    /**
     * Detail of draw 1 lists each ticket's purchase, commission, win and bonus before the totals,
     * which combine as NET = -32 + 3 + 540 + 27 = 538; assertEquals checks the whole text,
     * trailing blank lines included.
     */
    @Test
    public void drawReportInDetailListsEachTicketOfThePickedDraw() {
        MainActivity activity = loginAndOpenPage(TestSupport.AGENT, TestSupport.AGENT_PASSWORD, 6);
        View report = drawReport(activity, R.id.f07_btn_report_details, 0);
        String text = TestSupport.text(report, R.id.order_detailslist_report);

        assertEquals("\n[1] " + YESTERDAY + " 14:00\n********************************\n"
                + "Tiket      Beli Comm Menang Bons\n"
                + "~0001    $15   $2   $300  $15\n~0002     $2   $0    $60   $3\n~0003    $10   $1   $150   $8\n"
                + "~0004     $4   $0     $0   $0\n~0005     $1   $0    $30   $2\n********************************\n"
                + "Jumlah Beli : -$32\nJumlah commission : +$3\nJumlah Menang : +$540\nJumlah Bonus : +$27\n"
                + "NET : $538\nKadar Bayar : $30.0\n\n\n", text);
        assertReportShares(activity, report);
    }

    /**
     * Row 1 picks the 20:00 draw, shown as [2]; its summary has no ticket lines, and NET = -1 + 0
     * + 30 + 2 = 31.
     */
    @Test
    public void drawReportInSummaryGivesOnlyTheTotals() {
        MainActivity activity = loginAndOpenPage(TestSupport.AGENT, TestSupport.AGENT_PASSWORD, 6);
        View report = drawReport(activity, R.id.f07_btn_report_summary, 1);
        String text = TestSupport.text(report, R.id.order_detailslist_report);

        assertEquals("\n[2] " + YESTERDAY + " 20:00\n********************************\n"
                + "Jumlah Beli : -$1\nJumlah commission : +$0\nJumlah Menang : +$30\nJumlah Bonus : +$2\n"
                + "NET : $31\nKadar Bayar : $30.0\n\n\n", text);
        assertReportShares(activity, report);
    }

    @Test
    public void reportsOfAnEmptyDayOrEndedSessionShowNoReport() {
        // A day thirty days ahead has no orders, so both cash buttons answer with the None found
        // alert and no report dialog.
        MainActivity activity = loginAndOpenPage(TestSupport.AGENT, TestSupport.AGENT_PASSWORD, 6);
        LocalDate empty = LocalDate.now().plusDays(30);
        assertEquals("None found", pickDateAlert(activity, R.id.f07_btn_cash_balance, empty));
        assertEquals("None found", pickDateAlert(activity, R.id.f07_btn_cash_balance_summary, empty));

        pickDate(activity, R.id.f07_btn_report_details, empty);
        // The draw-details path raises no alert here, so the progress bar going away is what marks
        // the request as finished; only after that does the absence of dialogTag show that no draw
        // list opened.
        View progress = activity.findViewById(R.id.mainActivity_progressBar);
        TestSupport.waitFor(() -> progress.getVisibility() != View.VISIBLE);
        assertNull(activity.getFragmentManager().findFragmentByTag("dialogTag"));

        // Emptying the shared cookie store drops the session, so the next requests are made
        // without one and the cash buttons answer with the expiry alert instead of RBdialogTag.
        MyHttpURLConnection.cookieManager.getCookieStore().removeAll();
        assertEquals("Your session has expired", pickDateAlert(activity, R.id.f07_btn_cash_balance, YESTERDAY));
        assertEquals("Your session has expired", pickDateAlert(activity, R.id.f07_btn_cash_balance_summary, YESTERDAY));
        assertNull(activity.getFragmentManager().findFragmentByTag("RBdialogTag"));
    }

    /**
     * Opens the password dialog, fills the old password and both new ones, and presses OK; the
     * dialog itself is passed as before, so the wait skips it and returns the app's answer.
     */
    static String changePassword(MainActivity activity, String old, String new1, String new2) {
        activity.findViewById(R.id.f07_btn_password).performClick();
        AlertDialog dialog = TestSupport.latestAlert();
        ((EditText) dialog.findViewById(R.id.et_oldpassword)).setText(old);
        ((EditText) dialog.findViewById(R.id.et_newpassword1)).setText(new1);
        ((EditText) dialog.findViewById(R.id.et_newpassword2)).setText(new2);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return TestSupport.awaitAlertAfter(dialog);
    }

    /**
     * openLogin clears the cookies first, so the alert depends only on the given email and
     * password.
     */
    static String failedLogin(String email, String password) {
        return TestSupport.loginAlert(TestSupport.openLogin(), email, password);
    }

    /**
     * The refusals come first (mismatched new passwords, empty fields, wrong old password), and
     * none of them changes the password; only the last change takes effect, after which the old
     * password is refused at login and the new one works.
     */
    @Test
    public void changePasswordNeedsMatchingNewOnesAndTheOldOne() {
        String agent = "agent3@example.com";
        MainActivity activity = loginAndOpenPage(agent, "secret4", 6);
        assertEquals("The new passwords do not match", changePassword(activity, "secret4", "fresh-pw5", "fresh-pw6"));
        assertEquals("Password is empty", changePassword(activity, "", "", ""));
        assertEquals("Old password is wrong", changePassword(activity, "not-secret4", "fresh-pw5", "fresh-pw5"));
        assertEquals("Password changed", changePassword(activity, "secret4", "fresh-pw5", "fresh-pw5"));

        assertEquals("Login failed", failedLogin(agent, "secret4"));
        activity = loginAndOpenPage(agent, "fresh-pw5", 6);
        // back to the seed password for the other tests that log in as agent3
        assertEquals("Password changed", changePassword(activity, "fresh-pw5", "secret4", "secret4"));

        // With the cookies cleared, a change that would otherwise succeed gets the session-ended
        // message, so nothing changes the restored password.
        MyHttpURLConnection.cookieManager.getCookieStore().removeAll();
        assertEquals("Your session has ended", changePassword(activity, "secret4", "fresh-pw5", "fresh-pw5"));
    }

    /**
     * With only the chooser resolvable, the button starts a chooser whose send intent names no
     * package; once a plain-text send to the preferred package resolves, the button starts that
     * send directly, with no chooser after it.
     */
    @Test
    public void shareAppGoesToWhatsAppOrElseToTheChooser() {
        MainActivity activity = loginAndOpenPage(TestSupport.AGENT, TestSupport.AGENT_PASSWORD, 6);
        // checkActivities(true) makes starting an unresolvable intent fail, so every intent the
        // app starts here needs a ResolveInfo registered first.
        shadowOf(activity.getApplication()).checkActivities(true);
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        // Registers a resolver for ACTION_CHOOSER so the chooser path can start under
        // checkActivities.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), resolveInfo("android"));

        activity.findViewById(R.id.f07_btn_share_pantun_app).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNull(send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Pantun App Free \n"));

        // The registered intent must match what the app queries, meaning ACTION_SEND, type
        // text/plain and that package; once it resolves, the app takes the direct-send path.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp"),
                resolveInfo("com.whatsapp"));
        activity.findViewById(R.id.f07_btn_share_pantun_app).performClick();
        send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Pantun App Free \n"));
        // getNextStartedActivity consumes each started intent, so null here means the second press
        // started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Builds the smallest ResolveInfo that ShadowPackageManager accepts: an ActivityInfo carrying
     * a package name and an activity name made from it.
     */
    static ResolveInfo resolveInfo(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        return info;
    }
}
