package com.allator.huahui1;

import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.allator.huahui1.http.MyHttpURLConnection;
import com.allator.huahui1.utils.LocaleHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the login screen's language spinner sets the language of the pages and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    private Locale before;

    @Before
    public void keepLocale() {
        before = Locale.getDefault();
    }

    /** Other test classes run after this one in the same JVM and expect English texts. */
    @After
    public void restoreEnglish() {
        LocaleHelper.setLocale(RuntimeEnvironment.getApplication(), "en");
        Locale.setDefault(before);
    }

    @Test
    public void malayThenEnglishReachPagesAndDrawerAndStaySelected() {
        choose(TestSupport.openLogin().findViewById(R.id.spinner01), 2);
        MainActivity main = TestSupport.login(TestSupport.AGENT, TestSupport.AGENT_PASSWORD);
        assertEquals("Akaun Beli Batal Sejarah Keputusan Kemenangan Tetapan", pageTitles(main));
        assertEquals("Akaun Beli Batal Sejarah Keputusan Kemenangan Tetapan Log Keluar", drawerRows(main));
        assertTrue(TestSupport.text(main.getWindow().getDecorView(), R.id.toolbar_bottom).startsWith("Baki Tunai : $"));

        Spinner languages = TestSupport.openLogin().findViewById(R.id.spinner01);
        assertEquals(2, languages.getSelectedItemPosition());
        assertEquals("Bahasa Melayu", languages.getSelectedItem());
        choose(languages, 1);
        main = TestSupport.login(TestSupport.AGENT, TestSupport.AGENT_PASSWORD);
        assertEquals("Account Buy Void History Result Winning Setting", pageTitles(main));
        assertEquals("Account Buy Void History Result Winning Setting Logout", drawerRows(main));
        languages = TestSupport.openLogin().findViewById(R.id.spinner01);
        assertEquals("English", languages.getSelectedItem());
    }

    /** Issue 10: a choice redraws the login screen in front of the user in that language at once. */
    @Test
    public void choiceRedrawsTheLoginScreenInItsLanguage() {
        MyHttpURLConnection.cookieManager.getCookieStore().removeAll();   // no auto-login to leave the screen
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) screen.get().findViewById(R.id.et_email)).setText("typed@example.com");
        String[] logins = {"登录", "Login", "Log Masuk"};
        for (int row : new int[] {0, 2, 1}) {
            choose(screen.get().findViewById(R.id.spinner01), row);
            View shown = screen.get().getWindow().getDecorView();
            assertEquals(logins[row], TestSupport.text(shown, R.id.login_button));
            assertEquals(row, ((Spinner) shown.findViewById(R.id.spinner01)).getSelectedItemPosition());
            assertEquals("typed@example.com", TestSupport.text(shown, R.id.et_email));
        }
    }

    /** Picks a row of the login screen's language spinner as a user would. */
    private static void choose(Spinner languages, int row) {
        languages.setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pageTitles(MainActivity main) {
        PagerAdapter pages = ((ViewPager) main.findViewById(R.id.pager06)).getAdapter();
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pages.getCount(); i++) titles.append(i > 0 ? " " : "").append(pages.getPageTitle(i));
        return titles.toString();
    }

    private static String drawerRows(MainActivity main) {
        RecyclerView drawer = TestSupport.drawer(main);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            rows.append(i > 0 ? " " : "").append(TestSupport.text(drawer.getChildAt(i), R.id.listText));
        }
        return rows.toString();
    }
}
