/*
 * Runs the four-digit jackpot betting page. A tap on the date button creates HttpFetchJackpotDate,
 * which fetches the open draws in the background and shows DrawDateDialog. Choosing a draw stores
 * the game id and draw date in static fields and enables the four digit fields and the bet amount
 * field; Cancel clears them and disables those fields. On submit, the digits are read into
 * betValues and each one is checked against 1..37. BuyJackpotAsyncTask then posts a JSON body and
 * sends the reply either to an alert or to the success dialog. The static view and selection
 * fields are shared by the outer class and the static nested dialog, so initJackpotPage must run
 * before anything else uses them.
 */
package com.allator.huahui1;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allator.huahui1.data.Data_SuccessBet;
import com.allator.huahui1.dialog.BuyPage_BetSuccessDialog;
import com.allator.huahui1.dialog.ShowAlertDialog;
import com.allator.huahui1.http.MyHttpURLConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the focus listener for the four digit fields, so leaving any of them reparses all four
 * into betValues.
 */
public class BuyJackpot implements View.OnFocusChangeListener {

    /**
     * Receives the JSON bet body that BuyJackpotAsyncTask.doInBackground builds.
     */
    private static final String URL_INSERT_JACKPOT_BUY = "https://www.lotto-host.example/android/android_insert_jackpot_buy.php";


    private Activity activity;
    private ProgressBar pb;
    private ImageView btnJackpotInfo;
    private TextView tv1;
    private Button btnSubmitJackpotBet;
    /**
     * Static, sent as total_bet. extractAllEditTextValue sets it to 0, and the submit handler sets
     * it again from the amount field only after all four digits pass.
     */
    private static int total = 0;
    /**
     * Only indexes 1 to 4 are used, matching the fields jn1 to jn4; index 0 stays 0.
     */
    private int[] betValues = new int[5];

    /**
     * The button and selection fields are static so the static nested DrawDateDialog can relabel
     * the button and record the chosen draw.
     */
    private static Button btnSelectDate;
    private static String draw_date_selected;
    private static int game_id_selected;
    /**
     * et[0] is never assigned; et[1] to et[4] hold the views jn1 to jn4.
     */
    private static EditText et_bet, et[] = new EditText[5];


    /**
     * Only stores references. initJackpotPage has to run next, because every other method reads
     * the views it looks up.
     */
    public BuyJackpot(Activity activity, ProgressBar pb) {
        this.activity = activity;
        this.pb = pb;
    }


    public void initJackpotPage() {

        et_bet = (EditText) activity.findViewById(R.id.f2j_jackpot_place_bet);

        // loop through all Jackpot digit EditText field 1,2,3,4
        for (int i = 1; i < 5; i++) {
            // Builds the view id names jn1 to jn4 and resolves them at runtime rather than through
            // R constants.
            final String idName = "jn" + i;
            int resID = activity.getResources().getIdentifier(idName, "id", "com.allator.huahui1");
            et[i] = (EditText) activity.findViewById(resID);
            // attach onFocusChangeListener to EditText field
            et[i].setOnFocusChangeListener(this);
        }
        btnSelectDate = (Button) activity.findViewById(R.id.f2j_btn_selectdate);
        btnSelectDate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                pb.setVisibility(View.VISIBLE);
                // Creating the object starts the fetch from its constructor; the reference is not
                // kept.
                new HttpFetchJackpotDate(activity, pb);


            }
        });
        btnJackpotInfo = (ImageView) activity.findViewById(R.id.f2j_btn_jackpot_info);
        btnJackpotInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // SUBMIT JACKPOT BET
        btnSubmitJackpotBet = (Button) activity.findViewById(R.id.f2j_submit_jackpot_bet);
        btnSubmitJackpotBet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // checkAmount turns true only once the loop has reached the fourth digit, so a
                // NumberFormatException is reported as a missing amount only after all digits are
                // valid.
                Boolean checkAmount = false;
                Boolean hasError = false;
                try {
                    // Reads the fields again here, because a digit typed into the focused field
                    // has not yet gone through onFocusChange.
                    extractAllEditTextValue();

                    for (int z = 1; z < 5; z++) {
                        // Empty or unparseable fields read as 0, so every digit must be filled.
                        // For example, with 5, 12, 40, 7 the check stops at z=3: the alert is
                        // shown, focus moves to jn3 and no task starts.
                        if (betValues[z] <= 0 || betValues[z] > 37) {

                            ShowAlertDialog.showDialog(activity, "Error", "Only number from 0 - 37 allowed" );
                            hasError=true;
                            et[z].requestFocus();
                            pb.setVisibility(View.INVISIBLE);
                            break;
                        }
                    // On the last pass the amount is parsed; an empty or non-numeric amount throws
                    // NumberFormatException, which the catch below turns into the amount alert.
                    if(z==4){checkAmount=true;
                    total=Integer.parseInt(et_bet.getText().toString());}}
                    // Reached only when the loop completed without a break and the amount parsed;
                    // the task reads betValues, total and the static draw selection.
                    if(!hasError){
                        BuyJackpotAsyncTask task = new BuyJackpotAsyncTask();
                        task.execute("");
                    }
                } catch (NullPointerException e) {

                } catch (NumberFormatException e) {
                    if (checkAmount) {
                        ShowAlertDialog.showDialog(activity, "Error","Please enter amount bet");
                        et_bet.requestFocus();
                    }
                }

            }
        });
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Updates betValues whenever a digit field loses focus; it also sets total back to 0 as a
        // side effect.
        if (!hasFocus) {
            extractAllEditTextValue();
        }
    }


    /**
     * Greys out, clears and disables the digit and amount fields; it runs after a bet is accepted,
     * so the next bet starts from empty fields.
     */
    private void disableEditText() {
        int color = ContextCompat.getColor(activity, R.color.lightgrey);

        // disable EditText field jn1,jn2,etc.
        for (int k = 1; k < 5; k++) {
            et[k].setBackgroundColor(color);
            et[k].setText("");
            et[k].setEnabled(false);
        }
        // disable bet amount field
        et_bet.setBackgroundColor(color);
        et_bet.setText("");
        et_bet.setEnabled(false);
    }

    private void extractAllEditTextValue() {
        // total is reset here and only set again by the submit handler, after validation.
        total = 0;
        for (int j = 1; j < 5; j++) {
            betValues[j] = 0;
            // attempt to extract value for each Jackpot EditText field i.e jn1,jn2,jn3,etc

            try {
                // Empty text skips the parse and non-numeric text is caught, so both leave the
                // slot at 0, which the 1..37 check rejects.
                if (et[j].getText().toString().length() > 0) {
                    betValues[j] = Integer.parseInt(et[j].getText().toString());

                }
            } catch (NumberFormatException e1) {
            }
        }


    }

    /**
     * Fetches the open draw dates and opens the picker. All of the work starts in the constructor.
     */
    private static class HttpFetchJackpotDate {

        private static final String URL_WEB = "https://www.lotto-host.example/android/android_jackpot4_parse_draw_no.php";
        private Activity activity;
        private ProgressBar pb;

        public HttpFetchJackpotDate(Activity activity, ProgressBar pb) {
            // On this thread, disk reads, disk writes and network access are logged, not blocked.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build();
            StrictMode.setThreadPolicy(policy);


            // A leaked SQLite object or closeable object is logged and then ends the process,
            // because of penaltyDeath.
            StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build();
            StrictMode.setVmPolicy(vmPolicy);
            this.activity = activity;
            this.pb = pb;
            // MyAsyncTask is an inner class, so its callbacks use this instance's activity,
            // progress bar and fetchWebData.
            MyAsyncTask task = new MyAsyncTask();
            task.execute("");


        }

        public String fetchWebData() {
            // Sends a single flag parameter; the server answers with a JSON array of draws or with
            // one of the status words checked in onPostExecute.
            String preparedData = "parse_jackpot_draw_date=yes";
            return MyHttpURLConnection.fetchWebData(activity, URL_WEB, preparedData);
        }

        /**
         * Hides the progress bar in both cases; only a successful parse opens the dialog.
         */
        private void httpGotData(Boolean gotData) {
            if (gotData) {
                //prepare data and send to dialog .DialogFragment

                pb.setVisibility(View.INVISIBLE);
                // The dialog takes ownership of this TypedArray and recycles it when OK or Cancel
                // is pressed.
                TypedArray mImageView = activity.getResources().obtainTypedArray(R.array.f2_betdate_noicon);
                FragmentManager fm = activity.getFragmentManager();
                // Passes the application context, which the dialog uses for colours and for
                // inflating rows.
                DrawDateDialog.setup(activity.getApplicationContext(), fm, mImageView, R.string.please_select);
            } else {
                pb.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Single-choice list of draw dates with icons. Its OK and Cancel buttons write the result
         * back to the page's static button and fields.
         */
        public static class DrawDateDialog extends DialogFragment {
            private Context context;
            private int mDialogTitle;
            private TypedArray mImageView;
            private static final String VIEW_POSITION = "vp";
            private ListView listView;
            private String[] textView;
            private int[] imageView;
            private int selectedImageId;
            private String selectedText;
            /**
             * Holds the same list object that JSONParser_DrawArrayList refills in place, so it
             * shows the latest fetch without being reassigned.
             */
            private static List<Data_JackpotDrawDate> drawArray = JSONParser_DrawArrayList.drawArrayList;
            /**
             * Computed once when the class loads, then recomputed by buildDataArray each time a
             * view is built.
             */
            private static int drawArraySize = drawArray.size();

            /**
             * Setting non-cancelable keeps back presses and outside taps from dismissing it, so
             * only OK or Cancel close it.
             */
            public static void setup(Context context, FragmentManager fm, TypedArray mImageView, int mDialogTitle) {
                DrawDateDialog drawDateDialog = new DrawDateDialog();
                drawDateDialog.setupVariable(context, mImageView, mDialogTitle);
                drawDateDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                drawDateDialog.show(fm, "dialogTag");
                drawDateDialog.setCancelable(false);
            }

            private void setupVariable(Context context, TypedArray mImageView, int mDialogTitle) {

                this.context = context;
                this.mDialogTitle = mDialogTitle;
                this.mImageView = mImageView;
            }

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                if (context == null) {   // recreated by the system, without what setup() hands over
                    return ShowAlertDialog.closeRecreated(this);
                }
                // Must run before the adapter is created, because it fills the textView and
                // imageView arrays the adapter receives.
                buildDataArray(drawArray, mImageView);
                View layout = inflater.inflate(R.layout.listview_scd, container);
                TextView dialogTitle = (TextView) layout.findViewById(R.id.dialog_title_scd);
                dialogTitle.setText(mDialogTitle);

                // ADAPTER
                listView = (ListView) layout.findViewById(R.id.listView_scd);
                MyListViewAdapter myListViewAdapter = new MyListViewAdapter(context, R.layout.row_singlechoicedialog, textView, imageView);
                listView.setAdapter(myListViewAdapter);

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // Remembers the last tapped position for as long as this listener exists; -1
                    // means nothing has been tapped yet.
                    Bundle bundle = new Bundle();

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                        // Clears every flag first, so at most one draw is selected after each tap.
                        for (int i = 0; i < drawArraySize; i++) {
                            drawArray.get(i).setIs_selected(false);
                        }//set all checkedlistview item false
                        // Resets the radio icon of the previous row; a row that has scrolled off
                        // screen has no child view and is redrawn as off by the adapter. For
                        // example, with first visible position 3 and previous position 5, child 2
                        // is reset.
                        if (bundle.getInt(VIEW_POSITION, -1) != -1) {
                            int index = bundle.getInt(VIEW_POSITION, 0);
                            // child views only cover the visible rows
                            View v = parent.getChildAt(index - parent.getFirstVisiblePosition());
                            if (v != null) {
                                ImageView imageBtn = (ImageView) v.findViewById(R.id.lv_imageBtn_scd);
                                imageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_off1);
                            }
                        }


                        // Records the choice in the static selection fields right away, before OK
                        // is pressed.
                        setButtonChecked(view, position);
                        selectedImageId = imageView[position];
                        bundle.putInt(VIEW_POSITION, position);


                    }

                });

                // OK / CANCEL buttons
                Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel_scd);
                btn_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Cancel resets the selection, so game_id_selected is -1 until another
                        // draw is chosen.
                        draw_date_selected = "";
                        game_id_selected = -1;
                        setDateSelectionText("",getSelectedImageId(),null);
                        mImageView.recycle();
                        selectedText = "";
                        // Clearing the shared list empties it for later openings until the next
                        // fetch fills it again.
                        drawArray.clear();

                        DrawDateDialog.this.getDialog().dismiss();
                    }
                });
                Button btn_ok = (Button) layout.findViewById(R.id.btn_ok_scd);
                btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // toastBooleanStatus reads the list, so it has to run before
                        // drawArray.clear() below.
                        setDateSelectionText(toastBooleanStatus(),getSelectedImageId(),selectedDrawDetail());
                        mImageView.recycle();
                        selectedText = toastBooleanStatus();
                        drawArray.clear();
                        DrawDateDialog.this.getDialog().dismiss();

                    }
                });


                return layout;
            }

            /**
             * Builds row text and icons in step with the draw list and clears every selected flag.
             */
            private void buildDataArray(List<Data_JackpotDrawDate> arrayList1, TypedArray mImageView) {
                // the list is refilled on every fetch, so take its current size
                drawArraySize = drawArray.size();
                textView = new String[drawArraySize];
                imageView = new int[drawArraySize];


                for (int j = 0; j < drawArraySize; j++) {
                    // Takes the icon at the same index; a draw beyond the TypedArray's length gets
                    // 0.
                    imageView[j] = mImageView.getResourceId(j, 0);
                    textView[j] = arrayList1.get(j).getJackpotDrawDate();
                    drawArray.get(j).setIs_selected(false);//set all checkedlistview item false
                }
            }

            /**
             * Turns on the tapped row's radio icon, marks it selected and copies its date and game
             * id into the outer static fields.
             */
            private void setButtonChecked(View v, int position) {

                ImageView imageBtn = (ImageView) v.findViewById(R.id.lv_imageBtn_scd);
                imageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_on);
                drawArray.get(position).setIs_selected(true);
                draw_date_selected = drawArray.get(position).getJackpotDrawDate();
                game_id_selected = drawArray.get(position).getJackpotGameId();



            }


            /**
             * Concatenates the text of the selected entries, which is at most one after a tap, or
             * returns "" if none was tapped. "" makes OK behave like Cancel for the fields.
             */
            private String toastBooleanStatus() {

                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < drawArraySize; i++) {
                    if (drawArray.get(i).getIs_selected()) {
                        stringBuilder.append("" + textView[i]);
                    }
                }
                return String.valueOf(stringBuilder);
            }
            /**
             * Returns a new object that carries only the selected date, or no date if nothing was
             * selected.
             */
            private Data_JackpotDrawDate selectedDrawDetail(){
                Data_JackpotDrawDate data = new Data_JackpotDrawDate();
                for (int i = 0; i < drawArraySize; i++) {
                    if (drawArray.get(i).getIs_selected()) {
                        data.setJackpotDrawDate (drawArray.get(i).getJackpotDrawDate());
                    }
                }
                return data;
            }


            /**
             * Row adapter that shows an icon, the date text and a radio icon for each draw, using
             * the shared list's flags.
             */
            private static class MyListViewAdapter extends ArrayAdapter<String> {
                Context context;
                int[] image;
                String[] text;
                int textLength;

                MyListViewAdapter(Context context, int resource, String[] textArray, int[] imageArray) {
                    super(context, resource, textArray);
                    this.context = context;
                    this.image = imageArray;
                    this.text = textArray;
                    this.textLength = textArray.length;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    return myCustomListView(position, convertView, parent);

                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    return myCustomListView(position, convertView, parent);

                }

                View myCustomListView(int position, View convertView, ViewGroup parent) {
                    View row = convertView;
                    final MyViewHolder holder;

                    // Inflates a row only when there is no recycled view, and keeps its child
                    // views in a holder stored as the tag.
                    if (row == null) {
                        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        row = inflater.inflate(R.layout.row_singlechoicedialog, parent, false);

                        holder = new MyViewHolder(row);
                        row.setTag(holder);
                    } else {
                        holder = (MyViewHolder) row.getTag();
                    }

                    holder.image.setImageResource(image[position]);
                    holder.text.setText(text[position]);
                    // A null flag, on an entry not yet reset by buildDataArray, is drawn as off,
                    // the same as false.
                    if (drawArray.get(position).getIs_selected() == null) {
                        holder.imageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_off1);

                    } else if (!drawArray.get(position).getIs_selected()) {
                        holder.imageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_off1);

                    } else if (drawArray.get(position).getIs_selected()) {
                        holder.imageBtn.setBackgroundResource(R.drawable.ic_24px_radiobutton_on);

                    }
                    return row;
                }

                class MyViewHolder {
                    ImageView image;
                    TextView text;
                    ImageView imageBtn;

                    MyViewHolder(View v) {
                        image = (ImageView) v.findViewById(R.id.lv_imageView_scd);
                        text = (TextView) v.findViewById(R.id.lv_textView_scd);
                        imageBtn = (ImageView) v.findViewById(R.id.lv_imageBtn_scd);
                    }

                }

            }

            private int getSelectedImageId() {
                return selectedImageId;
            }
            /**
             * Non-empty text means a draw was chosen: the button shows the date and icon and the
             * fields are enabled. Otherwise the fields are cleared and disabled, and the button
             * asks for a selection.
             */
            private void setDateSelectionText(String selectedText,int selectedImage ,Data_JackpotDrawDate selectedDrawDetails){
                if (selectedText.length() > 0) {
                    btnSelectDate.setText(selectedText);
                    btnSelectDate.setCompoundDrawablesWithIntrinsicBounds(selectedImage, 0, R.drawable.ic_36px_tick_noborder, 0);
                    enableEditText();

                } else {
                    disableEditText();
                    btnSelectDate.setText(getText(R.string.must_select_one));
                    btnSelectDate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_36px_calendar, 0, R.drawable.ic_36px_cross_noborder, 0);

                }
            }
            /**
             * Same steps as the outer disableEditText, using the dialog's stored context for the
             * colour.
             */
            private void disableEditText() {
                int color = ContextCompat.getColor(context, R.color.lightgrey);

                // disable EditText field jn1,jn2,etc.
                for (int k = 1; k < 5; k++) {
                    et[k].setBackgroundColor(color);
                    et[k].setText("");
                    et[k].setEnabled(false);
                }
                // disable bet amount field
                et_bet.setBackgroundColor(color);
                et_bet.setText("");
                et_bet.setEnabled(false);
            }
            /**
             * Enables the digit and amount fields without clearing them and tints them light
             * yellow.
             */
            private void enableEditText() {
                int color = ContextCompat.getColor(context, R.color.lightyellow);

                // enable EditText field jn1,jn2,etc
                for (int l = 1; l < 5; l++) {
                    et[l].setEnabled(true);
                    et[l].setBackgroundColor(color);
                }
                // enable bet amount field
                et_bet.setEnabled(true);
                et_bet.setBackgroundColor(color);


            }




        }


        class MyAsyncTask extends AsyncTask<String, String, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                return fetchWebData();
            }

            @Override
            protected void onPostExecute(String jsonData) {


                // The first three replies show a message and hide the progress bar; any other
                // reply without "{" matches no branch.
                if (jsonData.equals("no_data")) {
                    ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message)
                            , (String) activity.getText(R.string.no_date_available_at_the_moment));
                    httpGotData(false);

                } else if (jsonData.equals("no_session")) {
                    ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message)
                            , (String) activity.getText(R.string.your_session_expired));
                    httpGotData(false);
                } else if (jsonData.length() == 0) {
                    ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message)
                            , (String) activity.getText(R.string.no_date_available_at_the_moment));
                    httpGotData(false);
                } else if (jsonData.contains("{")) {

                    //parse data
                    JSONParser_DrawArrayList.jsonParse(jsonData);
                    // data parsed, do something next
                    httpGotData(true);
                }
            }

        }

        /**
         * Keeps one static list that each parse refills, so DrawDateDialog.drawArray always points
         * at the current draws.
         */
        static class JSONParser_DrawArrayList {
            private static List<Data_JackpotDrawDate> drawArrayList = new ArrayList<>();

            public static List<Data_JackpotDrawDate> jsonParse(String jsonArray) {

                try {
                    JSONArray jArray = new JSONArray(jsonArray);
                    // The list is cleared only after the text parses as an array. A JSONException
                    // stops filling partway and returns null.
                    drawArrayList.clear();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        Data_JackpotDrawDate draw = new Data_JackpotDrawDate();

                        // Keys "a" and "b" hold the draw date and the game id.
                        draw.setJackpotDrawDate(jObject.getString("a"));
                        draw.setJackpotGameId(jObject.getInt("b"));


                        drawArrayList.add(draw);
                    }
                    return drawArrayList;

                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

    }

    /**
     * One draw entry. is_selected is a Boolean that stays null until buildDataArray sets it.
     */
    private static class Data_JackpotDrawDate {
        private String jackpot_draw_date;
        private int jackpot_game_id;
        Boolean is_selected;

        private String getJackpotDrawDate() {
            return jackpot_draw_date;
        }

        private void setJackpotDrawDate(String jackpot_draw_date) {
            this.jackpot_draw_date = jackpot_draw_date;
        }

        private int getJackpotGameId() {
            return jackpot_game_id;
        }

        private void setJackpotGameId(int jackpot_game_id) {
            this.jackpot_game_id = jackpot_game_id;
        }

        public Boolean getIs_selected() {
            return is_selected;
        }

        public void setIs_selected(Boolean is_selected) {
            this.is_selected = is_selected;
        }
    }

    private static class JSONParser_ReturnBetArrayList {
        private static List<Data_SuccessBet> returnBetArrayList = new ArrayList<>();

        /**
         * Turns the server's bet reply into Data_SuccessBet entries, filling each setter from its
         * single-letter key.
         */
        public static List<Data_SuccessBet> jsonParse(String json_ReturnBet) {

            try {
                JSONArray jArray = new JSONArray(json_ReturnBet);
                // Cleared only after the array parses, so a failure in the JSONArray constructor
                // leaves the previous entries in place.
                returnBetArrayList.clear();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    Data_SuccessBet data = new Data_SuccessBet();

                    data.setGame_name3(jObject.getString("a"));
                    data.setDraw_no3(jObject.getString("b"));
                    data.setTransaction_id(jObject.getString("c"));
                    data.setNumberBet3(jObject.getInt("e"));
                    // "f" is read as a string and converted to a Float.
                    data.setBetValue3(Float.valueOf(jObject.getString("f")));
                    data.setDate_bet3(jObject.getString("h"));
                    data.setDraw_date3(jObject.getString("k"));
                    data.setMember_id3(jObject.getInt("m"));
                    data.setItem_no3(jObject.getInt("n"));
                    data.setDraw_time3(jObject.getString("p"));
                    data.setGame_type3(jObject.getString("q"));
                    returnBetArrayList.add(data);
                }
                return returnBetArrayList;

            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The finally return always wins, so after a JSONException the caller gets
                // whatever the list holds at that point, not null.
                return returnBetArrayList;
            }
        }

    }

    private class BuyJackpotAsyncTask extends AsyncTask<String, String, String> {
        BuyJackpotAsyncTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows the progress bar for the upload; onPostExecute hides it again whatever the
            // reply.
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            // For digits 3, 7, 12, 30 the body becomes {"upload_jackpot4_bet":[{ "a":1,"b":3},{
            // "a":2,"b":7},{ "a":3,"b":12},{
            // "a":4,"b":30}],"game_id":…,"draw_date":"…","total_bet":…}.
            String json_string = "{\"upload_jackpot4_bet\":[";

            for (int m = 1; m < 5; m++) {
                // Each entry pairs the digit position (1 to 4) with the number typed there.
                if (betValues[m] > 0) {
                    json_string += "{";

                    json_string += " \"a\":" + m + ",";
                    json_string += "\"b\":" + betValues[m] + "},";
                }

            }
            // Drops the last character, which is the comma after the final entry, before the array
            // is closed.
            json_string = json_string.substring(0, json_string.length() - 1);

            String s = "no_data_received";
            try {
                json_string += "],\"game_id\":" + game_id_selected + ",\"draw_date\":\"" + draw_date_selected + "\"" +
                        ",\"total_bet\":" + total + "}";
            } catch (NullPointerException ignored) {
                return s;
            }

            // Runs the network call on the background thread; its reply string is handed to
            // onPostExecute.
            s = MyHttpURLConnection.fetchWebData(activity, URL_INSERT_JACKPOT_BUY, json_string);

            return s;
        }

        @Override
        protected void onPostExecute(String json_ReturnBet) {

                    // The server answers with a status word or a JSON array. Each known word maps
                    // to its own alert.
                    if (json_ReturnBet.equals("draw_closed")) {
                        ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.error),
                                activity.getText(R.string.sorry_draw_closed) + " !!!");
                    } else if (json_ReturnBet.equals("failed")) {
                        ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.error), "GAGAL !!!");

                    } else if (json_ReturnBet.equals("failed_sold_out")) {
                        ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.error), "NOMBOR INI HABIS !!!");
                    } else if(json_ReturnBet.equals("no_session")){

                            ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.error)
                                    , activity.getText(R.string.your_session_has_ended) + " !!!");

                    } else if (json_ReturnBet.equals("no_data_received")) {
                        ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.error)
                                , activity.getText(R.string.no_data_received_by_server) + " !!!");

                    }else if (json_ReturnBet.equals("insufficient_fund")) {
                        ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.insufficient_fund)
                                , activity.getText(R.string.please_top_up_your_account) + " !!!");

                    } else if (json_ReturnBet.contains("{")) {

                        // Only a reply containing "{" counts as success: it opens the bet receipt,
                        // refreshes the balance and clears the fields.
                        FragmentManager fm = activity.getFragmentManager();

                        List<Data_SuccessBet> dataList = JSONParser_ReturnBetArrayList.jsonParse(json_ReturnBet);
                        BuyPage_BetSuccessDialog.setup(activity, fm, dataList);
                        MainActivity.updateAccountBalance();
                        // Clears and disables the fields so the same bet cannot be resent; the
                        // draw shown on the date button is kept.
                        disableEditText();
                    }

            // Runs after every branch, including a reply that matched none of them.
            pb.setVisibility(View.INVISIBLE);

        }
    }
}
