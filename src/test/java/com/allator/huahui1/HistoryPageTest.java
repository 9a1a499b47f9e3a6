/*
 * Robolectric tests of the History page: the orders listed for a picked date with their totals,
 * and the detail dialog of one order with its share text. They also cover the switch to listing by
 * void date and the listing dialog closing on recreate. listShowing is the common wait, because
 * each date or mode change reloads the one RecyclerView asynchronously.
 */
package com.allator.huahui1;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import static com.allator.huahui1.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")   // a tall phone: every row of the lists is on screen
public class HistoryPageTest {

    private static final LocalDate TODAY = LocalDate.now(), YESTERDAY = TODAY.minusDays(1);
    /**
     * Two more digits make a 17-digit ID: ORDER + "01" is order 10000000000000001, as the detail
     * text below spells it.
     */
    private static final String ORDER = "Order ID : 100000000000000";

    private static MainActivity historyPage() {
        return loginAndOpenPage("agent@example.com", "secret1", 3);
    }

    /** Waits for a fresh list that shows a row with this text. */
    private static RecyclerView listShowing(MainActivity activity, int id, String text) {
        // The same view is reused across reloads, so the wait needs both an adapter and a row
        // showing this text.
        RecyclerView list = activity.findViewById(R.id.f04_history_list);
        TestSupport.waitFor(() -> list.getAdapter() != null && row(list, id, text) != null);
        return list;
    }

    @Test
    public void ordersOfADayAreListedWithTotalsAndOneOpensToShare() {
        MainActivity activity = historyPage();
        View page = activity.getWindow().getDecorView();
        // Month and day are not zero-padded, so the fifth of March shows as -3-5 after the year.
        assertEquals(TODAY.getYear() + "-" + TODAY.getMonthValue() + "-" + TODAY.getDayOfMonth(),
                TestSupport.text(page, R.id.f04_btn_selectdate));
        RecyclerView list = listShowing(activity, R.id.f04b_order_id, ORDER + "08");
        assertEquals("$ 10", TestSupport.text(row(list, R.id.f04b_order_id, ORDER + "08"), R.id.f04b_order_total_value));
        assertNotNull(row(list, R.id.f04b_order_id, ORDER + "07"));

        pickDate(activity, R.id.f04_btn_selectdate, YESTERDAY);
        listShowing(activity, R.id.f04b_order_id, ORDER + "01");
        // Today's order 08 must be gone from the reloaded list.
        assertNull(row(list, R.id.f04b_order_id, ORDER + "08"));
        View order1 = row(list, R.id.f04b_order_id, ORDER + "01");
        assertEquals("$ 15", TestSupport.text(order1, R.id.f04b_order_total_value));
        // The list shows the bet time to the minute; the detail dialog below shows it to the
        // second.
        assertEquals("Bet Date : " + YESTERDAY + " 09:00", TestSupport.text(order1, R.id.f04b_order_bet_date));

        order1.performClick();
        View detail = awaitDialog(activity, "RBdialogTag", null).getView();
        String text = TestSupport.text(detail, R.id.order_detailslist);
        assertTrue(text, text.startsWith("Bet Date : " + YESTERDAY + " 09:00:00\nDraw Date : " + YESTERDAY
                + " 14:00[1]\nAccount Id : 101\nOrder Id : 10000000000000001\n"));
        // Detail rows spell NUMBER in capitals, and the item list is followed by a line starting
        // with an asterisk.
        assertTrue(text, text.contains("\n1 | NUMBER [7]  | $10.0\n2 | NUMBER [3]  | $5.0\n*"));
        assertTrue(text, text.contains("Total : $ 15\n"));
        assertShares(activity, detail.findViewById(R.id.order_share), text);
    }

    @Test
    public void listingDialogOpenWhenThePhoneTurnsCloses() {
        ActivityController<MainActivity> phone = loginController("agent@example.com", "secret1");
        openPage(phone.get(), 3);
        // Opens the listing-mode dialog, which recreate() must close rather than restore.
        phone.get().findViewById(R.id.f04_btn_listing_option).performClick();
        awaitDialog(phone.get(), "dialogTag", null);
        phone.recreate();
        TestSupport.waitFor(() -> fragment(phone.get(), "dialogTag") == null);
    }

    @Test
    public void voidDateModeListsVoidedOrdersAndStaysForTheNextPickedDate() {
        MainActivity activity = historyPage();
        View page = activity.getWindow().getDecorView();
        listShowing(activity, R.id.f04b_order_id, ORDER + "08");

        page.findViewById(R.id.f04_btn_listing_option).performClick();
        ListView modes = awaitDialog(activity, "dialogTag", null).getView().findViewById(R.id.listView_scd);
        TestSupport.waitFor(() -> modes.getChildCount() == 2);
        // Row 1 of the two modes is List By Void Date.
        modes.performItemClick(modes.getChildAt(1), 1, 1);
        modes.getRootView().findViewById(R.id.btn_ok_scd).performClick();
        assertEquals("List By Void Date", TestSupport.text(page, R.id.f04_btn_listing_option));
        // Void-date rows use their own f04v views.
        RecyclerView list = listShowing(activity, R.id.f04v_order_id, ORDER + "11");
        assertEquals("Void Date : " + TODAY + " 08:30",
                TestSupport.text(row(list, R.id.f04v_order_id, ORDER + "11"), R.id.f04v_order_void_date));

        // Nothing was voided yesterday: the void-date query answers no_data and the list empties.
        pickDate(activity, R.id.f04_btn_selectdate, YESTERDAY);
        AlertDialog before = TestSupport.latestAlert();   // the date picker
        assertEquals("No data for this date", TestSupport.awaitAlertAfter(before));
        // The empty answer removes the adapter rather than keeping the previous void rows.
        assertNull(list.getAdapter());

        // Back on today the void-date mode still applies: order 11 is listed, and order 08, listed
        // only in bet-date mode, is not.
        pickDate(activity, R.id.f04_btn_selectdate, TODAY);
        listShowing(activity, R.id.f04v_order_id, ORDER + "11");
        assertNull(row(list, R.id.f04v_order_id, ORDER + "08"));
    }
}
