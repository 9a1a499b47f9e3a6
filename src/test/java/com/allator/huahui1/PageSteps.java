package com.allator.huahui1;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the buy, void, history and result page tests, done as a user does them. */
final class PageSteps {

    private PageSteps() {
    }

    /** Turns the pager to a page, as the drawer does; MainActivity inits the page it selects. */
    static View openPage(MainActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.pager06)).setCurrentItem(position);
        TestSupport.waitFor(() -> true);
        return activity.getWindow().getDecorView();
    }

    /** The button showing this text under root (buttons that have no id). */
    static Button button(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) return (Button) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Waits for a new dialog fragment under this tag that shows its view. */
    @SuppressWarnings("unchecked")
    static <T extends DialogFragment> T dialog(Activity activity, String tag, Fragment before) {
        TestSupport.waitFor(() -> {
            Fragment f = activity.getFragmentManager().findFragmentByTag(tag);
            return f != null && f != before && f.getView() != null && f.getView().isShown();
        });
        return (T) activity.getFragmentManager().findFragmentByTag(tag);
    }

    static Fragment fragment(Activity activity, String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag);
    }

    /** The balance the bottom toolbar shows, e.g. "Cash Balance : $9985.0". */
    static float balance(Activity activity) {
        String shown = TestSupport.text(activity.getWindow().getDecorView(), R.id.toolbar_bottom);
        return Float.parseFloat(shown.substring(shown.indexOf('$') + 1));
    }

    /** Answers the date picker the app just opened with this date and OK. */
    static void pickDate(java.time.LocalDate date) {
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog
                && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The texts of one view in every row the list shows. */
    static List<String> rowTexts(ViewGroup list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Waits until the list's adapter is set and its rows are laid out. */
    static RecyclerView rows(Activity activity, int id, int minRows) {
        RecyclerView list = activity.findViewById(id);
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getChildCount() >= minRows);
        return list;
    }

    /** The row whose view id shows a text containing part. */
    static View row(ViewGroup list, int id, String part) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(id)).getText().toString().contains(part)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The text a Share button handed to the system chooser. */
    static String sharedText(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }
}
