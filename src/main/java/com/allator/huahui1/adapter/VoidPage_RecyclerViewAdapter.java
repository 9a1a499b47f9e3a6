/*
 * Lists a user's bet orders for one date and lets them void an order. HttpClient_ToVoidTransaction
 * posts the date, JSONParser_buyListForVoid turns the reply into Data_BuyListForVoid rows, and the
 * fetch task swaps them into the static displayList on the UI thread before telling the activity
 * through VoidPage_CallBack. The adapter draws that shared list. A row's delete button, or an
 * order id entered elsewhere, opens Void_ConfirmationDialog, whose VoidOrder task posts the id,
 * removes the matching row on success and reports the position back. The static callBack and
 * progress bar are set only by constructing HttpClient_ToVoidTransaction, and the view holder and
 * dialog rely on them.
 */
package com.allator.huahui1.adapter;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allator.huahui1.MainActivity;
import com.allator.huahui1.R;
import com.allator.huahui1.dialog.ShowAlertDialog;
import com.allator.huahui1.http.MyHttpURLConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoidPage_RecyclerViewAdapter extends RecyclerView.Adapter<VoidPage_RecyclerViewAdapter.MyViewHolder> {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Shared by every adapter and dialog instance; assigned only in the
     * HttpClient_ToVoidTransaction constructor.
     */
    private static VoidPage_CallBack callBack;
    /**
     * One static list is shared by the adapter, the fetch task and the void dialog: it is replaced
     * as a whole on a good fetch, cleared in place on no data, and shortened by one row after a
     * successful void.
     */
    private static List<Data_BuyListForVoid> displayList;

    /**
     * Expects displayList to have been filled by a fetch already; every row's selected flag is
     * reset, so a new adapter starts with nothing selected.
     */
    public VoidPage_RecyclerViewAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);

        // Set selected = false
        for(int i=0; i<displayList.size(); i++) {
            displayList.get(i).setSelected(false);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View singleView = inflater.inflate(R.layout.row_f03, parent, false);
        MyViewHolder holder = new MyViewHolder(singleView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Reads the shared list at draw time, so rows reflect whatever the last fetch or void left
        // there.
        Data_BuyListForVoid row = displayList.get(position);
        if(row != null) {
            String itemLabel = "";
            // Label by game type: "nm" shows the row's item number, "j4" shows JP, and any other
            // type leaves empty brackets "[]".
            if (row.getGame_type4().equals("nm")) {
                itemLabel = row.getItem_no4();
            } else if (row.getGame_type4().equals("j4")) {
                itemLabel = "JP";
            }

            // Only the id from index 12 on follows the "...", so a 20-character id shows its last
            // 8 characters; ids need at least 12 characters for this substring.
            holder.orderId.setText(activity.getText(R.string.order_id)+" : ..." + row.getTransaction_id4().substring(12));
            holder.orderTotalValue.setText("$ " + row.getTotalBetValue4());
            // The bet date is cut to its first 16 characters and, on the next line, the draw time
            // to its first 5, so both strings must be at least that long.
            holder.orderBetDate.setText(activity.getText(R.string.bet_date)+" : " + row.getDate_bet4().substring(0, 16));
            holder.orderDrawDate.setText(activity.getText(R.string.draw_date)+" : " + row.getDraw_date4() + " " + row.getDraw_time4().substring(0, 5) + " [" + itemLabel + "]");
        }
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    // Row holder; a click on the delete button opens the void confirmation dialog for that order.
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView orderId, orderTotalValue, orderBetDate, orderDrawDate;
        ImageView delete;

        MyViewHolder(View itemView) {
            super(itemView);

            orderId = (TextView) itemView.findViewById(R.id.f3_order_id);
            orderTotalValue = (TextView) itemView.findViewById(R.id.f3_order_total_value);
            orderBetDate = (TextView) itemView.findViewById(R.id.f3_order_bet_date);
            orderDrawDate = (TextView) itemView.findViewById(R.id.f3_order_draw_date);
            delete = (ImageView) itemView.findViewById(R.id.f3_delete_btn);
            delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's current position, which is also the index into
            // displayList that the void later removes.
            String selectedOrderId = displayList.get(getAdapterPosition()).getTransaction_id4();

            // No dialog opens until a fetch has set callBack.
            if (callBack != null) {
                // setup builds and shows its own new dialog, so this instance only serves to call
                // it; the row position and the fetch's shared progress bar travel with it.
                Void_ConfirmationDialog confirmationDialog = new Void_ConfirmationDialog();
                confirmationDialog.setup(activity, activity.getFragmentManager(), selectedOrderId, getAdapterPosition(), HttpClient_ToVoidTransaction.pb);
            }
        }
    }

    /**
     * One order row as parsed from the server; its accessors are private but reachable from the
     * enclosing adapter.
     */
    private static class Data_BuyListForVoid {
        String date_bet4, transaction_id4,
                draw_date4, draw_time4,
                game_type4, item_no4;
        int totalBetValue4;
        /**
         * Boxed Boolean; both the parser and the adapter constructor set it to false.
         */
        Boolean selected;

        private String getTransaction_id4() {
            return transaction_id4;
        }

        private void setTransaction_id4(String transaction_id4) {
            this.transaction_id4 = transaction_id4;
        }

        private String getDate_bet4() {
            return date_bet4;
        }

        private void setDate_bet4(String date_bet4) {
            this.date_bet4 = date_bet4;
        }

        private String getDraw_date4() {
            return draw_date4;
        }

        private void setDraw_date4(String draw_date4) {
            this.draw_date4 = draw_date4;
        }

        private String getDraw_time4() {
            return draw_time4;
        }

        private void setDraw_time4(String draw_time4) {
            this.draw_time4 = draw_time4;
        }

        private String getItem_no4() {
            return item_no4;
        }

        private void setItem_no4(String item_no4) {
            this.item_no4 = item_no4;
        }

        private int getTotalBetValue4() {
            return totalBetValue4;
        }

        private void setTotalBetValue4(int totalBetValue4) {
            this.totalBetValue4 = totalBetValue4;
        }

        private Boolean isSelected() {
            return selected;
        }

        private void setSelected(Boolean selected) {
            this.selected = selected;
        }

        private String getGame_type4() {
            return game_type4;
        }

        private void setGame_type4(String game_type4) {
            this.game_type4 = game_type4;
        }
    }

    /**
     * Maps the server's one-letter JSON keys onto row fields.
     */
    private static class JSONParser_buyListForVoid {

        private static final String ORDER_ID = "a", DRAW_TIME = "c",
                TOTAL_BET_VALUE = "i",
                BET_DATE = "e", DRAW_DATE = "f", ITEM_NO = "h",
                GAME_TYPE = "j";

        /**
         * Holds the most recent parse result; each call replaces it.
         */
        static List<Data_BuyListForVoid> buyListForVoid = new ArrayList<>();

        /**
         * Returns a fresh list of rows, or null when the text is not a JSON array, any element
         * lacks a key, or a total cannot be read as an int; one bad element discards the whole
         * reply.
         */
        static List<Data_BuyListForVoid> jsonParse(String jsonArray) {
            try {
                JSONArray jArray = new JSONArray(jsonArray);
                JSONObject jObject;
                Data_BuyListForVoid row;

                // A new list each time, so the one the page shows is not changed by this thread
                buyListForVoid = new ArrayList<>();

                for (int i = 0; i < jArray.length(); i++) {
                    jObject = jArray.getJSONObject(i);
                    row = new Data_BuyListForVoid();

                    row.setTransaction_id4(jObject.getString(ORDER_ID));
                    row.setDate_bet4(jObject.getString(BET_DATE));
                    row.setDraw_date4(jObject.getString(DRAW_DATE));
                    row.setTotalBetValue4(jObject.getInt(TOTAL_BET_VALUE));
                    row.setDraw_time4(jObject.getString(DRAW_TIME));
                    row.setItem_no4(jObject.getString(ITEM_NO));
                    row.setGame_type4(jObject.getString(GAME_TYPE));

                    row.setSelected(false);
                    buyListForVoid.add(row);
                }
                return buyListForVoid;
            } catch (JSONException e) {
                e.printStackTrace();
                // Null makes onPostExecute fall through to clearing the list.
                return null;
            }
        }
    }

    /**
     * Fetches the orders for one date; constructing it starts the request at once, so there is no
     * separate start call.
     */
    public static class HttpClient_ToVoidTransaction {

        private static final String URL_WEB = "https://www.lottery-server.example/android/android_parse_buylist_for_void.php";
        private static final String VOID_DATE = "void_date";

        String selected_date;
        /**
         * Static so view holders can pass it to the void dialog; each new fetch replaces it.
         */
        static ProgressBar pb;
        Activity activity;

        public HttpClient_ToVoidTransaction(String date, ProgressBar pb, Activity activity) {
            // The thread policy logs disk and network use on the calling thread; the VM policy
            // logs leaked SQLite and closable objects and then ends the process.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());

            selected_date = date;
            HttpClient_ToVoidTransaction.pb = pb;
            this.activity = activity;

            // The activity must implement VoidPage_CallBack or this cast throws
            // ClassCastException; it becomes the callBack shared with the adapter and dialog.
            callBack = (VoidPage_CallBack) activity;
            MyAsyncTask myAsyncTask = new MyAsyncTask();
            myAsyncTask.execute("");
        }

        private String fetchWebData() {
            // Form-style body, for example void_date= followed by the chosen date string.
            String postData = VOID_DATE + "=" + selected_date;
            return MyHttpURLConnection.fetchWebData(activity, URL_WEB, postData);
        }

        class MyAsyncTask extends AsyncTask<String, String, String> {
            List<Data_BuyListForVoid> parsedList;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... params) {
                // Runs off the main thread. Parsing happens only for a reply that is neither
                // marker and contains a brace; otherwise parsedList stays null, and the raw text
                // is returned so onPostExecute can pick its case.
                String jsonData = fetchWebData();
                if (!jsonData.equals("no_data") && !jsonData.equals("no_session")
                        && jsonData.contains("{")) {
                    parsedList = JSONParser_buyListForVoid.jsonParse(jsonData);
                }
                return jsonData;
            }

            @Override
            protected void onPostExecute(String jsonData) {
                pb.setVisibility(View.INVISIBLE);
                // Four cases: no_data, no_session, a parsed list, or anything else (including a
                // reply that failed to parse), which just clears the list.
                if(jsonData.equals("no_data")){
                    ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message), (String) activity.getText(R.string.no_data_for_this_date));
                    clearAdapterContent();
                } else if (jsonData.equals("no_session")) {
                    ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message), (String) activity.getText(R.string.your_session_expired));
                    clearAdapterContent();
                } else if (jsonData.contains("{") && parsedList != null) {
                    // The list the page reads is swapped here, on the thread that draws it
                    displayList = parsedList;
                    callBack.voidPage_HttpClientCallback(true);
                } else {
                    clearAdapterContent();
                }
            }
            /**
             * Empties the current list in place so the adapter shows no rows; before any
             * successful fetch displayList is null, so nothing is cleared and no callback fires.
             */
            void clearAdapterContent() {
                if (displayList != null) {
                    displayList.clear();
                    callBack.voidPage_HttpClientCallback(false);
                }
            }
        }
    }

    /**
     * Implemented by the hosting activity: the first method reports whether a fetch produced rows,
     * the second the outcome of a void and the row position involved.
     */
    public interface VoidPage_CallBack {
        void voidPage_HttpClientCallback(Boolean success);
        void voidPage_OnVoidResultCallback(Boolean success, int positionToRemove);
    }

    /**
     * Asks the user to confirm a void and then posts the order id. Each setup builds a new dialog,
     * shows it and only then fills its fields; show only commits a fragment transaction, so the
     * fields are set before onCreateView reads them.
     */
    public static class Void_ConfirmationDialog extends DialogFragment {

        private static final String VOID_ORDER_ID = "order_id";
        private static final String URL_VOID_ORDER = "https://www.lottery-server.example/android/android_void_orderid.php";

        String selectedOrderId;
        int positionToRemove;
        /**
         * True once positionToRemove names a row to take out of displayList; VoidOrder also sets
         * it after finding an entered id in the list.
         */
        Boolean callFromViewHolder = false;
        Activity activity;
        ProgressBar pb;

        /**
         * Entry from a row click, carrying that row's adapter position.
         */
        void setup(Activity activity, FragmentManager fm, String selectedOrderId, int positionToRemove, ProgressBar pb) {
            Void_ConfirmationDialog voidConfirmationDialog = new Void_ConfirmationDialog();
            voidConfirmationDialog.setStyle(STYLE_NO_TITLE, 0);
            voidConfirmationDialog.show(fm, "VdialogTag");
            // Not cancelable, so only the two buttons close it.
            voidConfirmationDialog.setCancelable(false);
            voidConfirmationDialog.getDataList(activity, selectedOrderId, positionToRemove, pb);
        }

        void getDataList(Activity activity, String selectedOrderId, int positionToRemove, ProgressBar pb) {
            this.selectedOrderId = selectedOrderId;
            this.positionToRemove = positionToRemove;
            this.activity = activity;
            this.pb = pb;
            callFromViewHolder = true;
        }


        /**
         * Entry for an order id entered outside the list; no position is known, so VoidOrder
         * searches displayList for the id itself.
         */
        public static void setup(Activity activity, FragmentManager fm, String selectedOrderId, ProgressBar pb) {
            Void_ConfirmationDialog voidConfirmationDialog = new Void_ConfirmationDialog();
            voidConfirmationDialog.setStyle(STYLE_NO_TITLE, 0);
            voidConfirmationDialog.show(fm, "VdialogTag");
            voidConfirmationDialog.setCancelable(false);
            voidConfirmationDialog.getDataList(activity, selectedOrderId, pb);
        }

        void getDataList(Activity activity, String selectedOrderId, ProgressBar pb) {
            this.selectedOrderId = selectedOrderId;
            this.activity = activity;
            this.pb = pb;
            callFromViewHolder = false;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View layout = inflater.inflate(R.layout.dialog_voidconfirmation, container, false);

            TextView textView = (TextView) layout.findViewById(R.id.voidconfirmation_textview);
            textView.setMovementMethod(new ScrollingMovementMethod());
            // Fields were set by getDataList before the view is built, so the id is available
            // here.
            textView.setText("void order "+selectedOrderId+" ?");

            Button btn_cancel = (Button) layout.findViewById(R.id.voidconfirmation_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            Button btn_void = (Button) layout.findViewById(R.id.voidconfirmation_void);
            btn_void.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // VoidOrder is an inner class holding this fragment, so its id, activity and
                    // bar stay reachable after dismiss.
                    pb.setVisibility(View.VISIBLE);
                    new VoidOrder().execute("");
                    dismiss();
                }
            });
            return layout;
        }

        class VoidOrder extends AsyncTask<String, String, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... strings) {
                // Posts for example order_id= followed by the id; only the exact reply
                // void_success counts as success.
                String postData = VOID_ORDER_ID + "=" + selectedOrderId;
                return MyHttpURLConnection.fetchWebData(activity, URL_VOID_ORDER, postData);
            }

            @Override
            protected void onPostExecute(String voidResponse) {
                super.onPostExecute(voidResponse);
                pb.setVisibility(View.INVISIBLE);

                if(voidResponse.equals("void_success")) {

                    ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.success), (String) activity.getText(R.string.your_void_is_successful));

                    // Update account balance in MainActivity
                    MainActivity.updateAccountBalance();

                    // A typed order id that the list shows takes its row out too
                    for(int i = 0; !callFromViewHolder && displayList != null && i < displayList.size(); i++) {
                        // The loop condition checks the flag, so the first match ends the search:
                        // an id at index 3 sets positionToRemove to 3 and stops, and row 3 is then
                        // removed below.
                        if(displayList.get(i).getTransaction_id4().equals(selectedOrderId)) {
                            positionToRemove = i;
                            callFromViewHolder = true;
                        }
                    }
                    // An entered id that the list doesn't show leaves the flag false, so on
                    // success nothing is removed and no callback fires.
                    if(callFromViewHolder) {
                        // The row leaves displayList before the callback, so the reported position
                        // names a row already gone from the list.
                        displayList.remove(positionToRemove);
                        callBack.voidPage_OnVoidResultCallback(true, positionToRemove);
                    }
                } else {
                    // The dialog is already dismissed here, so texts come from the activity
                    ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.error), (String) activity.getText(R.string.your_void_is_failed));
                    // For an entered id, positionToRemove still holds its default 0 here.
                    callBack.voidPage_OnVoidResultCallback(false, positionToRemove);
                }
            }
        }
    }
}
