/*
 * Tests the winning page at pager position 5, covering the unpaid-winnings list, paying one ticket
 * through the WdialogTag pay dialog with the agent's password, and the print dialog for all unpaid
 * tickets. The tests treat each load of the list as setting a new adapter, so loadedList waits for
 * an adapter different from the one seen before. Rows are found by scrolling to each adapter
 * position in turn rather than by scanning the views on screen. An ended session is produced by
 * clearing the cookie store, and a member with no winnings gets an alert instead of a list.
 */
package com.allator.huahui1;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.allator.huahui1.dialog.WinningPage_PrintShareDialog;
import com.allator.huahui1.http.MyHttpURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.allator.huahui1.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The winning page (fragment06): unpaid winnings, paying one with the password, the unpaid list. */
@RunWith(RobolectricTestRunner.class)
public class WinningPageTest {

    /** Seed tickets: order n is 10000000000000000 + n. */
    static String ticket(int n) {
        // For example, ticket(2) is 10000000000000002; the long literal keeps the sum beyond int
        // range.
        return String.valueOf(10000000000000000L + n);
    }

    /**
     * With old set to the previous adapter, the wait returns only after a fresh load; with null,
     * any set adapter will do.
     */
    static RecyclerView loadedList(MainActivity activity, RecyclerView.Adapter<?> old) {
        RecyclerView list = activity.findViewById(R.id.f06_winning_list);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter() != old);
        return list;
    }

    /** The shown row of a ticket, scrolling the list to each row in turn; null when not listed. */
    static View row(RecyclerView list, String ticket) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolls each position into view and forces a layout in a fixed 1000x1000 box, so its
            // view holder exists; findViewHolderForAdapterPosition gives null for a position that
            // is not laid out.
            list.scrollToPosition(i);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Compares against the whole row label, so a ticket whose digits appear inside a
            // longer number does not match.
            if (text(row, R.id.f06_tv_ticket_no).equals("Tiket No : " + ticket)) return row;
        }
        return null;
    }

    /** Presses the row of the ticket and gives the pay dialog it opens. */
    static DialogFragment openPayDialog(MainActivity activity, RecyclerView list, String ticket) {
        // Throws a NullPointerException when the ticket is not listed, since row then gives null.
        row(list, ticket).performClick();
        return TestSupport.awaitDialog(activity, "WdialogTag", null);
    }

    /** Types the password in the pay dialog and presses Pay. */
    static void typePasswordAndPay(DialogFragment dialog, String password) {
        ((EditText) dialog.getDialog().findViewById(R.id.f06_password)).setText(password);
        dialog.getDialog().findViewById(R.id.f06_btn_pay).performClick();
    }

    /** Types the password in the pay dialog of the ticket's row and presses Pay. */
    static DialogFragment pay(MainActivity activity, RecyclerView list, String ticket, String password) {
        DialogFragment dialog = openPayDialog(activity, list, ticket);
        typePasswordAndPay(dialog, password);
        return dialog;
    }

    /**
     * Ticket 1 wins $300 at a pay rate of 30.0 on yesterday's draw 1, while ticket 5 (paid) and
     * ticket 12 (another agent's) are absent. Paying ticket 2, worth $60, answers Done under the
     * title Winning and removes exactly one row.
     */
    @Test
    public void listsUnpaidWinningsAndPaysOneWithThePassword() {
        MainActivity activity = TestSupport.loginAndOpenPage(TestSupport.AGENT, TestSupport.AGENT_PASSWORD, 5);
        RecyclerView list = loadedList(activity, null);

        View first = row(list, ticket(1));
        assertEquals("Tarikh Buka : " + LocalDate.now().minusDays(1) + "  Game Ke-[1]", text(first, R.id.f06_draw_date_and_no));
        assertEquals("Kadar Bayar : $30.0", text(first, R.id.f06_winning_pay_rate));
        assertEquals("Menang  : $300", text(first, R.id.f06_winning_prize_total));
        assertNull("paid", row(list, ticket(5)));
        assertNull("agent2's", row(list, ticket(12)));

        int rows = list.getAdapter().getItemCount();
        int[] removed = TestSupport.removals(list);
        DialogFragment dialog = openPayDialog(activity, list, ticket(2));
        assertEquals("Tiket :" + ticket(2) + "\n\n$60", text(dialog.getDialog().getWindow().getDecorView(), R.id.f06_dialog_body));
        // Noted before Pay is pressed, so the wait returns only the alert that answers this
        // payment.
        AlertDialog before = TestSupport.latestAlert();
        typePasswordAndPay(dialog, TestSupport.AGENT_PASSWORD);

        assertEquals("Done", TestSupport.awaitAlertAfter(before));
        assertEquals("Winning", TestSupport.title(TestSupport.latestAlert()));
        assertEquals(rows - 1, list.getAdapter().getItemCount());
        assertNull(row(list, ticket(2)));
        assertEquals("rows the list is told are gone", 1, removed[0]);

        // the server keeps it paid: the page loaded afresh no longer lists it
        RecyclerView.Adapter<?> loadedBefore = list.getAdapter();
        // Leaving for page 6 and coming back reloads the list, which loadedList detects by a new
        // adapter.
        TestSupport.openPage(activity, 6);
        TestSupport.openPage(activity, 5);
        assertNull(row(loadedList(activity, loadedBefore), ticket(2)));
    }

    /**
     * A five-character password leaves the dialog open with no alert, and a wrong one gives Failed
     * under the title Winning. After the cookies are cleared, even the right password gives
     * Failed, under the title Error, and the row stays listed.
     */
    @Test
    public void payDialogIgnoresShortPasswordAndAlertsWrongOneOrEndedSession() {
        MainActivity activity = TestSupport.loginAndOpenPage(TestSupport.AGENT, TestSupport.AGENT_PASSWORD, 5);
        RecyclerView list = loadedList(activity, null);
        AlertDialog before = TestSupport.latestAlert();

        DialogFragment dialog = pay(activity, list, ticket(3), "12345");
        // waitFor with a condition that is always true runs the main looper once, so anything the
        // press queued has happened before the dialog and alert are checked.
        TestSupport.waitFor(() -> true);
        assertTrue(dialog.getDialog().isShowing());
        assertSame(before, TestSupport.latestAlert());

        // Cancel closes the first pay dialog before the row is pressed again for the next try.
        dialog.getDialog().findViewById(R.id.f06_btn_cancel).performClick();
        pay(activity, list, ticket(3), "wrong-password");
        assertEquals("Failed", TestSupport.awaitAlertAfter(before));
        assertEquals("Winning", TestSupport.title(TestSupport.latestAlert()));

        MyHttpURLConnection.cookieManager.getCookieStore().removeAll();
        before = TestSupport.latestAlert();
        pay(activity, list, ticket(3), TestSupport.AGENT_PASSWORD);
        assertEquals("Failed", TestSupport.awaitAlertAfter(before));
        assertEquals("Error", TestSupport.title(TestSupport.latestAlert()));
        assertNotNull(row(list, ticket(3)));
    }

    /**
     * Each unpaid line holds "..", the last nine digits of the ticket (substring(8) of the
     * 17-digit number) and its prize. The regex counts these lines, which must equal the adapter's
     * count, and sums their prizes, which must equal the printed Total.
     */
    @Test
    public void printUnpaidListShowsEachTicketPrizeAndTotalAndShares() {
        MainActivity activity = TestSupport.loginAndOpenPage(TestSupport.AGENT, TestSupport.AGENT_PASSWORD, 5);
        RecyclerView list = loadedList(activity, null);

        activity.findViewById(R.id.f06_btn_print_unpaid_ticket).performClick();
        WinningPage_PrintShareDialog dialog = TestSupport.awaitDialog(activity, "WdialogTag", null);
        View view = dialog.getDialog().getWindow().getDecorView();
        String body = text(view, R.id.printshare_body);

        assertTrue(body, body.contains("\n.." + ticket(1).substring(8) + "       $300\n"));
        assertFalse("paid", body.contains(ticket(5).substring(8)));
        assertFalse("agent2's", body.contains(ticket(12).substring(8)));
        Matcher line = Pattern.compile("\\.\\.\\d{9} +\\$(\\d+)\n").matcher(body);
        int lines = 0, sum = 0;
        while (line.find()) {
            lines++;
            sum += Integer.parseInt(line.group(1));
        }
        assertEquals(list.getAdapter().getItemCount(), lines);
        assertTrue(body, body.contains("\nTotal : $" + sum + "\n"));

        TestSupport.assertShares(activity, view.findViewById(R.id.printshare_share), body);
    }

    @Test
    public void endedSessionAlertsOnListAndUnpaidPrint() {
        // Logs in without opening the page, so clearing the cookies comes before the page's first
        // load.
        MainActivity activity = TestSupport.login(TestSupport.AGENT, TestSupport.AGENT_PASSWORD);
        MyHttpURLConnection.cookieManager.getCookieStore().removeAll();
        AlertDialog before = TestSupport.latestAlert();
        TestSupport.openPage(activity, 5);
        assertEquals("Your session has expired", TestSupport.awaitAlertAfter(before));

        before = TestSupport.latestAlert();
        activity.findViewById(R.id.f06_btn_print_unpaid_ticket).performClick();
        assertEquals("Your session has expired", TestSupport.awaitAlertAfter(before));
        // With the session gone, no adapter is ever set and no print dialog opens.
        assertNull(((RecyclerView) activity.findViewById(R.id.f06_winning_list)).getAdapter());
        assertNull(activity.getFragmentManager().findFragmentByTag("WdialogTag"));
    }

    @Test
    public void memberWithoutWinningsIsToldSo() {
        // Noted before login because the alert comes from the page's load inside loginAndOpenPage;
        // this member has no winnings.
        AlertDialog before = TestSupport.latestAlert();
        MainActivity activity = TestSupport.loginAndOpenPage("agent3@example.com", "secret4", 5);
        assertEquals("No winning for this period", TestSupport.awaitAlertAfter(before));

        before = TestSupport.latestAlert();
        activity.findViewById(R.id.f06_btn_print_unpaid_ticket).performClick();
        assertEquals("No winning for this period", TestSupport.awaitAlertAfter(before));
        // The print button raises the same alert and opens no print dialog.
        assertNull(activity.getFragmentManager().findFragmentByTag("WdialogTag"));
    }
}
