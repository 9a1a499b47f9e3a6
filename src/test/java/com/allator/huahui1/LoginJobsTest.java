package com.allator.huahui1;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.allator.huahui1.http.MyHttpURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpCookie;
import java.net.URI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 3: logging in, auto-login, remember me, the account page and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Test
    public void loginOpensMainAndKeepsTheMember() {
        MainActivity main = TestSupport.login(TestSupport.AGENT, TestSupport.AGENT_PASSWORD);

        assertFalse(main.isFinishing());
        SharedPreferences data = main.getSharedPreferences("all_data", 0);
        assertEquals(101, data.getInt("id", 0));
        assertEquals("Agent One", data.getString("name", null));
        assertEquals("agent01", data.getString("loginid", null));
        assertEquals(TestSupport.AGENT, data.getString("email", null));
        assertEquals(7, data.getInt("boss_id", 0));
        assertEquals(1, data.getInt("is_active", 0));
        assertEquals(0.10f, data.getFloat("sales_commission", 0), 1e-6);
    }

    @Test
    public void refusedLoginsShowTheirAlertsAndStay() {
        assertEquals("Login failed", refusal(TestSupport.AGENT, "wrong"));
        assertEquals("Username or password must not be blank", refusal("", ""));
        assertEquals("Your account is not active, \nPlease log in to your email to activate it",
                refusal("inactive@example.com", "secret3"));
        LoginActivity offline = TestSupport.openLogin();
        shadowOf((ConnectivityManager) offline.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("Please connect to the internet", refusal(offline, TestSupport.AGENT, TestSupport.AGENT_PASSWORD));
    }

    private static String refusal(String email, String password) {
        return refusal(TestSupport.openLogin(), email, password);
    }

    private static String refusal(LoginActivity login, String email, String password) {
        String message = TestSupport.loginAlert(login, email, password);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        return message;
    }

    @Test
    public void heldSessionLogsInAgainAndAStaleOneStaysSilent() {
        TestSupport.login(TestSupport.AGENT, TestSupport.AGENT_PASSWORD);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.waitFor(again::isFinishing);
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MyHttpURLConnection.cookieManager.getCookieStore().removeAll();
        HttpCookie stale = new HttpCookie("SESSID", "0123456789abcdef");
        stale.setVersion(0);
        stale.setPath("/");
        MyHttpURLConnection.cookieManager.getCookieStore().add(URI.create("https://www.appserver.example/"), stale);
        LoginActivity stays = TestSupport.openLoginKeepingCookies();
        assertFalse(stays.isFinishing());
        assertNull(TestSupport.latestAlert());
    }

    @Test
    public void rememberMeRefillsTheFieldsUntilUnticked() {
        LoginActivity login = TestSupport.openLogin();
        ((EditText) login.findViewById(R.id.et_dealer_group)).setText("G7");
        TestSupport.submitLogin(login, TestSupport.AGENT, TestSupport.AGENT_PASSWORD);
        TestSupport.waitFor(login::isFinishing);

        LoginActivity next = TestSupport.openLogin();
        assertEquals(TestSupport.AGENT + " " + TestSupport.AGENT_PASSWORD + " G7", fields(next));

        next.findViewById(R.id.login_checkBox).performClick();
        assertEquals("  ", fields(next));
        assertEquals("  ", fields(TestSupport.openLogin()));
    }

    private static String fields(LoginActivity login) {
        View page = login.getWindow().getDecorView();
        return TestSupport.text(page, R.id.et_email) + " " + TestSupport.text(page, R.id.et_password)
                + " " + TestSupport.text(page, R.id.et_dealer_group);
    }

    @Test
    public void accountPageShowsMemberAndServerBalance() {
        MainActivity main = TestSupport.login("agent2@example.com", "secret2");

        View page = main.getWindow().getDecorView();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.pager06)).getCurrentItem());
        assertEquals("Agent Two", TestSupport.text(page, R.id.f1_edittext_user_name));
        assertEquals("agent02", TestSupport.text(page, R.id.f1_edittext_loginid));
        assertEquals("agent2@example.com", TestSupport.text(page, R.id.f1_edittext_email));
        assertEquals("012345702", TestSupport.text(page, R.id.f1_edittext_contact_no));
        assertEquals("Boss Seven", TestSupport.text(page, R.id.f1_edittext_parent_id));
        assertEquals("10%", TestSupport.text(page, R.id.f1_edittext_commission_from_selling));
        assertEquals(main.getSharedPreferences("all_data", 0).getString("date_created", null),
                TestSupport.text(page, R.id.f1_edittext_date_created));
        assertEquals("Cash Balance : $5,000", TestSupport.text(page, R.id.f1_edittext_credit_used));
        assertEquals("Cash Balance : $5000.0", TestSupport.text(page, R.id.toolbar_bottom));
    }

    /** Issue 11: the account page, made again after a bet and a void on other pages, shows the server's balance. */
    @Test
    public void accountPageShowsTheBalanceLeftByABetAndAVoidOnOtherPages() {
        MainActivity main = TestSupport.loginAndOpenPage("agent3@example.com", "secret4", 1);
        BuyPageTest.chooseDraw(main, 0);
        BuyPageTest.amount(main, 17).setText("25");
        TestSupport.button(main.findViewById(R.id.pager06), "Buy").performClick();
        TestSupport.awaitDialog(main, "RBdialogTag", null);
        TestSupport.openPage(main, 2);
        RecyclerView list = TestSupport.rows(main, R.id.f03_void_list, 1);
        list.getChildAt(0).findViewById(R.id.f3_delete_btn).performClick();
        assertEquals("Your void is successful", VoidPageTest.confirmVoid(main));

        View page = TestSupport.openPage(main, 0);
        assertEquals("Cash Balance : $3000.0", TestSupport.text(page, R.id.toolbar_bottom));
        assertEquals("Cash Balance : $3,000", TestSupport.text(page, R.id.f1_edittext_credit_used));
    }

    @Test
    public void drawerOpensByItselfOnlyUntilTheUserHasOpenedIt() {
        MainActivity first = TestSupport.login(TestSupport.AGENT, TestSupport.AGENT_PASSWORD);
        DrawerLayout drawer = first.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        drawer.closeDrawer(GravityCompat.START, false);
        drawer.openDrawer(GravityCompat.START, false);

        MainActivity next = TestSupport.login(TestSupport.AGENT, TestSupport.AGENT_PASSWORD);
        assertFalse(((DrawerLayout) next.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void drawerRowsSwitchPagesAndLogoutEndsTheSession() {
        MainActivity main = TestSupport.login(TestSupport.AGENT, TestSupport.AGENT_PASSWORD);
        ViewPager pager = main.findViewById(R.id.pager06);
        RecyclerView drawer = TestSupport.drawer(main);

        drawer.findViewHolderForAdapterPosition(6).itemView.performClick();
        assertEquals(6, pager.getCurrentItem());
        assertFalse(main.isFinishing());
        assertFalse(MyHttpURLConnection.cookieManager.getCookieStore().getCookies().isEmpty());

        drawer.findViewHolderForAdapterPosition(7).itemView.performClick();
        assertTrue(main.isFinishing());
        assertTrue(MyHttpURLConnection.cookieManager.getCookieStore().getCookies().isEmpty());
    }
}
