/*
 * Tests the void page at pager position 2: an order is voided from its list row or by typing its
 * full id, and either way the answer comes through the VdialogTag confirmation dialog. A voided
 * order's total is added back to the balance in the bottom toolbar, and its row leaves the list.
 * An AdapterDataObserver counts the removal notifications, which shows the list is told about each
 * row that goes. Row lookups search only the children on screen, which is why a tall screen is
 * configured.
 */
package com.allator.huahui1;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.allator.huahui1.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")   // a tall phone: every row of the lists is on screen
public class VoidPageTest {

    /** Answers Void in the confirmation dialog and gives the alert that follows. */
    static String confirmVoid(MainActivity activity) {
        // The latest alert is noted before Void is pressed, so the wait returns only the alert
        // that answers this void.
        View confirm = awaitDialog(activity, "VdialogTag", null).getView();
        AlertDialog before = TestSupport.latestAlert();
        confirm.findViewById(R.id.voidconfirmation_void).performClick();
        return TestSupport.awaitAlertAfter(before);
    }

    private static String voidTyped(MainActivity activity, String orderId) {
        ((EditText) activity.findViewById(R.id.f03_edittext)).setText(orderId);
        // The typed-id Void button has no id, so it is found by its text inside the pager.
        button(activity.findViewById(R.id.pager06), "Void").performClick();
        return confirmVoid(activity);
    }

    /**
     * Order ...00009 totals $20, so voiding it raises the balance by 20 and removes one row;
     * ...00011 and ...00007 must not be listed at all.
     */
    @Test
    public void rowVoidRemovesTheOrderAndRefundsIt() {
        MainActivity activity = loginAndOpenPage("agent@example.com", "secret1", 2);
        RecyclerView list = rows(activity, R.id.f03_void_list, 1);
        View row = row(list, R.id.f3_order_id, "...00009");
        assertNotNull(row);
        assertEquals("$ 20", TestSupport.text(row, R.id.f3_order_total_value));
        assertNull(row(list, R.id.f3_order_id, "...00011"));
        assertNull(row(list, R.id.f3_order_id, "...00007"));   // today's, but its draw is closed
        int rowsBefore = list.getAdapter().getItemCount();
        float before = balance(activity);
        int[] removed = removals(list);

        row.findViewById(R.id.f3_delete_btn).performClick();
        assertEquals("Your void is successful", confirmVoid(activity));

        assertEquals(before + 20, balance(activity), 0.001);
        assertEquals(rowsBefore - 1, list.getAdapter().getItemCount());
        // The adapter count drops at once, but the row view can stay among the children until the
        // next layout, hence the wait.
        TestSupport.waitFor(() -> row(list, R.id.f3_order_id, "...00009") == null);
        assertEquals("rows the list is told are gone", 1, removed[0]);
    }

    /**
     * Typing the full id of the listed order ...00010 voids it and refunds 5. An id that is not
     * listed, and the same id a second time, both fail and leave the balance and the rows
     * unchanged.
     */
    @Test
    public void typedOrderIdIsVoidedOnlyWhenItIsTheMembersOpenOrder() {
        MainActivity activity = loginAndOpenPage("agent@example.com", "secret1", 2);
        RecyclerView list = rows(activity, R.id.f03_void_list, 1);
        int rows = list.getAdapter().getItemCount();
        float before = balance(activity);

        assertNotNull(row(list, R.id.f3_order_id, "...00010"));

        assertEquals("Your void is successful", voidTyped(activity, "10000000000000010"));
        assertEquals(before + 5, balance(activity), 0.001);
        assertEquals(rows - 1, list.getAdapter().getItemCount());
        TestSupport.waitFor(() -> row(list, R.id.f3_order_id, "...00010") == null);

        assertEquals("Your void has failed", voidTyped(activity, "10000000000000013"));
        assertEquals("Your void has failed", voidTyped(activity, "10000000000000010"));
        assertEquals(before + 5, balance(activity), 0.001);
        assertEquals(rows - 1, list.getAdapter().getItemCount());
    }
}
