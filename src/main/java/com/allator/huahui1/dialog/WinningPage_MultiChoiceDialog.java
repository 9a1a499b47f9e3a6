/*
 * Shows a non-cancelable multi-choice list of games fetched from a web endpoint and hands the
 * selection back to the hosting activity. HttpClient_SelectGame starts MyAsyncTask, which fetches
 * the response in the background. The task parses it with JSONParser_GameArrayList, picks a
 * drawable for each game from its logo link, and on the UI thread either shows an alert or calls
 * setupDialogFragment. Data reaches the dialog through static fields: setupDialogFragment stores
 * the list and title, and the adapter built in onCreateView fills the parallel name, icon and
 * checked arrays from them. Row clicks toggle the checked flags, and OK reports the checked names
 * and an OR-joined game_id condition through WinningPageCallBack.
 */
package com.allator.huahui1.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allator.huahui1.R;
import com.allator.huahui1.data.Data_ChooseGame;
import com.allator.huahui1.http.MyHttpURLConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinningPage_MultiChoiceDialog extends DialogFragment {

    /**
     * Static so that setupDialogFragment, a static method, can hand the list and title to the
     * instance the framework creates; every open dialog shares these values.
     */
    private static List<Data_ChooseGame> gameList;
    /**
     * Parallel arrays indexed by list position hold names, drawable ids and checked flags. All
     * three are sized and filled by the ListViewBaseAdapter constructor from gameList, so they
     * exist only once onCreateView has built the adapter.
     */
    private static String[] textView;
    private static int[] imageView;
    private static Boolean[] items;
    private static String mDialogTitle;
    private ListView listView;
    private WinningPageCallBack callBack;

    public WinningPage_MultiChoiceDialog() {
    }

    /**
     * Stores the list and title in the static fields before show(), because onCreateView reads
     * them when the transaction runs. setCancelable(false) leaves the Cancel and OK buttons as the
     * only ways to close the dialog. The context argument is not used here.
     */
    private static void setupDialogFragment(Context context, FragmentManager fm,
                                            List<Data_ChooseGame> gameList,
                                            String mDialogTitle) {
        WinningPage_MultiChoiceDialog.gameList = gameList;
        WinningPage_MultiChoiceDialog.mDialogTitle = mDialogTitle;
        WinningPage_MultiChoiceDialog myDialog = new WinningPage_MultiChoiceDialog();
        myDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        myDialog.show(fm, "dialogTag");
        myDialog.setCancelable(false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hosting activity must implement WinningPageCallBack; otherwise this cast throws
        // ClassCastException when the view is created.
        callBack = (WinningPageCallBack) getActivity();
        View layout = inflater.inflate(R.layout.mylistview_dialog_winning, container);

        TextView dialogTitle = (TextView) layout.findViewById(R.id.dialog_title_winning);
        dialogTitle.setText(mDialogTitle);

        listView = (ListView) layout.findViewById(R.id.listView_winning);
        // Constructing the adapter resets every entry of items to false, so each time the view is
        // created the dialog opens with nothing checked.
        ListViewBaseAdapter listViewBaseAdapter = new ListViewBaseAdapter(getActivity(), R.layout.row_winning_selectgame, gameList);
        listView.setAdapter(listViewBaseAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // toggle the checkbox of the clicked row
                if (items[position] == null ){
                    // A null flag is treated like false, so the first click checks the row. The
                    // string returned by toastBooleanStatus is discarded here.
                    items[position] = true;  setButtonChecked(view); toastBooleanStatus();
                }
                else if (items[position]==false) {
                    items[position] = true; setButtonChecked(view); toastBooleanStatus();
                }
                else if (items[position]==true) {
                    // A checked row is unchecked. Only the clicked row's icon changes here; rows
                    // drawn later take their icon from items in getMyListView.
                    items[position] = false; setButtonUnchecked(view);  toastBooleanStatus();
                }
            }

        });

        Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel_winning);
        Button btn_ok = (Button) layout.findViewById(R.id.btn_ok_winning);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both strings are built from items at the moment OK is pressed; with nothing
                // checked both are empty.
                callBack.winningPageCallBack_Selection(toastBooleanStatus(), writeToMYSQL());
                getDialog().dismiss();
            }
        });

        return layout;
    }

    private void setButtonChecked(View view){
        ImageView imageBtn = (ImageView) view.findViewById(R.id.lv_imageBtn_winning_selectgame);
        imageBtn.setBackgroundResource(R.drawable.ic_24px_checkbox_tick);
    }
    private void setButtonUnchecked(View view){
        ImageView imageBtn = (ImageView) view.findViewById(R.id.lv_imageBtn_winning_selectgame);
        imageBtn.setBackgroundResource(R.drawable.ic_24px_checkbox_empty);
    }

    /**
     * Returns the names of checked rows joined by commas. Example: with names A, B and C and with
     * A and C checked, the builder holds "A,C," and cutting the last character gives "A,C". The
     * cut only happens when the text is longer than two characters, so a single one-letter name
     * stays "A,".
     */
    private String toastBooleanStatus() {
        StringBuilder stringBuffer = new StringBuilder();
        StringBuilder stringBuffer2 = new StringBuilder();
        for (int i = 0; i < textView.length; i++) {
            stringBuffer.append(textView[i] + "=" + items[i] + "\n");
            // Unboxing the Boolean needs every flag to be non-null, which the adapter constructor
            // ensures by setting each one to false.
            if (items[i]) {
                stringBuffer2.append(textView[i] + ",");
            }
        }
        String text = String.valueOf(stringBuffer2);
        if (text.length() > 2) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }


    /**
     * Builds a WHERE fragment from the ids of checked games, matched to rows by position in
     * gameList. Example: ids 3 and 5 checked give " d.game_id = 3 OR d.game_id = 5 OR", and
     * dropping the final two characters leaves " d.game_id = 3 OR d.game_id = 5 " with its
     * trailing space. With nothing checked the result is the empty string.
     */
    private String writeToMYSQL() {

        StringBuilder stringBuffer = new StringBuilder();

        for (int i = 0; i < textView.length; i++) {
            if (items[i]) {
                stringBuffer.append(" d.game_id = " + gameList.get(i).getGame_id() + " OR");
            }
        }
        String sqlCondition = String.valueOf(stringBuffer);
        if (sqlCondition.length() > 2) {
            sqlCondition = sqlCondition.substring(0, sqlCondition.length() - 2);
        }
        return sqlCondition;
    }

    /**
     * Adapter over the static arrays. Its constructor sizes and fills textView, imageView and
     * items, so it must run before any click handler or OK press touches them.
     */
    private class ListViewBaseAdapter extends BaseAdapter{

        int layoutXml;
        Context context;
        int mLength;

        private ListViewBaseAdapter(Context context, int layoutXml,  List<Data_ChooseGame> gameList){

            this.context = context;
            this.layoutXml = layoutXml;

            // A null gameList makes size() throw; the exception is caught and the list gets zero
            // rows.
            try {
                mLength = gameList.size();
            } catch (NullPointerException e) {
                mLength = 0;
            }

            textView = new String[mLength];
            imageView = new int[mLength];
            items = new Boolean[mLength];

            for (int i=0; i<mLength; i++) {
                textView[i] = gameList.get(i).getGame_name();
                imageView[i] = gameList.get(i).getImage();
                items[i] = false;
            }
        }

        @Override
        public int getCount() {
            return mLength;
        }
        @Override
        public Object getItem(int position) {
            // The item is just its position; callers work with the parallel arrays instead.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getMyListView(position, convertView, parent);
        }
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            return getMyListView(position, convertView, parent);
        }

        /**
         * Inflates a fresh row on every call rather than reusing convertView, then sets icon,
         * label and checkbox from the arrays. As a result, a row scrolled back into view shows its
         * stored checked state.
         */
        View getMyListView(int position, View convertView, ViewGroup parent){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View layout = inflater.inflate(layoutXml, parent, false);
            ImageView icon = (ImageView) layout.findViewById(R.id.lv_imageView_winning_selectgame);
            TextView label = (TextView) layout.findViewById(R.id.lv_textView_winning_selectgame);
            ImageView imageBtn = (ImageView) layout.findViewById(R.id.lv_imageBtn_winning_selectgame);

            icon.setImageResource(imageView[position]);
            label.setText(textView[position]);

            if (items[position]==null){
                imageBtn.setBackgroundResource(R.drawable.ic_24px_checkbox_empty);
            }else if (items[position]==false){
                imageBtn.setBackgroundResource(R.drawable.ic_24px_checkbox_empty);
            } else if(items[position]==true){
                imageBtn.setBackgroundResource(R.drawable.ic_24px_checkbox_tick);
            }

            return layout;
        }

    }

    /**
     * Loads the selectable games and opens the dialog. Constructing it starts the request at once,
     * so it is created on the UI thread of the activity that will host the dialog.
     */
    public static class HttpClient_SelectGame{

        private static final String URL_WEB = "https://www.drawserver.example/android/android_parse_winning.php";
        private static final String URL_GAME_IMAGE = "https://www.drawserver.example/1";
        ProgressBar pb;
        Activity activity;
        WinningPageCallBack callBack1;

        private static final String PAID_STATUS = "paid_status";


        public HttpClient_SelectGame(Activity activity, ProgressBar pb){

            // Thread policy for the calling thread logs, without failing, any disk read, disk
            // write or network access made on that thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build();
            StrictMode.setThreadPolicy(policy);

            // The VM policy applies to the whole process, not just this thread.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()  // detect leaking SQL cursors
                    .detectLeakedClosableObjects() // detect unclosed IO objects
                    .penaltyLog()
                    .penaltyDeath()                // crash hard as soon as a leak is found
                    .build()
            );

            this.activity = activity;
            this.pb = pb;
            // The task is started last, after activity and pb are set, because its callbacks use
            // both.
            MyAsyncTask myAsyncTask = new MyAsyncTask();
            myAsyncTask.execute("");
        }

        /**
         * Hands URL_WEB and the form body "paid_status=", with an empty value, to
         * MyHttpURLConnection and returns the response text; doInBackground calls it off the UI
         * thread.
         */
        public String fetchWebData(){

            String preparedData = PAID_STATUS + "=";
            return MyHttpURLConnection.fetchWebData(activity, URL_WEB, preparedData);
        }


        class MyAsyncTask extends AsyncTask<String, String, String>{

            /**
             * Filled in doInBackground and read in onPostExecute; AsyncTask runs them in that
             * order, so the UI thread sees the finished list.
             */
            List<Data_ChooseGame> gamelist = new ArrayList<>();

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {

                gamelist.clear();

                String parsedData = fetchWebData();

                // Maps the raw response to one of four result codes that onPostExecute switches
                // on. The server's own "no_data" and "no_session" pass through, an empty body
                // counts as "no_data", text containing "{" is parsed, and anything else becomes
                // "unknown_error".
                if (parsedData.equals("no_data") || parsedData.equals("no_session")){
                    return parsedData;
                } else if (parsedData.length() == 0) {
                    return "no_data";
                } else if (parsedData.contains("{")) {

                    // This reference is the parser's single static list, so a later parse clears
                    // and refills the same object the dialog holds.
                    gamelist = JSONParser_GameArrayList.jsonParse(parsedData);

                    if (gamelist != null) {
                        for (Data_ChooseGame gameChosen : gamelist) {
                            // Drops the first 19 characters of the logo link and matches what
                            // remains, as a file name, to a bundled drawable; unmatched names get
                            // the fallback icon.
                            switch (gameChosen.getLogo_link().substring(19)) {
                                case "ic_36px_game_88.png":
                                    gameChosen.setImage(R.drawable.ic_36px_game_88a);
                                    break;
                                case "ic_36px_game_sarawak.png":
                                    gameChosen.setImage(R.drawable.ic_36px_game_sarawak);
                                    break;
                                case "ic_36px_game_sandakan.png":
                                    gameChosen.setImage(R.drawable.ic_36px_game_sandakan);
                                    break;
                                case "ic_36px_game_magnum.png":
                                    gameChosen.setImage(R.drawable.ic_36px_game_magnum);
                                    break;
                                case "ic_36px_game_damacai.png":
                                    gameChosen.setImage(R.drawable.ic_36px_game_damacai);
                                    break;
                                case "ic_36px_game_singapore.png":
                                    gameChosen.setImage(R.drawable.ic_36px_game_singapore);
                                    break;
                                case "ic_36px_game_toto.png":
                                    gameChosen.setImage(R.drawable.ic_36px_game_toto);
                                    break;
                                default:
                                    gameChosen.setImage(R.drawable.ic_36px_delete);
                                    break;
                            }
                        }
                    }

                    // A null list means the JSON could not be parsed.
                    return gamelist != null ? "parsedDataSuccess" : "unknown_error";
                } else {
                    return "unknown_error";
                }

            }

            @Override
            protected void onPostExecute(String parsedData) {
                // Every branch hides the progress bar; only success opens the multi-choice dialog,
                // titled with the please_select string.
                switch (parsedData){
                    case "no_data":
                        pb.setVisibility(View.INVISIBLE);
                        ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message), (String) activity.getText(R.string.no_date_available_at_the_moment));
                        break;
                    case "no_session":
                        pb.setVisibility(View.INVISIBLE);
                        ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message), (String) activity.getText(R.string.your_session_expired));
                        break;
                    case "unknown_error":
                        pb.setVisibility(View.INVISIBLE);
                        ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message), (String) activity.getText(R.string.unknown_error));
                        break;
                    case "parsedDataSuccess":
                        pb.setVisibility(View.INVISIBLE);
                        setupDialogFragment(activity, activity.getFragmentManager(), gamelist, (String) activity.getText(R.string.please_select));
                        break;
                }
            }
        }
    }

    /**
     * Implemented by the activity that hosts the dialog. It receives the comma-joined names and
     * the OR-joined condition, both empty when nothing is checked.
     */
    public interface WinningPageCallBack {
        void winningPageCallBack_Selection(String selectedGames, String sqlCondition);
    }

    /**
     * Turns a JSON array of objects into Data_ChooseGame entries, reading keys a, b, d and e into
     * id, name, type and logo link.
     */
    private static class JSONParser_GameArrayList {

        static List<Data_ChooseGame> gameArrayList = new ArrayList<>();

        public static List<Data_ChooseGame> jsonParse(String parsedData) {

            try {
                JSONArray jArray = new JSONArray(parsedData);
                // Cleared only after the text parses as an array, so text that is not an array
                // leaves the previous contents in place.
                gameArrayList.clear();

                for(int i=0; i < jArray.length(); i++){

                    JSONObject jObject = jArray.getJSONObject(i);

                    Data_ChooseGame game = new Data_ChooseGame();

                    game.setGame_id(jObject.getInt("a"));
                    game.setGame_name(jObject.getString("b"));
                    game.setGame_type(jObject.getString("d"));
                    game.setLogo_link(jObject.getString("e"));

                    gameArrayList.add(game);
                }

                return gameArrayList;

            } catch (JSONException e) {
                // A missing key, a wrong type or malformed text ends parsing and returns null,
                // which the caller reports as unknown_error.
                e.printStackTrace();
                return null;
            }
        }
    }

}
