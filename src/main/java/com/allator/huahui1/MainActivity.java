/*
 * Runs a single activity for a betting terminal, with pages in a ViewPager and a navigation drawer
 * that moves between them. Each time a page is selected its init method wires that page's buttons
 * and starts a network helper, and the helper reports back through one of the callback interfaces
 * implemented here. Those callbacks fill a RecyclerView with a fresh adapter or empty it, open
 * dialogs, and show or hide the one shared progress bar. The buy page keeps 37 amount fields,
 * totals them when focus leaves a field, and on submit posts a hand-built JSON body from an
 * AsyncTask, then maps the reply to alerts or a success dialog. The chosen draw is kept in the
 * "last_choosen_draw_pref" preferences, while static fields let updateAccountBalance reach the
 * most recently created activity without an instance.
 */
package com.allator.huahui1;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.allator.huahui1.adapter.HistoryPage_RecyclerViewAdapter;
import com.allator.huahui1.adapter.MainActivity_ViewPagerAdapter;
import com.allator.huahui1.adapter.NavigationDrawer_RecyclerViewAdapter;
import com.allator.huahui1.adapter.ResultPage_RecyclerViewAdapter;
import com.allator.huahui1.adapter.SettingPage_ParseDailyCashBalanceDetail;
import com.allator.huahui1.adapter.SettingPage_ParseTodayTransactionSummary2;
import com.allator.huahui1.adapter.VoidPage_RecyclerViewAdapter;
import com.allator.huahui1.adapter.WinningPage_RecyclerViewAdapter;
import com.allator.huahui1.bt_printer.DeviceListActivity;
import com.allator.huahui1.data.Data_DrawNos;
import com.allator.huahui1.data.Data_SuccessBet;
import com.allator.huahui1.dialog.BuyPage_BetSuccessDialog;
import com.allator.huahui1.dialog.DrawDateDialog;
import com.allator.huahui1.dialog.HistoryPage_ListingByTypeDialog;
import com.allator.huahui1.dialog.PrintShareTextDialog;
import com.allator.huahui1.dialog.SettingPage_ReportDialog;
import com.allator.huahui1.dialog.ShowAlertDialog;
import com.allator.huahui1.dialog.WinningPage_PrintShareDialog;
import com.allator.huahui1.dialog.WinningPaymentStatusDialog;
import com.allator.huahui1.fragment.NavigationDrawerFragment;
import com.allator.huahui1.http.HttpConnectionFragment07ParseDrawNoOfAnyDay;
import com.allator.huahui1.http.HttpConnectionFragment07ParseSelectDrawNoDetails;
import com.allator.huahui1.http.MyHttpURLConnection;
import com.allator.huahui1.http.ParseAccountBalance;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements every callback interface its helpers report to, so network classes, adapters and
 * dialogs can all call back into this same activity instance.
 */
public class MainActivity extends AppCompatActivity
                            implements  NavigationDrawer_RecyclerViewAdapter.NavigationDrawerCallBack,
                                        HistoryPage_ListingByTypeDialog.HistoryPageListingByTypeDialogCallBack,
                                        DrawDateDialog.DrawDateDialogCallBack,
                                        VoidPage_RecyclerViewAdapter.VoidPage_CallBack,
                                        HistoryPage_RecyclerViewAdapter.HistoryPage_CallBack,
                                        WinningPage_RecyclerViewAdapter.WinningPageAdapterCallBack,
                                        WinningPage_PrintShareDialog.HttpClient_ParseWinningRecord.CallBack,
                                        View.OnFocusChangeListener,
                                        ResultPage_RecyclerViewAdapter.CallBack,
                                        HttpConnectionFragment07ParseDrawNoOfAnyDay.CallBack,
                                        HttpConnectionFragment07ParseSelectDrawNoDetails.CallBack,
                                        SettingPage_ParseDailyCashBalanceDetail.HttpURLConnection_SettingPage_ParseDailyCashBalance.CallBack,
                                        SettingPage_ParseTodayTransactionSummary2.HttpURLConnection_SettingPage_ParseTodayTransaction.CallBack
{

    /**
     * Endpoint that receives the bet JSON built in InsertBuyAsyncTask.doInBackground.
     */
    private static final String URL_INSERT_BUY = "https://www.betserver.example/android/android_insert_buy.php";

    /**
     * Slot 0 is never filled. Slots 1..37 hold the fields with ids n1..n37 that initBuyPage finds,
     * and they stay null until the buy page has been selected once.
     */
    private EditText[] amountEditTexts = new EditText[38];
    /**
     * Parsed amounts parallel to amountEditTexts. extractAllEditTextValue rewrites them and the
     * background task reads them.
     */
    private int[] betAmounts = new int[38];
    private TextView totalBuyText;

    private Toolbar toolbar;
    /**
     * Static so the static updateAccountBalance can write the balance line. It points at the view
     * of the activity created last.
     */
    private static TextView toolbar_bottom;

    private ImageView scanButton;

    /**
     * Application context, used for colour lookups and handed to dialogs.
     */
    Context context;
    /**
     * Today's date, set once in onCreate and used as the first date shown by each
     * DatePickerDialog. mMonth is zero-based, as Calendar gives it.
     */
    int mYear, mMonth, mDay;
    /**
     * Built as year-month-day with no zero padding, so single-digit months and days stay one
     * character. The settings page pads its dates to two digits instead.
     */
    String todayDate;

    /**
     * Holds the last text chosen in the draw dialog or the history listing dialog.
     */
    private String gameSelected = "";
    /**
     * Static link to the current activity. updateAccountBalance, the bet task and string lookups
     * go through it.
     */
    private static Activity activity;
    /**
     * Icon array for the history listing dialog, obtained again on each click of the listing
     * button.
     */
    private TypedArray iconTypedArray;

    /**
     * A separate instance from the drawer fragment looked up from the layout in onCreate. It is
     * only told the new pager position.
     */
    private NavigationDrawerFragment navigationDrawerFragment = new NavigationDrawerFragment();

    private static ViewPager viewPager;

    /**
     * One bar shared by all pages. Requests show it and their callbacks hide it.
     */
    private ProgressBar progressBar;

    private Button winningPagePrintBtn;
    /**
     * The request code the scanner library uses, so onActivityResult can route scan replies here.
     */
    private static final int SCAN_RESULT = IntentIntegrator.REQUEST_CODE;
    private Button historyPageDateBtn;
    private Button historyPageListingByTypeBtn;
    private Button buyDateBtn;
    /**
     * Kept so winningPageShowDialogCallback can animate a row's removal. It is set only when the
     * winning list loaded data.
     */
    private WinningPage_RecyclerViewAdapter winningPageAdapter;
    /**
     * Kept so voidPage_OnVoidResultCallback can animate a row's removal. It is set only when the
     * void list loaded data.
     */
    private VoidPage_RecyclerViewAdapter voidAdapter;
    /**
     * Request code for the printer picker, whose reply carries the device address and name.
     */
    private static final int SET_DEFAULT_PRINTER = 100;




    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, since every view lookup
        // depends on it.
        setContentView(R.layout.activity_main);

        context = getApplicationContext();
        initTodayDate();
        // Assigned before any page or callback can run, because updateAccountBalance and the bet
        // task read this static.
        activity = this;

        progressBar = (ProgressBar) findViewById(R.id.mainActivity_progressBar);
        // Hidden at start; each request shows it again while it runs.
        progressBar.setVisibility(View.INVISIBLE);


        toolbar = (Toolbar) findViewById(R.id.app_bar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        // DISPLAY_SHOW_CUSTOM replaces the default title with the custom appbar_view set on the
        // next line.
        this.getSupportActionBar().setDisplayOptions(android.support.v7.app.ActionBar.DISPLAY_SHOW_CUSTOM);
        this.getSupportActionBar().setCustomView(R.layout.appbar_view);

        toolbar_bottom = (TextView) findViewById(R.id.toolbar_bottom);

        scanButton = (ImageView) findViewById(R.id.scan_button);
        scanButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts a barcode scan. Its result comes back to onActivityResult under
                // SCAN_RESULT.
                IntentIntegrator scanIntegrator = new IntentIntegrator(MainActivity.this);
                scanIntegrator.initiateScan();
            }
        });

        NavigationDrawerFragment drawerFragment = (NavigationDrawerFragment) getSupportFragmentManager().findFragmentById(R.id.navigation_drawer_fragment);
        // Gives the layout's drawer fragment the drawer layout and toolbar so the drawer toggle is
        // wired to this app bar.
        drawerFragment.setUpDrawer(R.id.navigation_drawer_fragment,(DrawerLayout) findViewById(R.id.drawer_layout),toolbar);

        viewPager = (ViewPager) findViewById(R.id.pager06);
        // The adapter supplies the page fragments; each position below maps to one of them.
        viewPager.setAdapter(new MainActivity_ViewPagerAdapter(getSupportFragmentManager(),this));
        // Marks the tab strip as a decor view of the pager.
        stylePagerTabStrip();

        // Create an page change listener so app knows when a page is swiped
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageSelected(int position)
            {
                // Keeps the drawer's highlighted entry in step with the page just swiped to.
                navigationDrawerFragment.setViewPagerPosition(MainActivity.this,position);
                // Init runs on every selection, not once, so each visit to a page wires its
                // buttons again and repeats its request.
                if(position == 1)
                {
                    initBuyPage();
                }
                else
                if(position == 999)
                {
                    BuyJackpot buyJackpot = new BuyJackpot(MainActivity.this,progressBar);
                    buyJackpot.initJackpotPage();
                }
                else
                if(position == 2)
                {
                    initVoidPage();
                }
                else
                if(position == 3)
                {
                    initHistoryPage();
                }
                else
                if(position == 4)
                {
                    initResultPage();
                }
                else
                if(position == 5)
                {
                    initWinningPage();
                }
                else
                if(position == 6)
                {
                    initSettingPage();
                }
                else
                if(position == 7)
                {
                    // Selecting position 7 wipes the "all_data" preferences and closes the
                    // activity. Choosing position 7 in the drawer takes a different route that
                    // clears cookies instead.
                    SharedPreferences sp = getSharedPreferences("all_data",MODE_PRIVATE);
                    sp.edit().clear().apply();
                    finish();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });
    }

    private void initTodayDate()
    {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // Calendar months start at 0, hence the +1. The month index 0 is written as "1".
        todayDate =  mYear + "-" + (mMonth + 1) + "-" + mDay;
    }

    private void stylePagerTabStrip()
    {
        PagerTabStrip pagerTabStrip = (PagerTabStrip) findViewById(R.id.pager_title06);
        pagerTabStrip.setDrawFullUnderline(true);
        pagerTabStrip.setTabIndicatorColor(Color.WHITE);
        pagerTabStrip.setTextColor(Color.WHITE);

        ViewPager.LayoutParams params = (ViewPager.LayoutParams) pagerTabStrip.getLayoutParams();
        // With isDecor set, the pager lays the strip out as decoration rather than treating it as
        // one of its pages.
        params.isDecor = true;
    }


    /**
     * Static so the helpers can refresh the balance without an instance. It depends on activity
     * and toolbar_bottom from the latest onCreate. The fetched balance goes both to the page
     * fragment and to the toolbar line, shown as the label text, " : $" and the value.
     */
    public static void updateAccountBalance()
    {
        Float updatedBal = ParseAccountBalance.getBalance(activity);
        MainActivity_ViewPagerAdapter.ViewPagerFragment.updateAccountBalance(updatedBal);
        toolbar_bottom.setText(activity.getText(R.string.cash_balance) + " : $" + updatedBal);
    }


    /**
     * Position 7 empties the cookie store shared by MyHttpURLConnection, so later requests from
     * this process go without the old session cookies, and then closes the activity.
     */
    @Override
    public void navigationDrawerCallBack(int position)
    {
        if(position==7)
        {
            MyHttpURLConnection.cookieManager.getCookieStore().removeAll();
            finish();
        }
        else
        {
            // Moving the pager fires onPageSelected, which runs that page's init.
            viewPager.setCurrentItem(position);
        }
    }


    /**
     * The layout must hold views named n1..n37. If a name is missing, getIdentifier gives 0,
     * findViewById gives null, and setting the listener throws.
     */
    private void initBuyPage()
    {
        for(int i = 1; i < 38; i++)
        {
            String editTextID = "n" + i;
            // Looks ids up by name so the 37 fields need no separate R.id references. The package
            // name is fixed here as the resource package.
            int resID = getResources().getIdentifier(editTextID, "id", "com.allator.huahui1");

            amountEditTexts[i] = (EditText) findViewById(resID);
            // Each field reports focus changes to onFocusChange, which refreshes the total.
            amountEditTexts[i].setOnFocusChangeListener(this);
        }

        totalBuyText = (TextView) findViewById(R.id.total_buy);
        buyDateBtn = (Button)findViewById(R.id.f2_btn_selectdate);
    }


    public void onClickBuyPage_DateDialog(View view)
    {
        // Shown here and hidden in drawDateDialogCallBack or httpClient_DrawNosCallBack.
        progressBar.setVisibility(View.VISIBLE);
        SharedPreferences.Editor editor = getSharedPreferences("last_choosen_draw_pref", MODE_PRIVATE).edit();
        // Clears the saved draw before fetching, so a draw chosen earlier cannot be submitted if
        // no new one is picked.
        editor.clear().apply();
        new DrawDateDialog.HttpClient_DrawNos(this);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Totals only when a field loses focus. A value still being typed counts only after focus
        // moves or the bet is submitted.
        if(!hasFocus)
        {
            extractAllEditTextValue();
        }
    }


    /**
     * Each slot is reset to 0 first, so a field that was emptied drops out of the total. For
     * example, n3 "10", n7 "abc" and n12 "5" give slots 10, 0 (after NumberFormatException) and 5,
     * so the label reads "$ 15". Text too long for an int also throws and counts as 0. "-5" parses
     * and lowers the total, though the task later sends only positive slots.
     */
    private void extractAllEditTextValue()
    {
        int total = 0;
        for(int j = 1; j < 38; j++)
        {
            betAmounts[j] = 0;
            try
            {
                if(amountEditTexts[j].getText().toString().length() > 0)
                {
                    betAmounts[j] = Integer.parseInt(amountEditTexts[j].getText().toString());
                }
            }
            catch(NumberFormatException nafe)
            {
                nafe.printStackTrace();
            }
            total += betAmounts[j];
        }
        totalBuyText.setText("$ " + total);
    }


    /**
     * Greys, empties and locks every field, for when no draw is chosen or the saved draw has gone.
     * The slots in betAmounts are only reset by the next extractAllEditTextValue.
     */
    private void disableEditText()
    {
        int color = ContextCompat.getColor(context, R.color.lightgrey);
        for(int k = 1; k < 38; k++)
        {
            amountEditTexts[k].setBackgroundColor(color);
            amountEditTexts[k].setText("");
            amountEditTexts[k].setEnabled(false);
        }
    }

    /**
     * Empties every field and sets the total label to "$ 0", but leaves the fields enabled.
     */
    private void clearEditText()
    {
        for(int k = 1; k < 38; k++)
        {
            amountEditTexts[k].setText("");
            totalBuyText.setText("$ 0");
        }
    }


    /**
     * Unlocks the fields and colours them light yellow. Text already typed is kept.
     */
    private void enableEditText()
    {
        int color = ContextCompat.getColor(context, R.color.lightyellow);
        for(int l = 1; l < 38; l++)
        {
            amountEditTexts[l].setEnabled(true);
            amountEditTexts[l].setBackgroundColor(color);
        }
    }



    /**
     * An empty selectedText means the dialog closed with nothing chosen. Entry is then locked and
     * the button shows a cross. Any other text enables entry and shows the draw's icon with a
     * tick.
     */
    @Override
    public void drawDateDialogCallBack(String selectedText, int selectedImage, Data_DrawNos selectedDrawDetails)
    {
        progressBar.setVisibility(View.INVISIBLE);
        gameSelected = selectedText;

        if(selectedText.length() > 0)
        {
            buyDateBtn.setText(selectedText);
            buyDateBtn.setCompoundDrawablesWithIntrinsicBounds(selectedImage, 0, R.drawable.ic_36px_tick_noborder, 0);
            enableEditText();
        }
        else
        {
            disableEditText();
            buyDateBtn.setText(activity.getText(R.string.must_select_one));
            buyDateBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_36px_calendar, 0, R.drawable.ic_36px_cross_noborder, 0);
        }
    }


    /**
     * Opens the draw picker only when the fetch returned data. Otherwise it just hides the bar and
     * the buy page stays as it is.
     */
    @Override
    public void httpClient_DrawNosCallBack(Boolean gotData)
    {
        progressBar.setVisibility(View.INVISIBLE);
        if(gotData)
        {
            // Builds the draw dialog with a typed array taken from resources and a "please select"
            // title.
            DrawDateDialog.setup(this, getFragmentManager(), getResources().obtainTypedArray(R.array.f2_betdate_noicon), R.string.please_select);
        }
    }


    public void onClickViewPantun(View v)
    {

        // Reads the texts saved with the last chosen draw. Missing or literal "null" values are
        // shown as "Tiada" (each pantun line is tested behind the "-" put before it).
        SharedPreferences sp = getSharedPreferences("last_choosen_draw_pref", MODE_PRIVATE);
        StringBuilder sb = new StringBuilder();

        String pantun1 = "-"+sp.getString("pantun1", "");
        String pantun2 = "-"+sp.getString("pantun2", "");
        String pantun3 = "-"+sp.getString("pantun3", "");
        String pantun4 = "-"+sp.getString("pantun4", "");
        String text = sp.getString("text", "");
        String drawTime = sp.getString("draw_time", "");

        // Missing text, stored as "", becomes "-", whose length 1 fails the test. Text "abc"
        // becomes "-abc" and is shown with the dash.
        if( (pantun1.length() < 2) || (pantun1.equals("-null") ) )
            pantun1 = "Tiada";

        if( (pantun2.length() < 2) || (pantun2.equals("-null") ) )
            pantun2 = "Tiada";

        if( (pantun3.length() < 2) || (pantun3.equals("-null") ) )
            pantun3 = "Tiada";

        if( (pantun4.length() < 2) || (pantun4.equals("-null") ) )
            pantun4 = "Tiada";

        // The free text has no dash in front, so here the empty and "null" tests apply to the
        // stored value itself.
        if( (text.length() < 1) || (text.equals("null") ) )
            text = "";

        // draw_time is cut to its first five characters, so "HH:MM:SS" becomes "HH:MM"; a shorter
        // or missing time is shown as it is.
        sb.append("Abc : " + sp.getString("draw_date","") + " " + drawTime.substring(0, Math.min(5, drawTime.length())) +"\n");
        // Each pantun line is either "Tiada" or its text behind a dash. A blank line then
        // separates them from the free text.
        sb.append(pantun1+"\n");
        sb.append(pantun2+"\n");
        sb.append(pantun3+"\n");
        sb.append(pantun4+"\n\n");
        sb.append(text+"\n");
        String body = sb.toString();

        try
        {
            FragmentManager fm = getFragmentManager();
            // Shows the assembled body in the print/share dialog under the title "PANTUN ".
            PrintShareTextDialog.setup(getApplicationContext(), fm, "PANTUN ", body);
        }
        catch(NullPointerException npe)
        {
            npe.printStackTrace();
        }
    }


    public void onClickSubmitBet(View view)
    {
        try
        {
            // Totals again so the value of a field that still has focus is counted. The task reads
            // betAmounts on a background thread after this.
            extractAllEditTextValue();
            InsertBuyAsyncTask task = new InsertBuyAsyncTask();
            task.execute("");
        }
        catch(NullPointerException npex)
        {
            // If the buy page was never selected, the fields are null, the NullPointerException is
            // caught here, and no task starts.
            npex.printStackTrace();
        }
    }


    /**
     * A non-static inner class, so it reads the activity's betAmounts, progressBar and preferences
     * directly.
     */
    private class InsertBuyAsyncTask extends AsyncTask<String,String,String>
    {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }


        @Override
        protected String doInBackground(String... params)
        {
            // game_id and draw_id fall back to 0 when no draw is saved, for example right after
            // onClickBuyPage_DateDialog cleared it.
            SharedPreferences sp = getSharedPreferences("last_choosen_draw_pref",MODE_PRIVATE);
            int submitTotal = 0;

            // Built by string concatenation. With slot 3 at 10 and slot 12 at 5, the body becomes
            // {"upload_bet":[{ "a":3,"b":10},{
            // "a":12,"b":5}],"game_id":G,"draw_id":D,"total_bet":15}.
            String json_string = "{\"upload_bet\":[" ;
            for(int m = 1; m < 38; m++)
            {
                // Zero and negative amounts are left out, so total_bet always equals the sum of
                // the "b" values sent.
                if(betAmounts[m] > 0)
                {
                    json_string += "{";
                    json_string += " \"a\":"+m+","; // a :numberBet
                    json_string += "\"b\":"+betAmounts[m]+"},"; // b :betValue
                    submitTotal += betAmounts[m];
                }
            }
            // Removes the comma that follows the last bet object before the array is closed; with no
            // bet there is none, and the array stays empty.
            if(json_string.endsWith(","))
                json_string = json_string.substring(0,json_string.length()-1); // remove the last character (,)

            try
            {
                json_string += "],";
                json_string += "\"game_id\":" + sp.getInt("game_id",0) + ",";
                json_string += "\"draw_id\":" + sp.getInt("draw_id",0) + ",";
                json_string += "\"total_bet\":" + submitTotal + "}";
            }
            catch(NullPointerException e)
            {
                return "no_data_received";
            }

            // The server's reply text goes to onPostExecute, where it is matched against the known
            // status words.
            return MyHttpURLConnection.fetchWebData(MainActivity.activity, URL_INSERT_BUY, json_string);
        }


        @Override
        protected void onPostExecute(String json_ReturnBet)
        {
            // Fixed status words map to alert dialogs. Any other reply is taken as the JSON array
            // of accepted bets.
            switch(json_ReturnBet)
            {
                case "draw_closed":
                    ShowAlertDialog.showDialog(MainActivity.this,(String)activity.getText(R.string.error),activity.getText(R.string.sorry_draw_closed)+" !!!");
                    // Clearing the saved draw here makes the draw_id check below read 0, so entry
                    // is locked until a new draw is picked.
                    SharedPreferences.Editor editor = getSharedPreferences("last_choosen_draw_pref", MODE_PRIVATE).edit();
                    editor.clear().commit();
                    break;

                case "no_session":
                    ShowAlertDialog.showDialog(MainActivity.this,(String)activity.getText(R.string.error),activity.getText(R.string.your_session_has_ended)+" !!!");
                    break;

                case "no_data_received":
                    ShowAlertDialog.showDialog(MainActivity.this,(String)activity.getText(R.string.error),activity.getText(R.string.no_data_received_by_server)+" !!!");
                    break;

                case "insufficient_fund":
                    ShowAlertDialog.showDialog(MainActivity.this,(String)activity.getText(R.string.insufficient_fund),activity.getText(R.string.please_top_up_your_account)+" !!!");
                    break;

                default:
                    // The success path parses the reply, shows each accepted bet and then
                    // refreshes the balance.
                    FragmentManager fm = getFragmentManager();
                    List<Data_SuccessBet> dataList = MainActivity.JSONParser_ReturnBetArrayList.jsonParse(json_ReturnBet);
                    if(dataList == null)
                    {
                        // A reply that is no list of accepted bets places no bet that can be shown.
                        ShowAlertDialog.showDialog(MainActivity.this,(String)activity.getText(R.string.error),activity.getText(R.string.unknown_error)+" !!!");
                        break;
                    }
                    BuyPage_BetSuccessDialog.setup(getApplicationContext(), fm, dataList);
                    // The balance is refreshed only after an accepted bet. Error replies leave the
                    // toolbar unchanged.
                    updateAccountBalance();
            }

            // Runs after every outcome.
            progressBar.setVisibility(View.INVISIBLE);

            SharedPreferences sp = getSharedPreferences("last_choosen_draw_pref",MODE_PRIVATE);
            // Entry stays enabled while a draw is still saved, so the operator can bet again on
            // the same draw.
            if(sp.getInt("draw_id",0) == 0)
            {
                disableEditText();
            }
            // The fields are emptied after every outcome, including errors.
            clearEditText();

        }
    }



//---------------------------------------  vvvvvvvvvvvv   VOID  vvvvvvvvvvvvv  -------------------------------------------------------------------


    private void initVoidPage()
    {
        // Requests today's voidable transactions. The helper reports to
        // voidPage_HttpClientCallback.
        new VoidPage_RecyclerViewAdapter.HttpClient_ToVoidTransaction(todayDate,progressBar,this);
    }


    @Override
    public void voidPage_HttpClientCallback(Boolean gotData)
    {
        // A new adapter is built on each successful load. With no data the adapter is set to null,
        // which empties the list. The NullPointerException catch covers a list view not yet in the
        // layout.
        if(gotData)
        {
            try
            {
                RecyclerView recyclerView = (RecyclerView)findViewById(R.id.f03_void_list);
                // Stored in voidAdapter so a later void can animate its row.
                voidAdapter = new VoidPage_RecyclerViewAdapter(this);
                recyclerView.setAdapter(voidAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
            }
            catch(NullPointerException npe)
            {
                npe.printStackTrace();
            }
        }
        else
        {
            try
            {
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.f03_void_list);
                recyclerView.setAdapter(null);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            }
            catch(NullPointerException npe)
            {
                npe.printStackTrace();
            }
        }
    }

    @Override
    public void voidPage_OnVoidResultCallback(Boolean voidSuccess, int positionRemoved)
    {
        // notifyItemRemoved animates the row away. The range change then rebinds every row from
        // that position to the end, getItemCount() minus the position, so row positions stay
        // right.
        if(voidSuccess)
        {
            voidAdapter.notifyItemRemoved(positionRemoved);
            voidAdapter.notifyItemRangeChanged(positionRemoved, voidAdapter.getItemCount() - positionRemoved);
        }
    }


    public void onClickVoidOrderId(View view)
    {
        EditText editText = (EditText) findViewById(R.id.f03_edittext);
        // The typed order id is passed as it is. The confirmation dialog performs the void and
        // reports through voidPage_OnVoidResultCallback.
        String voidOrderId = editText.getText().toString();
        VoidPage_RecyclerViewAdapter.Void_ConfirmationDialog.setup(this, getFragmentManager(), voidOrderId,progressBar);
    }



//------------------------------------   ^^^^^^^^^^^^^    VOID     ^^^^^^^^^^^^  ---------------------------------------------------------------------



//------------------------------------   vvvvvvvvvvvvv    HISTORY     vvvvvvvvvvvvv  ---------------------------------------------------------------------




    private void initHistoryPage()
    {
        // Each visit resets the date to today and the listing type to bet date, then loads today's
        // bets with voided "no".
        historyPageDateBtn = (Button) findViewById(R.id.f04_btn_selectdate);
        historyPageDateBtn.setText(todayDate);
        historyPageDateBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Launch Date Picker Dialog
                new DatePickerDialog(MainActivity.this, new DatePickerDialog.OnDateSetListener()
                {
                    @Override
                    public void onDateSet(DatePicker datePicker, int yy, int mm, int dd)
                    {
                        // The picked date has the same unpadded form as todayDate.
                        String pickedDate = yy + "-" + (mm + 1) + "-" + dd; // month+1 because index starts from 0
                        historyPageDateBtn.setText(pickedDate);
                        // The listing type is read from the button text. After a failed selection
                        // the button shows the "must select one" text, neither branch matches, and
                        // no request is made.
                        if (historyPageListingByTypeBtn.getText().toString().contains("List By Bet Date")) {
                            // Bet-date listings send "no", void-date listings send "yes".
                            new HistoryPage_RecyclerViewAdapter.HttpClient_HistoryPage(pickedDate, progressBar, MainActivity.this, "no");
                        } else if (historyPageListingByTypeBtn.getText().toString().contains("List By Void Date")) {
                            new HistoryPage_RecyclerViewAdapter.HttpClient_HistoryPage(pickedDate, progressBar, MainActivity.this, "yes");
                        }
                    }
                }, mYear, mMonth, mDay).show();
            }
        });


        historyPageListingByTypeBtn = (Button) findViewById(R.id.f04_btn_listing_option);
        historyPageListingByTypeBtn.setText("List By Bet Date");
        historyPageListingByTypeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] listingOptions = getResources().getStringArray(R.array.f7_btn_listing_order);
                iconTypedArray = getResources().obtainTypedArray(R.array.f7_btn_listing_order_icon);
                FragmentManager fm = getFragmentManager();
                // The dialog returns the chosen option to historyPageCallBack_DialogSelection.
                HistoryPage_ListingByTypeDialog.setupDialogFragment(MainActivity.this, fm, listingOptions, iconTypedArray, R.string.please_select);
            }
        });
        new HistoryPage_RecyclerViewAdapter.HttpClient_HistoryPage(todayDate, progressBar, this, "no");
    }


    @Override
    public void historyPageCallBack_DialogSelection(String selection, int selectedImageId)
    {
        gameSelected = selection;

        // Resets the colour first, so the red of an earlier empty selection does not stay once a
        // valid option is picked.
        historyPageListingByTypeBtn.setTextColor(getResources().getColor(R.color.textColorHint));

        // A selection longer than one character counts as chosen. An empty one marks the button
        // red with a cross.
        if (selection.length() > 1)
        {
            historyPageListingByTypeBtn.setText(selection);
            historyPageListingByTypeBtn.setCompoundDrawablesWithIntrinsicBounds(selectedImageId, 0, R.drawable.ic_36px_tick_noborder, 0);
            // A new request is made only when the date button holds a year starting with "20".
            // Because initHistoryPage sets it to todayDate, this holds once the page is set up.
            if (selection.equals("List By Bet Date") && (historyPageDateBtn.getText().toString().contains("20"))) {
                new HistoryPage_RecyclerViewAdapter.HttpClient_HistoryPage(String.valueOf(historyPageDateBtn.getText()), progressBar, this, "no");
            } else if (selection.equals("List By Void Date") && (historyPageDateBtn.getText().toString().contains("20"))) {
                new HistoryPage_RecyclerViewAdapter.HttpClient_HistoryPage(String.valueOf(historyPageDateBtn.getText()), progressBar, this, "yes");
            }
        } else {
            historyPageListingByTypeBtn.setTextColor(Color.RED);
            historyPageListingByTypeBtn.setText(getText(R.string.must_select_one));
            historyPageListingByTypeBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_36px_select, 0, R.drawable.ic_36px_cross_noborder, 0);
        }
    }


    @Override
    public void historyPage_HttpClientCallback(Boolean gotData, String voided)
    {
        // The voided flag is passed to the adapter so it builds rows for the matching listing
        // type. With no data the adapter is set to null, which empties the list.
        if(gotData)  // got data
        {
            try
            {
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.f04_history_list);
                HistoryPage_RecyclerViewAdapter adapter_HistoryPage = new HistoryPage_RecyclerViewAdapter(this,voided);
                recyclerView.setAdapter(adapter_HistoryPage);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            }
            catch (NullPointerException npe)
            {
                npe.printStackTrace();
            }
        }
        else  // no data
        {
            try
            {
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.f04_history_list);
                recyclerView.setAdapter(null);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            }
            catch (NullPointerException npe)
            {
                npe.printStackTrace();
            }
        }
    }

    /**
     * Row clicks on the history page do nothing here.
     */
    @Override
    public void historyPage_OnClickCallback(int position)
    {

    }





//---------------------------------------  ^^^^^^^^^^^^^    HISTORY   ^^^^^^^^^^^^^  -----------------------------------------------------------






//-------------------------------------   vvvvvvvvvvvvvvvv   RESULT   vvvvvvvvvvvvvvvv  -----------------------------------------------------------


    private void initResultPage()
    {
        // A local, captured by the listener below, since the result page keeps no field for its
        // date button.
        Button dateBtn = (Button) findViewById(R.id.f05_btn_selectdate);
        dateBtn.setText(todayDate);
        dateBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // Launch Date Picker Dialog
                new DatePickerDialog(MainActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int yy, int mm, int dd)
                    {
                        String pickedDate = yy + "-" + (mm + 1) + "-" + dd; // month+1 because index starts from 0
                        dateBtn.setText(pickedDate);
                        // Each picked date starts a new request, whose reply goes to
                        // ResultPageHttpCallback.
                        new ResultPage_RecyclerViewAdapter.HttpConnection(pickedDate, progressBar,MainActivity.this);
                    }
                }, mYear, mMonth, mDay).show();
            }
        });
        // The page opens with today's results.
        new ResultPage_RecyclerViewAdapter.HttpConnection(todayDate, progressBar,this);
    }


    @Override
    public void ResultPageHttpCallback(Boolean gotData)
    {
        // A new adapter is built for each load. A failed load sets the adapter to null, which
        // clears results from an earlier date.
        if(gotData)
        {
            try
            {
                ResultPage_RecyclerViewAdapter adapter = new ResultPage_RecyclerViewAdapter(this);
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.f05_result_list);
                recyclerView.setAdapter(adapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            }
            catch (NullPointerException npe)
            {
                npe.printStackTrace();
            }
        }
        else
        {
            try
            {
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.f05_result_list);
                recyclerView.setAdapter(null);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            }
            catch (NullPointerException npe)
            {
                npe.printStackTrace();
            }
        }
    }


//-------------------------------------   ^^^^^^^^^^^^^^   RESULT   ^^^^^^^^^^^^^^  ----------------------------------------------------------



//-------------------------------------   vvvvvvvvvvvv    WINNING  vvvvvvvvvvvvvv  ----------------------------------------------------------



    private void initWinningPage()
    {
        // Two different helpers share the name HttpClient_ParseWinningRecord. The one in the print
        // dialog reports to WinningPageHttpParseData. The one in the list adapter reports to
        // winningPageAdapterHttpClientCallback.
        winningPagePrintBtn = (Button)findViewById(R.id.f06_btn_print_unpaid_ticket);
        winningPagePrintBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                new WinningPage_PrintShareDialog.HttpClient_ParseWinningRecord(MainActivity.this, MainActivity.this.progressBar);
            }
        });

        // Fills the winning list as the page opens.
        new WinningPage_RecyclerViewAdapter.HttpClient_ParseWinningRecord(this,progressBar);
    }


    @Override
    public void winningPageAdapterHttpClientCallback(Boolean gotData)
    {
        if(gotData) // results returned
        {
            try
            {
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.f06_winning_list);
                // Stored in winningPageAdapter so a successful payment can animate its row away.
                winningPageAdapter = new WinningPage_RecyclerViewAdapter(this);
                recyclerView.setAdapter(winningPageAdapter);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            }
            catch (NullPointerException npe)
            {
                npe.printStackTrace();
            }
        }
        else // no results
        {
            try
            {
                RecyclerView recyclerView = (RecyclerView) findViewById(R.id.f06_winning_list);
                recyclerView.setAdapter(null);
                recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            }
            catch (NullPointerException npe)
            {
                npe.printStackTrace();
            }
        }
    }

    @Override
    public void winningPageShowDialogCallback(Boolean success, int title, int body,int positionRemove)
    {
        // Both outcomes show an alert built from the given resource ids. Only success also removes
        // the row at positionRemove and rebinds every row after it.
        if(success)
        {
            // to animate the removal of 1 item from recyclerView
            winningPageAdapter.notifyItemRemoved(positionRemove);
            winningPageAdapter.notifyItemRangeChanged(positionRemove,winningPageAdapter.getItemCount() - positionRemove);

            ShowAlertDialog.showDialog(MainActivity.this, getText(title).toString(), getText(body).toString());
        }
        else
        {
            ShowAlertDialog.showDialog(MainActivity.this,getText(title).toString(),getText(body).toString());
        }
    }

    @Override
    public void WinningPageHttpParseData(Boolean gotData, List<WinningPage_PrintShareDialog.Data> list)
    {
        if(gotData)
        {
            // Opens the print/share dialog only when the winning records were parsed.
            WinningPage_PrintShareDialog.setup(getFragmentManager());
        }
    }


//-------------------------------------   ^^^^^^^^^^^^    WINNING    ^^^^^^^^^^^^^^  ----------------------------------------------------------



//-------------------------------------   vvvvvvvvvvvv    SETTING    vvvvvvvvvvvv  ----------------------------------------------------------



    private void initSettingPage()
    {
        // Every visit to the settings page sets new listeners, replacing those from earlier
        // visits.
        Button settingBtnPrinter = (Button)findViewById(R.id.f07_btn_select_printer);
        settingBtnPrinter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // getDefaultAdapter returns null on a device without Bluetooth, so the printer
                // button does nothing there.
                if (bluetoothAdapter != null)
                {
                    ShowAlertDialog.showSettingDialog_PrinterSetting(MainActivity.this, (String)  getText(R.string.default_bluetooth_printer),"");
                }
            }
        });


        Button settingBtnFont = (Button)findViewById(R.id.f07_btn_printer_font_setting);
        settingBtnFont.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ShowAlertDialog.showSettingDialog_FontSetting(MainActivity.this, (String)  getText(R.string.default_printer_font_size),"");
            }
        });

        // *****    DAILY CASH BALANCE DIALOG    ******
        Button settingBtnDailyCash = (Button)findViewById(R.id.f07_btn_cash_balance);
        settingBtnDailyCash.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                DatePickerDialog datePickerDialog = new DatePickerDialog(MainActivity.this, new DatePickerDialog.OnDateSetListener()
                {
                    // Belongs to this one listener. Because each click makes a new dialog and
                    // listener, only the first onDateSet of each dialog sends the request.
                    int count = 1;

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day)
                    {
                        SharedPreferences.Editor editor = getSharedPreferences("choose_cashbalance_dateset",MODE_PRIVATE).edit();

                        String yyyy = "" + year;
                        // Pads to two digits: month index 2 gives "03", and index 10 gives "011",
                        // whose last two characters are "11". The day is padded the same way, so
                        // dateSet is yyyy-MM-dd.
                        String mm = "0" + (month+1);
                        mm = mm.substring(mm.length()-2, mm.length());
                        String dd = "0" + day;
                        dd = dd.substring(dd.length()-2, dd.length());

                        String dateSet = yyyy+"-"+mm+"-"+dd;
                        // Saves the chosen date under "choose_cashbalance_dateset" before the
                        // request, so it stays available after the dialog closes.
                        editor.putString("dateset", dateSet);
                        editor.apply();

                        // A form-encoded body. targetAjax selects the server action and
                        // selected_date carries the padded date.
                        String preparedData = "targetAjax=parse_cashbalance_detail&selected_date="+dateSet;

                        if(count == 1)
                        {
                            count++;
                            // The helper reports its progress through
                            // HttpFragment07ParseCashBalanceCallbackForProgressBar.
                            new SettingPage_ParseDailyCashBalanceDetail.HttpURLConnection_SettingPage_ParseDailyCashBalance(MainActivity.this, preparedData);
                        }
                    }
                },mYear,mMonth,mDay);
                datePickerDialog.show();
            }
        });


        Button settingBtnCashSummary = (Button)findViewById(R.id.f07_btn_cash_balance_summary);
        settingBtnCashSummary.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                DatePickerDialog datePickerDialog = new DatePickerDialog(MainActivity.this, new DatePickerDialog.OnDateSetListener()
                {
                    int count = 1;

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day)
                    {
                        SharedPreferences.Editor editor = getSharedPreferences("choose_cashbalance_dateset",MODE_PRIVATE).edit();

                        String yyyy = "" + year;
                        String mm = "0" + (month+1);
                        mm = mm.substring(mm.length()-2, mm.length());
                        String dd = "0" + day;
                        dd = dd.substring(dd.length()-2, dd.length());

                        String dateSet = yyyy+"-"+mm+"-"+dd;
                        editor.putString("dateset", dateSet);
                        editor.apply();

                        // Same flow as the daily cash button, but asks for the summary action and
                        // uses the summary helper.
                        String preparedData = "targetAjax=parse_cashbalance_summary&selected_date="+dateSet;

                        if(count == 1)
                        {
                            count++;
                            new SettingPage_ParseTodayTransactionSummary2.HttpURLConnection_SettingPage_ParseTodayTransaction(MainActivity.this,preparedData);
                        }
                    }
                },mYear,mMonth,mDay);
                datePickerDialog.show();
            }
        });


        Button settingBtnPassword = (Button)findViewById(R.id.f07_btn_password);
        settingBtnPassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ShowAlertDialog.showSettingDialog_ChangePassword(MainActivity.this, (String)  getText(R.string.change_password),"");
            }
        });






        Button settingBtnDetailReport = (Button)findViewById(R.id.f07_btn_report_details);
        settingBtnDetailReport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DatePickerDialog datePickerDialog = new DatePickerDialog(MainActivity.this, new DatePickerDialog.OnDateSetListener()
                {
                    int count = 1;

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day)
                    {
                        SharedPreferences.Editor editor = getSharedPreferences("choose_report_detail_or_summary",MODE_PRIVATE).edit();
                        // Option 1 marks a detail report. The detail and summary buttons send the
                        // same parse_draw_no request, so this saved option is what tells them
                        // apart.
                        editor.putInt("option", 1);
                        editor.apply();


                        String yyyy = "" + year;
                        String mm = "0" + (month+1);
                        mm = mm.substring(mm.length()-2, mm.length());
                        String dd = "0" + day;
                        dd = dd.substring(dd.length()-2, dd.length());

                        String dateSet = yyyy+"-"+mm+"-"+dd;

                        String preparedData = "targetAjax=parse_draw_no&selected_date="+dateSet;

                        if(count == 1)
                        {
                            count++;
                            // Fetches that day's draw numbers. The list comes back in
                            // HttpFragment07ParseDrawNoOfTheDayCallback.
                            new HttpConnectionFragment07ParseDrawNoOfAnyDay(MainActivity.this, preparedData, MainActivity.this.progressBar);
                        }
                    }
                },mYear,mMonth,mDay);
                datePickerDialog.show();
            }
        });



        Button settingBtnSummaryReport = (Button)findViewById(R.id.f07_btn_report_summary);
        settingBtnSummaryReport.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DatePickerDialog datePickerDialog = new DatePickerDialog(MainActivity.this, new DatePickerDialog.OnDateSetListener()
                {
                    int count = 1;

                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day)
                    {
                        SharedPreferences.Editor editor = getSharedPreferences("choose_report_detail_or_summary",MODE_PRIVATE).edit();
                        // Option 2 marks a summary report for the same draw-number request.
                        editor.putInt("option", 2);
                        editor.apply();

                        String yyyy = "" + year;
                        String mm = "0" + (month+1);
                        mm = mm.substring(mm.length()-2, mm.length());
                        String dd = "0" + day;
                        dd = dd.substring(dd.length()-2, dd.length());

                        String dateSet = yyyy+"-"+mm+"-"+dd;

                        String preparedData = "targetAjax=parse_draw_no&selected_date="+dateSet;

                        if(count == 1)
                        {
                            count++;
                            new HttpConnectionFragment07ParseDrawNoOfAnyDay(MainActivity.this, preparedData, MainActivity.this.progressBar);
                        }
                    }
                },mYear,mMonth,mDay);
                datePickerDialog.show();
            }
        });


        Button btn_share_pantun_app = (Button)findViewById(R.id.f07_btn_share_pantun_app);
        btn_share_pantun_app.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String shareBody = "Pantun App Free \nhttps://play.google.com/store/apps/details?id=com.example.pantun ";
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // First tries a share aimed at one fixed app package.
                sharingIntent.setPackage("com.whatsapp");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                try
                {
                    startActivity(sharingIntent);
                }
                catch(ActivityNotFoundException e)
                {
                    // If that app is not installed, startActivity throws
                    // ActivityNotFoundException. Clearing the package lets the system chooser list
                    // every app that accepts plain text.
                    sharingIntent.setPackage(null);
                    startActivity(Intent.createChooser(sharingIntent,getResources().getString(R.string.share_with)));
                }
            }
        });

    }


//-------------------------------------   ^^^^^^^^^^^^    SETTING    ^^^^^^^^^^^^^^  ----------------------------------------------------------






//----------------------------------------   vvvvvvvvvvvvv    DETAIL REPORT   vvvvvvvvvvvvv  -------------------------------------------------

    @Override
    public void HttpFragment07CallbackForProgressBar(Boolean showPB)
    {
        // Shows or hides the shared bar for the detail and summary report requests. The two
        // cash-balance callbacks below work the same way.
        if(showPB)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }



//----------------------------------------   vvvvvvvvvvv   CASH BALANCE DETAIL    vvvvvvvvvvv  -----------------------------------------------

    @Override
    public void HttpFragment07ParseCashBalanceCallbackForProgressBar(Boolean showPB)
    {
        if(showPB)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }


//----------------------------------------   ^^^^^^^^^^^   CASH BALANCE DETAIL    ^^^^^^^^^^^  -----------------------------------------------


//----------------------------------------   vvvvvvvvvvv   CASH BALANCE SUMMARY   vvvvvvvvvvv  -----------------------------------------------

    @Override
    public void HttpFragment07ParseCashBalanceSummaryCallbackForProgressBar(Boolean showPB)
    {
        if(showPB)
        {
            progressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            progressBar.setVisibility(View.INVISIBLE);
        }
    }


//----------------------------------------   ^^^^^^^^^^^   CASH BALANCE SUMMARY   ^^^^^^^^^^^  -----------------------------------------------




    @Override
    public void HttpFragment07ParseDrawNoOfTheDayCallback(Boolean gotData,List<Data_DrawNos> list)
    {
        // A successful draw-number fetch opens the pick-draw dialog with that day's draws.
        if(gotData)
        {
            SettingPage_ReportDialog.PickDrawNo pickDrawNoDialog = new SettingPage_ReportDialog.PickDrawNo();
            pickDrawNoDialog.setupDialogFragment(getFragmentManager(), list, getString(R.string.please_select));
        }
    }

    @Override
    public void HttpFragment07ParseSelectedDrawNoDetailsCallback(Boolean gotData,List<HttpConnectionFragment07ParseSelectDrawNoDetails.Data> list)
    {
        // Shows the chosen draw's report lines in a dialog when the fetch succeeded.
        if(gotData)
        {
            SettingPage_ReportDialog.ViewIndividualDrawReportDetails.setup(getFragmentManager(), list);
        }
    }


//----------------------------------------   ^^^^^^^^^^^^^    DETAIL REPORT   ^^^^^^^^^^^^^^  -------------------------------------------------




//----------------------------------------------   vvvvvvvv     ON ACTIVITY RESULT      vvvvvvvv  ------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        IntentResult scanningResult = null;
        switch (requestCode)
        {
            // On RESULT_OK the picker's extras must hold the address and name. The name and
            // address are joined with no separator in the confirmation text.
            case SET_DEFAULT_PRINTER:
                if(resultCode == RESULT_OK)
                {
                    // Get the device MAC address
                    final String device_address = intent.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    final String device_name = intent.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_NAME);

                    ShowAlertDialog.showSettingDialog_ConfirmPrinter(MainActivity.this, (activity.getText(R.string.save_this_printer_as_default))+" ?", device_name + device_address);
                }
                break;


            case SCAN_RESULT:
                // Parses the scanner's reply for this request code.
                scanningResult = IntentIntegrator.parseActivityResult(requestCode,resultCode, intent);
                if (scanningResult != null)
                {
                    String scanContent = scanningResult.getContents();
                    // The scanned text is taken as a ticket reference and sent to the
                    // payment-status helper, which shows the result.
                    new WinningPaymentStatusDialog.HttpURLConnection_ParseWinningPaymentStatus(this, scanContent,progressBar);
                }
                else
                {
                    ShowAlertDialog.showDialog(this,""+(activity.getText(R.string.error)),(activity.getText(R.string.no_scan_data_received)+" "));
                }
                break;

            default:
                break;
        }
    }



//----------------------------------------------   ^^^^^^^^     ON ACTIVITY RESULT      ^^^^^^^^  ------------------------------------------------



    private static class JSONParser_ReturnBetArrayList
    {

        private static List<Data_SuccessBet> returnBetArrayList = new ArrayList<>();

        public static List<Data_SuccessBet> jsonParse(String json_ReturnBet)  // not from assets, but http connection
        {
            try
            {
                // The reply must be a JSON array. "[]" gives an empty list, and the success dialog
                // then opens with no rows.
                JSONArray jArray = new JSONArray(json_ReturnBet);
                // The list is cleared only after the text has parsed as an array. Malformed input
                // gives null, not the list of the previous parse.
                returnBetArrayList.clear();
                for(int i = 0;  i < jArray.length(); i++)
                {
                    JSONObject jObject = jArray.getJSONObject(i);
                    Data_SuccessBet data = new Data_SuccessBet();

                    // Single-letter keys map to fields: "a" game name, "e" the number bet, "f" the
                    // amount, and so on. A missing key throws JSONException and returns null, but
                    // rows added before it stay in the shared list.
                    data.setGame_name3(jObject.getString("a"));
                    data.setDraw_no3(jObject.getString("b"));
                    data.setTransaction_id(jObject.getString("c"));
                    data.setNumberBet3(jObject.getInt("e"));
                    // "f" is read as a string and converted, so a server value of "2.5" or 2.5
                    // both give 2.5f.
                    data.setBetValue3(Float.valueOf(jObject.getString("f")));
                    data.setDate_bet3(jObject.getString("h"));
                    data.setDraw_date3(jObject.getString("k"));
                    data.setMember_id3(jObject.getInt("m"));
                    data.setItem_no3(jObject.getInt("n"));
                    data.setDraw_time3(jObject.getString("p"));
                    data.setGame_type3(jObject.getString("q"));

                    returnBetArrayList.add(data);
                }
            }
            catch(JSONException e)
            {
                e.printStackTrace();
                return null;
            }
            return returnBetArrayList;
        }
    }





}
