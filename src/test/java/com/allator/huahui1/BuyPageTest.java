/*
 * Robolectric tests of the Buy page: choosing a draw in the draw dialog, entering amounts for
 * numbers 1 to 37, and the receipt with its Code 128 barcode. They also cover the alerts for
 * refused bets, the pantun dialog and what happens to dialogs when the activity is recreated.
 * Helpers open the draw dialog, pick a row, and press the Buy button found by its label. Most
 * steps wait on dialogs or list rows that fill in asynchronously, and expected draw rows are
 * written relative to today's date.
 */
package com.allator.huahui1;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allator.huahui1.dialog.BuyPage_BetSuccessDialog;
import com.allator.huahui1.dialog.DrawDateDialog;
import com.allator.huahui1.dialog.PrintShareTextDialog;
import com.allator.huahui1.http.MyHttpURLConnection;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.Code128Reader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.allator.huahui1.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BuyPageTest {

    /**
     * Read once when the class loads; the expected draw rows are built from these dates.
     */
    private static final LocalDate TODAY = LocalDate.now(), TOMORROW = TODAY.plusDays(1);

    /**
     * Index 1 matches Buy, second in the page titles AppStartTest checks.
     */
    private static MainActivity buyPage() {
        return loginAndOpenPage("agent@example.com", "secret1", 1);
    }

    /** Opens the draw dialog from the date button and waits for its list. */
    private static ListView openDrawDialog(MainActivity activity) {
        // The fragment already under dialogTag is handed to awaitDialog, so an earlier dialog is
        // not mistaken for the new one.
        Fragment before = fragment(activity, "dialogTag");
        activity.findViewById(R.id.f2_btn_selectdate).performClick();
        DrawDateDialog dialog = awaitDialog(activity, "dialogTag", before);
        ListView list = dialog.getView().findViewById(R.id.listView_scd);
        // Rows fill in after the dialog shows, so the wait lasts until at least one exists.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    /** Picks a row of the draw dialog and answers OK. */
    static void chooseDraw(MainActivity activity, int row) {
        ListView list = openDrawDialog(activity);
        list.performItemClick(list.getChildAt(row), row, row);
        list.getRootView().findViewById(R.id.btn_ok_scd).performClick();
        TestSupport.waitFor(() -> fragment(activity, "dialogTag") == null);
    }

    static EditText amount(MainActivity activity, int number) {
        // Each amount field is found by its resource name, n1 up to n37.
        return activity.findViewById(activity.getResources().getIdentifier("n" + number, "id", activity.getPackageName()));
    }

    private static String submitAndAwaitAlert(MainActivity activity) {
        // The alert shown before submitting is the reference, so the returned text belongs to the
        // alert this submit brings up.
        AlertDialog before = TestSupport.latestAlert();
        button(activity.findViewById(R.id.pager06), "Buy").performClick();
        return TestSupport.awaitAlertAfter(before);
    }

    @Test
    public void drawDialogListsOpenDrawsAndTheChoiceEnablesTheNumbers() {
        MainActivity activity = buyPage();
        View page = activity.getWindow().getDecorView();

        ListView list = openDrawDialog(activity);
        // Rows read date, time and a bracketed number with a trailing space; today has one draw
        // listed and tomorrow two.
        assertEquals(Arrays.asList(TODAY + " 23:00 [ 2 ] ", TOMORROW + " 14:00 [ 1 ] ", TOMORROW + " 20:00 [ 2 ] "),
                rowTexts(list, R.id.lv_textView_scd));
        list.getRootView().findViewById(R.id.btn_cancel_scd).performClick();
        TestSupport.waitFor(() -> fragment(activity, "dialogTag") == null);
        // Cancelling leaves the placeholder label and keeps the number fields disabled.
        assertEquals("Must select one", TestSupport.text(page, R.id.f2_btn_selectdate));
        assertFalse(amount(activity, 1).isEnabled());

        chooseDraw(activity, 1);
        assertEquals(TOMORROW + " 14:00 [ 1 ] ", TestSupport.text(page, R.id.f2_btn_selectdate));
        SharedPreferences chosen = activity.getSharedPreferences("last_choosen_draw_pref", Context.MODE_PRIVATE);
        // Row 1 stores draw id 205 and tomorrow's date in last_choosen_draw_pref.
        assertEquals(205, chosen.getInt("draw_id", 0));
        assertEquals(TOMORROW.toString(), chosen.getString("draw_date", ""));
        for (int n = 1; n <= 37; n++) {
            assertTrue("n" + n, amount(activity, n).isEnabled());
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real text measures on a phone, for the receipt's line breaks
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void betShowsReceiptWithBarcodeAndTakesTheTotalFromTheBalance() throws Exception {
        MainActivity activity = buyPage();
        chooseDraw(activity, 0);
        float before = balance(activity);

        // Each amount is typed while its field has focus, and the total is read only after focus
        // moves to the next field.
        amount(activity, 5).requestFocus();
        amount(activity, 5).setText("10");
        amount(activity, 6).requestFocus();
        assertEquals("$ 10", TestSupport.text(activity.getWindow().getDecorView(), R.id.total_buy));
        amount(activity, 6).setText("5");
        amount(activity, 7).requestFocus();
        assertEquals("$ 15", TestSupport.text(activity.getWindow().getDecorView(), R.id.total_buy));

        button(activity.findViewById(R.id.pager06), "Buy").performClick();
        BuyPage_BetSuccessDialog receipt = awaitDialog(activity, "RBdialogTag", null);
        String text = TestSupport.text(receipt.getView(), R.id.number_successlist);
        // Receipt rows are numbered from 1, show the number in brackets, and show the amount as a
        // float, as in $10.0.
        assertTrue(text, text.contains("1 | Number [5]  | $10.0\n2 | Number [6]  | $5.0\n"));
        assertTrue(text, text.contains("Total : $ 15\n"));
        // The order ID is exactly 17 digits followed by a line break; group 1 is compared with the
        // barcode below.
        Matcher orderId = Pattern.compile("Order ID:(\\d{17})\n").matcher(text);
        assertTrue(text, orderId.find());

        Bitmap barcode = ((BitmapDrawable) ((ImageView) receipt.getView().findViewById(R.id.barcode)).getDrawable()).getBitmap();
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        // The bitmap's ARGB pixels are binarized and read as Code 128, and the decoded text must
        // equal the printed order ID.
        String decoded = new Code128Reader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)))).getText();
        assertEquals(orderId.group(1), decoded);

        // The balance is a float, so the drop of exactly 15 is checked within 0.001.
        assertEquals(before - 15, balance(activity), 0.001);

        // Issue 12: the receipt is drawn wide enough that no line or button label breaks
        TextView lines = receipt.getView().findViewById(R.id.number_successlist);
        // The limit -1 keeps trailing empty strings, so text ending in a break counts its last
        // empty line as TextView does: "a", break, "b", break gives 3. Equal counts mean no line
        // wrapped.
        assertEquals(text.split("\n", -1).length, lines.getLineCount());
        for (int label : new int[] {R.id.betsuccess_cancel, R.id.betsuccess_print, R.id.betsuccess_share}) {
            assertEquals(1, ((Button) receipt.getView().findViewById(label)).getLineCount());
        }
    }

    @Test
    public void submitAndDrawListAlertsForNoAmountsTooSmallBalanceClosedDrawAndEndedSession() {
        MainActivity activity = buyPage();
        chooseDraw(activity, 0);
        float before = balance(activity);

        assertEquals("No data received by the server !!!", submitAndAwaitAlert(activity));

        amount(activity, 1).setText("99999999");
        assertEquals("Please top up your account !!!", submitAndAwaitAlert(activity));
        assertEquals("Insufficient Funds", title(TestSupport.latestAlert()));
        // A refused bet leaves the balance untouched.
        assertEquals(before, balance(activity), 0.001);

        // The chosen draw closes before the bet is sent (draw 203 of today is drawn already).
        activity.getSharedPreferences("last_choosen_draw_pref", Context.MODE_PRIVATE).edit().putInt("draw_id", 203).commit();
        amount(activity, 1).setText("1");
        assertEquals("Sorry, this draw is closed !!!", submitAndAwaitAlert(activity));
        // After the closed-draw alert the number fields are disabled again, so a draw has to be
        // chosen anew below.
        assertFalse(amount(activity, 1).isEnabled());

        chooseDraw(activity, 0);
        // The cookie store is emptied, so the next request goes out without a session cookie.
        MyHttpURLConnection.cookieManager.getCookieStore().removeAll();
        amount(activity, 1).setText("1");
        assertEquals("Your session has ended !!!", submitAndAwaitAlert(activity));
        AlertDialog lastAlert = TestSupport.latestAlert();
        activity.findViewById(R.id.f2_btn_selectdate).performClick();
        // The date button reports the lost session with its own wording.
        assertEquals("Your session has expired", TestSupport.awaitAlertAfter(lastAlert));
    }

    @Test
    public void dialogsOpenWhenThePhoneTurnsCloseInsteadOfFailing() {
        // phone.get() returns the newest activity after each recreate, so every step looks it up
        // again.
        ActivityController<MainActivity> phone = loginController("agent@example.com", "secret1");
        openPage(phone.get(), 1);
        chooseDraw(phone.get(), 0);
        button(phone.get().findViewById(R.id.pager06), "View Pantun").performClick();
        awaitDialog(phone.get(), "RBdialogTag", null);
        // recreate() rebuilds the activity as a rotation does; the dialog open at that moment must
        // be dismissed on the new activity, not restored.
        phone.recreate();
        TestSupport.waitFor(() -> fragment(phone.get(), "RBdialogTag") == null);

        openPage(phone.get(), 0);
        openPage(phone.get(), 1);
        openDrawDialog(phone.get());
        phone.recreate();
        TestSupport.waitFor(() -> fragment(phone.get(), "dialogTag") == null);

        openPage(phone.get(), 0);
        openPage(phone.get(), 1);
        chooseDraw(phone.get(), 0);
        // Number 9 gets an amount, so Buy opens the receipt dialog rather than an alert.
        amount(phone.get(), 9).setText("1");
        button(phone.get().findViewById(R.id.pager06), "Buy").performClick();
        awaitDialog(phone.get(), "RBdialogTag", null);
        phone.recreate();
        TestSupport.waitFor(() -> fragment(phone.get(), "RBdialogTag") == null);
    }

    @Test
    public void viewPantunShowsTheChosenDrawsVerseAndSharesIt() {
        MainActivity activity = buyPage();
        chooseDraw(activity, 0);

        button(activity.findViewById(R.id.pager06), "View Pantun").performClick();
        PrintShareTextDialog pantun = awaitDialog(activity, "RBdialogTag", null);
        String body = TestSupport.text(pantun.getView(), R.id.printshare_body);
        // The body joins the draw label, four verse lines that each start with a dash, a blank
        // line and the theme.
        assertEquals("Abc : " + TODAY + " 23:00\n-Burung kenari terbang ke hulu\n-Hinggap sebentar di pohon cemara\n"
                + "-Angka bertuah datang dahulu\n-Siapa tekun dialah juara\n\nTema: haiwan\n", body);

        assertShares(activity, pantun.getView().findViewById(R.id.printshare_share), body);

        // Issue 13: with the draw dialog cancelled no draw is chosen, and each line shows Tiada
        openDrawDialog(activity).getRootView().findViewById(R.id.btn_cancel_scd).performClick();
        button(activity.findViewById(R.id.pager06), "View Pantun").performClick();
        // The previous dialog is passed, so the wait returns the newly opened one.
        PrintShareTextDialog none = awaitDialog(activity, "RBdialogTag", pantun);
        assertEquals("Abc :  \nTiada\nTiada\nTiada\nTiada\n\n\n", TestSupport.text(none.getView(), R.id.printshare_body));
    }
}
