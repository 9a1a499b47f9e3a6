/*
 * Builds a navigation drawer with three parts: a vertical RecyclerView of eight title-and-icon
 * rows, a toolbar toggle that opens and closes the DrawerLayout, and a highlight on the selected
 * row. onCreateView inflates and fills the list, and the host then calls setUpDrawer to wire the
 * toggle; setUpDrawer also opens the drawer by itself when there is no saved state and the user
 * has never opened it. Row clicks come back from the adapter through navigationDrawerCallBack. The
 * chosen index is kept in the static storePosition, which setViewPagerPosition can also set, and
 * every drawer opening repaints the rows from it.
 */
package com.allator.huahui1.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allator.huahui1.R;
import com.allator.huahui1.adapter.NavigationDrawer_RecyclerViewAdapter;
import com.allator.huahui1.data.Data_DrawerItem;

import java.util.ArrayList;
import java.util.List;

public class NavigationDrawerFragment extends Fragment implements NavigationDrawer_RecyclerViewAdapter.NavigationDrawerCallBack {

    private RecyclerView recyclerView;
    private NavigationDrawer_RecyclerViewAdapter adapter;
    private Context context;
    /**
     * Static, so the selected index is shared by every instance and outlives a recreated fragment
     * in the same process; onDrawerOpened reads it to repaint the highlight.
     */
    private static int storePosition;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private static final String PREF_FILE_NAME = "sharedPreferences_file";
    private static final String PREF_KEY_USER_LEARNED_DRAWER = "user_learn_drawer";
    private Boolean mUserLearnedDrawer;
    /**
     * Stays null on a fresh creation and becomes true only when onCreate gets a saved Bundle,
     * which is why setUpDrawer tests it against null rather than false.
     */
    private Boolean mFromSavedInstanceState;
    private View drawerContainerView;

    public NavigationDrawerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //用户是否已经看过抽屉，默认为false
        mUserLearnedDrawer = Boolean.valueOf(readFromPreferences(getActivity(), PREF_KEY_USER_LEARNED_DRAWER, "false"));
        //检查保存状态
        if (savedInstanceState != null) {
            //从保存状态恢复时设为true
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.drawerlist);
        // getData builds the rows from resource ids alone and never reads the context it is given.
        adapter = new NavigationDrawer_RecyclerViewAdapter(getActivity(), getData(context), getActivity());
        // Registers this fragment so the adapter reports row clicks to navigationDrawerCallBack.
        adapter.setNavigationDrawerCallBack(this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        return layout;
    }

    /**
     * Pairs titles[i] with icon_ids[i]; the loop runs over titles.length, so both arrays must keep
     * the same length, eight here, and their order is the order of the list.
     */
    private static List<Data_DrawerItem> getData(Context context) {
        List<Data_DrawerItem> datas = new ArrayList<>();
        int[] titles = {R.string.account, R.string.buy, R.string.void2,
                R.string.history1, R.string.result, R.string.winning,
                R.string.setting, R.string.logout};
        int[] icon_ids = {R.drawable.ic_36px_account, R.drawable.ic_36px_dice,
                R.drawable.ic_36px_delete, R.drawable.ic_36px_history1,
                R.drawable.ic_36px_result, R.drawable.ic_36px_unpaid_listing,
                R.drawable.ic_36px_setting, R.drawable.ic_36px_logout};

        for (int i = 0; i < titles.length; i++) {
            Data_DrawerItem data_drawerItem = new Data_DrawerItem();
            data_drawerItem.setTitle(titles[i]);
            data_drawerItem.setIconId(icon_ids[i]);
            datas.add(data_drawerItem);
        }

        return datas;
    }

    /**
     * Must run after onCreateView, because onDrawerOpened and highlightDrawerSelected use
     * recyclerView, and while the fragment is attached, because it calls getActivity; fragmentId
     * is the drawer container's id in the activity layout.
     */
    public void setUpDrawer(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        //设置抽屉布局容器视图
        drawerContainerView = getActivity().findViewById(fragmentId);
        //drawerlayout reference
        mDrawerLayout = drawerLayout;
        //new toggle button, ActionBarDrawerToggle from support.v7
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Once seen, the drawer no longer opens by itself at the next launch
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    saveToPreferences(getActivity(), PREF_KEY_USER_LEARNED_DRAWER, "true");
                }

                // Resets every attached row, then colours the stored one; i counts child views now
                // on screen, so it matches the adapter position while the first row is visible.
                int count = recyclerView.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = recyclerView.getChildAt(i);
                    child.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));//default color -- off
                    if (i == storePosition) {
                        recyclerView.getChildAt(i).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lightblue));
                    }
                }
            }
        };

        if (mFromSavedInstanceState == null && !mUserLearnedDrawer) {//no saved state and drawer not learned yet: first time, so open it
            mDrawerLayout.openDrawer(drawerContainerView);
        }
        // Lets the toggle animate its icon as the drawer slides and routes each opening to
        // onDrawerOpened above.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Posting defers syncState to a later pass of the main loop, after the openDrawer call
        // above, so the icon matches the drawer's actual state.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();//sync toggle icon with drawer state
            }
        });
    }

    @Override
    public void navigationDrawerCallBack(int position) {

        storePosition = position;
        highlightDrawerSelected(position);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * read straight after sees the new value.
     */
    private static void saveToPreferences(Context context, String preferenceName, String preferenceValue) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preferenceName, preferenceValue);
        editor.apply();
    }

    /**
     * Returns defaultValue when the key was never written, e.g. "false" on a first launch.
     */
    private static String readFromPreferences(Context context, String preferenceName, String defaultValue) {

        SharedPreferences sharedPreferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(preferenceName, defaultValue);
    }

    /**
     * Depends on setUpDrawer having set mDrawerLayout and drawerContainerView; a click therefore
     * both marks the row and closes the drawer.
     */
    private void highlightDrawerSelected(int position) {
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = recyclerView.getChildAt(i);
            child.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));//default color -- off
            if (i == position) {
                recyclerView.getChildAt(i).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.lightblue));//selected color -- on
            }
        }
        if (mDrawerLayout.isDrawerOpen(drawerContainerView)) {
            mDrawerLayout.closeDrawer(drawerContainerView);
        }
    }

    /**
     * Only records values and repaints nothing, so a new position shows when the drawer next
     * opens.
     */
    public void setViewPagerPosition(Context context, int position) {

        this.context = context;
        storePosition = position;
    }
}
