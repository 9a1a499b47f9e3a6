/*
 * Builds a seven-page swipe view in which each page is a ViewPagerFragment whose layout and title
 * are picked by its position. getItem hands the pager a new fragment that carries its position in
 * its arguments, and onCreateView reads that position back to inflate the matching layout. Only
 * the first page, the account page, fills its fields from the "all_data" preferences. It keeps its
 * balance field in a static so the static updateAccountBalance can recolour and rewrite it without
 * an instance. That field and the static activity are set while the account page has a view and
 * are set to null when its view is destroyed.
 */
package com.allator.huahui1.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.allator.huahui1.MainActivity;
import com.allator.huahui1.R;

import java.text.DecimalFormat;

public class MainActivity_ViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Shared by every fragment instance and reassigned each time the account page loads its data.
     */
    private static SharedPreferences sharedPreferences;
    /**
     * et_cash_balance stays null unless the account page's view exists, and updateAccountBalance
     * relies on that null to do nothing.
     */
    private static EditText et_available_bal,
            et_cash_balance,
            et_credit_limit;

    private Activity activity;
    private ViewPagerFragment viewPagerFragment;
    /**
     * Key in the fragment's arguments Bundle that holds the page position, from 0 to 6.
     */
    private static final String FRAGMENT_ID = "fid";
    /**
     * Text shown for any account string that is missing from the preferences.
     */
    private static final String NOT_AVAILABLE = "Not Available";

    /**
     * Page titles indexed by position; the order must match fragmentId in ViewPagerFragment,
     * because both arrays are read with the same position, and the length (7) is the page count.
     */
    private int[] titles = {
            R.string.account,
            R.string.buy,
            R.string.void2,
            R.string.history1,
            R.string.result,
            R.string.winning,
            R.string.setting};

    /**
     * The activity is kept only to resolve the title string resources.
     */
    public MainActivity_ViewPagerAdapter(FragmentManager fm,
                                         Activity activity) {
        super(fm);
        this.activity = activity;
    }

    @Override
    public Fragment getItem(int position) {
        // The fragment the pager gets is the one built by getFragment on the next line, which
        // carries the position argument.
        viewPagerFragment = new ViewPagerFragment();
        viewPagerFragment = ViewPagerFragment.getFragment(position);
        return viewPagerFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 6 throws ArrayIndexOutOfBoundsException.
        return activity.getText(titles[position]);
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    /**
     * Nested and static so the framework can recreate it with its no-argument constructor; the
     * arguments Bundle, not a constructor parameter, carries the page position across recreation.
     */
    public static class ViewPagerFragment extends Fragment {

        /**
         * Static so the static updateAccountBalance can resolve colours; it is set in onCreateView
         * and set to null with the account page's view.
         */
        private static Activity activity;
        /**
         * Layouts indexed by page position, in the same order as titles in the adapter.
         */
        int[] fragmentId = {
                R.layout.fragment01,
                R.layout.fragment02,
                R.layout.fragment03,
                R.layout.fragment04,
                R.layout.fragment05,
                R.layout.fragment06,
                R.layout.fragment07};

        /**
         * Puts the position into the arguments, so onCreateView finds it even after the system
         * recreates the fragment.
         */
        static ViewPagerFragment getFragment(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt(FRAGMENT_ID, position);
            ViewPagerFragment viewPagerFragment = new ViewPagerFragment();
            viewPagerFragment.setArguments(bundle);
            return viewPagerFragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle bundle = getArguments();
            activity = getActivity();
            // For example, position 3 selects R.layout.fragment04.
            int mFragmentId = fragmentId[bundle.getInt(FRAGMENT_ID)];
            View layout = inflater.inflate(mFragmentId, container, false);
            if (layout != null) {
                layout.setBackgroundColor(ContextCompat.getColor(
                        getContext(),
                        R.color.viewpagerBackground));
            }
            // Only position 0, the account page, reads stored account data.
            if(bundle.getInt(FRAGMENT_ID)==0){
                loadAccountData(layout);
            }
            return layout;
        }

        /**
         * Looks up the account fields in the inflated page and stores the balance field in the
         * static et_cash_balance. It then fills the other fields from preferences, using
         * NOT_AVAILABLE or 0 where a key is absent.
         */
        private void loadAccountData(View layout){
            EditText et_name = (EditText) layout.findViewById(R.id.f1_edittext_user_name);
            EditText et_loginid = (EditText) layout.findViewById(R.id.f1_edittext_loginid);
            EditText et_email = (EditText) layout.findViewById(R.id.f1_edittext_email);
            EditText et_activated = (EditText) layout.findViewById(R.id.f1_edittext_activated);
            EditText et_telephone = (EditText) layout.findViewById(R.id.f1_edittext_contact_no);
            EditText et_boss_name = (EditText) layout.findViewById(R.id.f1_edittext_parent_id);
            et_cash_balance = (EditText) layout.findViewById(R.id.f1_edittext_credit_used);
            EditText et_sales_commission = (EditText) layout.findViewById(R.id.f1_edittext_commission_from_selling);
            EditText et_date_created = (EditText) layout.findViewById(R.id.f1_edittext_date_created);

            sharedPreferences = getActivity().getSharedPreferences("all_data", Context.MODE_PRIVATE);
            et_name.setText(sharedPreferences.getString("name", NOT_AVAILABLE));
            et_loginid.setText(sharedPreferences.getString("loginid", NOT_AVAILABLE));
            et_email.setText(sharedPreferences.getString("email", NOT_AVAILABLE));
            if(sharedPreferences.getInt("is_active", 0)==1){
                et_activated.setText("Active");
            } else {
                et_activated.setText("Not Active");
            }
            et_activated.setText(""+sharedPreferences.getInt("is_active", 0));
            et_telephone.setText(sharedPreferences.getString("telephone", NOT_AVAILABLE));
            et_boss_name.setText(sharedPreferences.getString("boss_name", NOT_AVAILABLE));
            // For example, a stored 0.125 becomes 12.5, the int cast truncates it to 12, and the
            // field shows "12%".
            et_sales_commission.setText(((int)(sharedPreferences.getFloat("sales_commission", 0)*100))+"%");
            et_date_created.setText(sharedPreferences.getString("date_created", NOT_AVAILABLE));

            // Runs after et_cash_balance is assigned above, which updateAccountBalance needs to be
            // non-null before it writes anything.
            MainActivity.updateAccountBalance();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // The account page's views and activity are let go with it; onCreateView sets them again
            if (getArguments().getInt(FRAGMENT_ID) == 0) {
                et_cash_balance = null;
                activity = null;
            }
        }

        /**
         * Formats the balance with no decimals in the default locale. For example, 1234.6 shows as
         * "Cash Balance : $1,235" in an English locale, and -20.4 shows as "$-20".
         */
        public static void updateAccountBalance(float cash_balance){
            if (et_cash_balance == null) {
                return;   // the account page is not shown; it reads the balance when it is drawn again
            }
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(0);
            String bal = "Cash Balance : $"+df.format(cash_balance);
            et_cash_balance.setText(bal);
            // Zero counts as non-negative and is shown in blue; only balances below zero turn red.
            if(cash_balance >= 0){
                et_cash_balance.setTextColor(
                        ContextCompat.getColor(activity.getApplicationContext(), R.color.blue));
            } else {
                et_cash_balance.setTextColor(
                        ContextCompat.getColor(activity.getApplicationContext(), R.color.red));
            }
        }


    }
}
