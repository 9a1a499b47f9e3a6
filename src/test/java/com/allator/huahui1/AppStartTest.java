/*
 * Robolectric tests that the first two screens come up with their content. The login screen must
 * show its fields, button and language list. The main screen must show its pages in order and the
 * account fields filled from saved preferences.
 */
package com.allator.huahui1;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void loginScreenShowsFieldsLanguagesAndButton() {
        // setup() drives the activity through create, start and resume, so its views exist and are
        // filled.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_email).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_password).getVisibility());
        assertEquals("Login", TestSupport.text(activity.getWindow().getDecorView(), R.id.login_button));
        Spinner languages = activity.findViewById(R.id.spinner01);
        assertEquals(3, languages.getCount());
        assertEquals("English", languages.getSelectedItem());
    }

    @Test
    public void mainScreenShowsSevenPagesAndSavedAccount() {
        // Written before the activity starts, so MainActivity finds the account in the all_data
        // preferences; a commission of 0.1f must show as 10%.
        RuntimeEnvironment.getApplication().getSharedPreferences("all_data", Context.MODE_PRIVATE).edit()
                .putString("name", "Agent One").putString("email", "one@example.com")
                .putFloat("sales_commission", 0.1f).apply();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewPager pager = activity.findViewById(R.id.pager06);
        // Titles are compared by position, so the order of the pages is checked too.
        assertEquals(7, pager.getAdapter().getCount());
        String[] titles = {"Account", "Buy", "Void", "History", "Result", "Winning", "Setting"};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], pager.getAdapter().getPageTitle(i).toString());
        }
        View page = activity.getWindow().getDecorView();
        assertEquals("Agent One", TestSupport.text(page, R.id.f1_edittext_user_name));
        assertEquals("one@example.com", TestSupport.text(page, R.id.f1_edittext_email));
        assertEquals("10%", TestSupport.text(page, R.id.f1_edittext_commission_from_selling));
        // Only the label and currency sign are checked, not the amount.
        assertTrue(TestSupport.text(page, R.id.f1_edittext_credit_used).startsWith("Cash Balance : $"));
    }
}
