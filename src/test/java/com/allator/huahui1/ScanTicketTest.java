package com.allator.huahui1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;

import com.allator.huahui1.http.MyHttpURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.LocalDate;

import static com.allator.huahui1.TestSupport.awaitDialog;
import static com.allator.huahui1.WinningPageTest.ticket;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scan button: zxing's scanner is started and its answer opens the ticket's payment status. */
@RunWith(RobolectricTestRunner.class)
public class ScanTicketTest {

    /** Presses scan and answers the scanner's request as the scanner would, with the code read. */
    static void scan(MainActivity activity, int resultCode, String code) {
        activity.findViewById(R.id.scan_button).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(49374, started.requestCode);
        assertEquals("com.google.zxing.client.android.SCAN", started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, resultCode, code == null ? null : new Intent().putExtra("SCAN_RESULT", code));
    }

    static String scanAlert(MainActivity activity, int resultCode, String code) {
        AlertDialog before = TestSupport.latestAlert();
        scan(activity, resultCode, code);
        return TestSupport.awaitAlertAfter(before);
    }

    /** Scans the ticket and gives the payment status dialog that opens, once it shows. */
    static DialogFragment status(MainActivity activity, String ticket) {
        scan(activity, Activity.RESULT_OK, ticket);
        return awaitDialog(activity, "WPSdialogTag", null);
    }

    static String content(DialogFragment dialog) {
        return TestSupport.text(dialog.getDialog().getWindow().getDecorView(), R.id.winningpaymentstatus_dialog_content);
    }

    @Test
    public void unpaidTicketIsMarkedPaid() {
        MainActivity activity = TestSupport.login(TestSupport.AGENT, TestSupport.AGENT_PASSWORD);
        DialogFragment dialog = status(activity, ticket(6));
        String text = content(dialog);
        assertTrue(text, text.startsWith("************ Not Marked Paid*********** \n"));
        assertTrue(text, text.contains("\nOrder ID : " + ticket(6) + "\nNumber Bet : 23\nWinning No : 23\n"));
        assertTrue(text, text.contains("\nTotal Win : 30.0\n"));

        AlertDialog before = TestSupport.latestAlert();
        dialog.getDialog().findViewById(R.id.winningpaymentstatus_button_paid).performClick();
        assertEquals("Done", TestSupport.awaitAlertAfter(before));

        TestSupport.waitFor(() -> activity.getFragmentManager().findFragmentByTag("WPSdialogTag") == null);
        assertTrue(content(status(activity, ticket(6))).contains("Already Marked Paid"));
    }

    @Test
    public void markPaidAfterTheSessionEndedAlertsError() {
        MainActivity activity = TestSupport.login(TestSupport.AGENT, TestSupport.AGENT_PASSWORD);
        DialogFragment dialog = status(activity, ticket(7));
        MyHttpURLConnection.cookieManager.getCookieStore().removeAll();
        AlertDialog before = TestSupport.latestAlert();
        dialog.getDialog().findViewById(R.id.winningpaymentstatus_button_paid).performClick();
        assertEquals("Failed", TestSupport.awaitAlertAfter(before));
        assertEquals("Error", TestSupport.title(TestSupport.latestAlert()));
    }

    @Test
    public void statusDialogOpenWhenThePhoneTurnsCloses() {
        ActivityController<MainActivity> phone = TestSupport.loginController(TestSupport.AGENT, TestSupport.AGENT_PASSWORD);
        status(phone.get(), ticket(3));
        phone.recreate();
        TestSupport.waitFor(() -> phone.get().getFragmentManager().findFragmentByTag("WPSdialogTag") == null);
    }

    @Test
    public void paidTicketShowsItsPaidDate() {
        MainActivity activity = TestSupport.login(TestSupport.AGENT, TestSupport.AGENT_PASSWORD);
        DialogFragment dialog = status(activity, ticket(5));
        String text = content(dialog);
        assertTrue(text, text.startsWith("************ Already Marked Paid *********** \n"));
        assertTrue(text, text.contains("\nDate Paid : " + LocalDate.now().minusDays(1) + " 21:00:00\n"));
        assertNull(dialog.getDialog().findViewById(R.id.winningpaymentstatus_button_paid));
    }

    @Test
    public void scanOfOtherCodesAlertsWhy() {
        MainActivity activity = TestSupport.login(TestSupport.AGENT, TestSupport.AGENT_PASSWORD);
        assertEquals("This is not a valid ticket", scanAlert(activity, Activity.RESULT_OK, "9780201379624"));
        assertEquals("This is not your ticket", scanAlert(activity, Activity.RESULT_OK, ticket(12)));
        assertEquals("No winning", scanAlert(activity, Activity.RESULT_OK, ticket(4)));

        AlertDialog before = TestSupport.latestAlert();
        scan(activity, Activity.RESULT_CANCELED, null);
        TestSupport.waitFor(() -> true);
        assertSame(before, TestSupport.latestAlert());
        assertNull(activity.getFragmentManager().findFragmentByTag("WPSdialogTag"));
    }
}
