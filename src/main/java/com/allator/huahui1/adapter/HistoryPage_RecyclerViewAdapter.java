/*
 * Lists a player's order history in a RecyclerView, one row per order, and shows one order's
 * details in a dialog that can be printed or shared. HttpClient_HistoryPage starts an AsyncTask
 * that posts the chosen date and option to the server. The task parses the JSON reply into the
 * static historyList, groups it by order id into the static historySummary, then reports to the
 * hosting activity through the static callBack. The adapter binds historySummary rows; tapping a
 * row filters historyList by that order id into the dialog text. The voided flag, "yes" or "no",
 * picks the row layout, the dates shown and the dialog header.
 */
package com.allator.huahui1.adapter;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allator.huahui1.R;
import com.allator.huahui1.bt_printer.BtPrint4;
import com.allator.huahui1.dialog.ShowAlertDialog;
import com.allator.huahui1.http.MyHttpURLConnection;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryPage_RecyclerViewAdapter extends RecyclerView.Adapter<HistoryPage_RecyclerViewAdapter.MyViewHolder> {

    /**
     * Compared only against the exact strings "yes" and "no" in every branch below, and passed on
     * unchanged to the detail dialog.
     */
    private String voided;
    /**
     * Set by HttpClient_HistoryPage from its activity and used by its task to report whether the
     * list was filled or cleared; being static, the activity of the most recently constructed
     * client receives every report.
     */
    private static HistoryPage_CallBack callBack;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Static and taken from BuildSummaryHistoryList.historySummary at construction, so it is the
     * same list object the last fetch built; a later build assigns a new list there, which this
     * adapter sees only when constructed again, while clearAdapterContent empties the shared
     * object in place.
     */
    private static List<Data_HistorySummary> displayList;

    /**
     * Implemented by the activity handed to HttpClient_HistoryPage, which casts it; the task calls
     * historyPage_HttpClientCallback with true after a JSON reply and with false after clearing
     * the list.
     */
    public interface HistoryPage_CallBack {
        void historyPage_OnClickCallback(int position);
        void historyPage_HttpClientCallback(Boolean returnValue, String option_selected);
    }

    public HistoryPage_RecyclerViewAdapter(Activity activity, String voided){
        this.voided = voided;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        // The empty list is replaced at once by the summary built by the last completed fetch.
        displayList = new ArrayList<>();
        displayList = BuildSummaryHistoryList.historySummary;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View singleView = null;
        // The view holder looks up ids in the same layout by repeating this test on the flag.
        if(voided.equals("no")) {
            singleView = inflater.inflate(R.layout.row_f04betlist, parent, false);
        }
        if(voided.equals("yes")){
            singleView = inflater.inflate(R.layout.row_f04voidlist, parent, false);
        }
        return new MyViewHolder( singleView );
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position){
        // At most one fraction digit, so a total of 10.0 shows as "$ 10" and 12.5 as "$ 12.5".
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(1);

        Data_HistorySummary row = displayList.get(position);
        if(row != null){
            // Row numbers count from 1, so position 0 shows "1".
            String rowText = "" + (position+ 1);
            String totalText = "$ " + df.format(row.getOrderId_TotalValue());

            holder.rowNo.setText(rowText);
            holder.orderId.setText(activity.getText(R.string.order_id) + " : " + row.getOrderId());
            holder.orderTotalValue.setText(totalText);
            // Keeps the first 16 characters of the bet date, and below the first 16 of the void
            // date or the first 10 of the draw date; each string must be at least that long or
            // substring throws StringIndexOutOfBoundsException.
            holder.orderBetDate.setText(activity.getText(R.string.bet_date) + " : " + row.getBet_date().substring(0,16));

            // Only the views of the layout matching the flag were looked up, so each branch sets
            // just the field that layout has.
            if(voided.equals("yes")){
                holder.orderVoidDate.setText(activity.getText(R.string.void_date) + " : " + row.getVoid_date().substring(0,16));
            }
            if(voided.equals("no")){
                holder.orderDrawDate.setText(activity.getText(R.string.draw_date) + " : " + row.getDraw_date().substring(0,10));
            }
        }
    }

    @Override
    public int getItemCount(){
        return displayList.size();
    }

    /**
     * Looks up views by the ids of the layout chosen with the same flag test; fields belonging to
     * the other layout stay null.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView rowNo, orderId, orderTotalValue, orderBetDate, orderDrawDate, orderVoidDate;

        MyViewHolder(View itemView){
            super(itemView);

            if(voided.equals("no")) {
                rowNo = (TextView) itemView.findViewById(R.id.f04b_row_no);
                orderId = (TextView) itemView.findViewById(R.id.f04b_order_id);
                orderTotalValue = (TextView) itemView.findViewById(R.id.f04b_order_total_value);
                orderBetDate = (TextView) itemView.findViewById(R.id.f04b_order_bet_date);
                orderDrawDate = (TextView) itemView.findViewById(R.id.f04b_order_draw_date);
            }
            if(voided.equals("yes")){
                rowNo = (TextView) itemView.findViewById(R.id.f04v_row_no);
                orderId = (TextView) itemView.findViewById(R.id.f04v_order_id);
                orderTotalValue = (TextView) itemView.findViewById(R.id.f04v_order_total_value);
                orderBetDate = (TextView) itemView.findViewById(R.id.f04v_order_bet_date);
                orderVoidDate = (TextView) itemView.findViewById(R.id.f04v_order_void_date);
            }

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getPosition gives the row's adapter position, which indexes displayList the same way
            // onBindViewHolder did.
            String selectedOrderId = displayList.get(getPosition()).getOrderId();

            // This instance only calls setup, which creates and shows another dialog; the full
            // parsed historyList goes along so that dialog can pick out the tapped order's rows.
            ViewOrderDetailDialog viewListDialog = new ViewOrderDetailDialog();
            viewListDialog.setup(activity, activity.getFragmentManager(), JSONParser_historyList.historyList, selectedOrderId, voided);
        }
    }

    /**
     * Its text is built once into printList before display and reused for the screen, the printer
     * and sharing.
     */
    public static class ViewOrderDetailDialog extends DialogFragment {
        String printList;
        Context context;

        /**
         * Shows a new dialog and then fills it: show commits a fragment transaction that runs
         * later on the main thread, so getDataList sets printList before onCreateView reads it.
         * Being not cancelable, only the cancel button closes it.
         */
        private void setup(Context context, FragmentManager fm, List<Data_HistoryList> list, String selectedOrderId, String voided){
            ViewOrderDetailDialog historyDialog = new ViewOrderDetailDialog();
            historyDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            historyDialog.show(fm, "RBdialogTag");
            historyDialog.setCancelable(false);
            historyDialog.getDataList(context, list, selectedOrderId, voided);
        }

        /**
         * Builds the text in two passes over the list: the first row of the order gives the
         * header, then every row of the order adds a bet line or fills a jackpot slot and adds to
         * the total.
         */
        void getDataList(Context context, List<Data_HistoryList> list, String selectedOrderId, String voided){
            this.context = context;
            float betTotal = 0;
            printList = "";

            DecimalFormat df2 = new DecimalFormat();
            df2.setMaximumFractionDigits(2);

            StringBuilder sb = new StringBuilder();
            sb.delete(0, sb.length());

            String voidText, historyText;
            String gametype = "";
            String itemno = "";

            // Header pass stops at the first row of the order. A game type other than "nm" or "j4"
            // leaves gametype and itemno empty.
            for(int i=0; i<list.size(); i++){
                if(!list.get(i).getOrder_id4().equals(selectedOrderId)){
                    continue;
                }
                Data_HistoryList l = list.get(i);

                if(l.game_type4.equals("nm")){
                    gametype = "PANTUN BIASA";
                    // A draw time of "14:30:00" with item 3 gives "14:30[3]"; the draw time needs
                    // at least five characters.
                    itemno = l.getDraw_time4().substring(0,5)
                            + "[" + l.getItem_no4() + "]";
                }else if(l.game_type4.equals("j4")){
                    gametype = "JACKPOT";
                    itemno = "";
                }

                voidText = "Void Date : " + l.getVoid_date4() + "\n"
                        + "Draw Date : " + l.getDraw_date4()
                        + " "
                        + itemno + "\n"
                        + "Account Id : " + l.getMember_id4() + "\n"
                        + "Order Id : " + l.getOrder_id4() + "\n"
                        + "Game Type : " + gametype + "\n"
                        + "********* VOID COPY *********\n";
                historyText = "Bet Date : " + l.getDate_bet4() + "\n"
                        + "Draw Date : " + l.getDraw_date4()
                        + " "
                        + itemno + "\n"
                        + "Account Id : " + l.getMember_id4() + "\n"
                        + "Order Id : " + l.getOrder_id4() + "\n"
                        + "Game Type : " + gametype + "\n"
                        + "******** HISTORY COPY ********\n";

                // Only one of the two headers is added; a flag other than "yes" or "no" adds none.
                if(voided.equals("yes")) {
                    sb.append(voidText);
                }else if(voided.equals("no")){
                    sb.append(historyText);
                }
                break;
            }

            int j = 0;
            String n1 = "";
            String n2 = "";
            String n3 = "";
            String n4 = "";
            String gtype = "";

            // Second pass over every row of the order, in list order.
            for(int k=0; k<list.size(); k++){
                Data_HistoryList data = list.get(k);

                if(data.getOrder_id4().equals(selectedOrderId)){
                    /* nm */
                    if(data.game_type4.equals("nm")){
                        // Numbered from 1 per "nm" row; a bet of 2.0 on number 1234 gives "1 |
                        // NUMBER [1234]  | $2.0", since float concatenation prints the ".0".
                        j++;
                        String line = j + " | NUMBER [" + data.getNumberBet4() + "]  | $" + data.getBetValue4();
                        sb.append(line+"\n");

                        betTotal = betTotal + data.getBetValue4();
                    /* j4 */
                    }else if(data.game_type4.equals("j4")){
                        // Jackpot rows fill slots 1 to 4 by item number; a repeated item number
                        // overwrites its slot, and any other number only counts toward the total.
                        if(data.getItem_no4() == 1){
                            n1 = data.getNumberBet4();
                        }else if(data.getItem_no4() == 2){
                            n2 = data.getNumberBet4();
                        }else if(data.getItem_no4() == 3){
                            n3 = data.getNumberBet4();
                        }else if(data.getItem_no4() == 4){
                            n4 = data.getNumberBet4();
                        }
                        gtype = "j4";
                        betTotal = betTotal + data.getBetValue4();
                    }
                }
            }

            // One combined line, added only when at least one "j4" row was seen; an unfilled slot
            // shows as "[]".
            if(gtype.equals("j4")){
                String line = "1[" + n1 + "]  2[" + n2 + "]  3[" + n3 + "]  4[" + n4 + "]";
                sb.append(line+"\n");
            }

            sb.append("******************************\n");

            // The total keeps up to two decimals, so 7.5 prints as "Total : $ 7.5". The trailing
            // blank lines feed paper on the printer.
            String betTotalText = df2.format(betTotal);
            sb.append("Total : $ " + betTotalText + "\n\n\n\n\n");

            printList = sb.toString();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            View layout = inflater.inflate(R.layout.dialog_viewhistory, container ,false);

            // Reads the printList set by getDataList; the scrolling movement method lets long text
            // scroll inside the TextView.
            TextView textView = (TextView) layout.findViewById(R.id.order_detailslist);
            textView.setMovementMethod(new ScrollingMovementMethod());
            textView.setText(printList);

            Button btn_cancel = (Button) layout.findViewById(R.id.order_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            Button btn_print = (Button) layout.findViewById(R.id.order_print);
            btn_print.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the text to BtPrint4 under the "printList" extra, then closes the
                    // dialog.
                    Intent printIntent = new Intent(getActivity(), BtPrint4.class);
                    printIntent.putExtra("printList", printList);
                    startActivity(printIntent);

                    dismiss();
                }
            });
            Button btn_share = (Button) layout.findViewById(R.id.order_share);
            btn_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends the same text as plain text through the system chooser, then closes
                    // the dialog.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, printList);
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent,"Share with..."));

                    dismiss();
                }
            });

            return layout;
        }
    }

    /******************************************************************************************************************************
     * This is to build static summary of buy_order history list (combined according to order_id).
     ******************************************************************************************************************************/
    private static class BuildSummaryHistoryList {
        /**
         * Per order id, the running sum of its bet values, with keys kept in order of first
         * appearance.
         */
        LinkedHashMap<String, Float> linkedKey = new LinkedHashMap<>();
        /**
         * Static result read by the adapter constructor and emptied in place by
         * clearAdapterContent.
         */
        static List<Data_HistorySummary> historySummary;

        /**
         * Created only for its side effect: adds every row's bet value to its order's total, then
         * rebuilds historySummary from those totals.
         */
        private BuildSummaryHistoryList(List<Data_HistoryList> buyOrderList){
            int s = buyOrderList.size();
            String[] memberOrderId = new String[s];
            float[] memberOrderId_BetValue = new float[s];
            // Holds the same value as memberOrderId_BetValue for each row; the per-order sum lives
            // in linkedKey.
            float[] memberOrderId_TotalValue = new float[s];

            for(int i=0; i<buyOrderList.size(); i++){
                memberOrderId[i] = buyOrderList.get(i).getOrder_id4();
                memberOrderId_BetValue[i] = buyOrderList.get(i).getBetValue4();

                memberOrderId_TotalValue[i] = memberOrderId_BetValue[i];
                addToOrderTotal(memberOrderId[i], memberOrderId_TotalValue[i]);
            }
            buildSummary(buyOrderList);
        }

        /**
         * Rows A 2.0, B 3.0, A 5.0 leave linkedKey as A 7.0 then B 3.0, in first-seen order.
         */
        private void addToOrderTotal(String key, Float value){
            if(linkedKey.get(key) != null){
                float value1 = linkedKey.get(key);
                value1 = value1 + value;
                linkedKey.put(key, value1);
            }else {
                linkedKey.put(key, value);
            }
        }

        /**
         * One summary row per key, in linkedKey order; its three dates come from the first list
         * row with that order id.
         */
        private List<Data_HistorySummary> buildSummary(List<Data_HistoryList> orderList){
            // A new list object on each build.
            historySummary = new ArrayList<>();
            historySummary.clear();

            for(String orderId: linkedKey.keySet()){
                Data_HistorySummary row = new Data_HistorySummary();
                row.setOrderId(orderId);
                row.setOrderId_TotalValue(linkedKey.get(orderId));

                for(int i=0; i<orderList.size(); i++){
                    if(orderList.get(i).getOrder_id4().equals(orderId)){
                        row.setBet_date(orderList.get(i).getDate_bet4());
                        row.setDraw_date(orderList.get(i).getDraw_date4());
                        row.setVoid_date(orderList.get(i).getVoid_date4());
                        break;
                    }
                }
                historySummary.add(row);
            }
            return historySummary;
        }
    }

    /**********************************************************************************************************************************
     * This is summary data of one order: total value and dates.
     *********************************************************************************************************************************/
    private static class Data_HistorySummary{
        String bet_date;
        String draw_date;
        String orderId;
        /**
         * Boxed Float copied from linkedKey; DecimalFormat.format accepts it as a Number.
         */
        Float orderId_TotalValue;
        String void_date;

        private String getOrderId() {
            return orderId;
        }
        private void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        private Float getOrderId_TotalValue() {
            return orderId_TotalValue;
        }
        private void setOrderId_TotalValue(Float orderId_TotalValue) {
            this.orderId_TotalValue = orderId_TotalValue;
        }

        private String getBet_date() {
            return bet_date;
        }
        private void setBet_date(String bet_date) {
            this.bet_date = bet_date;
        }

        private String getDraw_date() {
            return draw_date;
        }
        private void setDraw_date(String draw_date) {
            this.draw_date = draw_date;
        }

        private String getVoid_date() {
            return void_date;
        }
        private void setVoid_date(String void_date) {
            this.void_date = void_date;
        }
    }

    /**********************************************************************************************************************************
     * This is data list of all history information of player's.
     *********************************************************************************************************************************/
    private static class Data_HistoryList{
        String order_id4;
        String date_bet4;
        String draw_date4;
        String draw_time4;
        String void_date4;
        /**
         * Picks the jackpot slot, 1 to 4, for "j4" rows and is shown in brackets for "nm" rows.
         */
        int item_no4;
        int member_id4;
        int game_id4;
        float betValue4;
        String game_name4;
        /**
         * Read directly as a field in getDataList, which branches on the values "nm" and "j4".
         */
        String game_type4;
        String numberBet4;

        private String getNumberBet4() {
            return numberBet4;
        }
        private void setNumberBet4(String numberBet4) {
            this.numberBet4 = numberBet4;
        }

        private String getOrder_id4() {
            return order_id4;
        }
        private void setOrder_id4(String order_id4) {
            this.order_id4 = order_id4;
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

        private int getItem_no4() {
            return item_no4;
        }
        private void setItem_no4(int item_no4) {
            this.item_no4 = item_no4;
        }

        private int getMember_id4() {
            return member_id4;
        }
        private void setMember_id4(int member_id4) {
            this.member_id4 = member_id4;
        }

        private float getBetValue4() {
            return betValue4;
        }
        private void setBetValue4(float betValue4) {
            this.betValue4 = betValue4;
        }

        private String getGame_name4() {
            return game_name4;
        }
        private void setGame_name4(String game_name4) {
            this.game_name4 = game_name4;
        }

        private int getGame_id4() {
            return game_id4;
        }
        private void setGame_id4(int game_id4) {
            this.game_id4 = game_id4;
        }

        private String getVoid_date4() {
            return void_date4;
        }
        private void setVoid_date4(String void_date4) {
            this.void_date4 = void_date4;
        }

        private String getGame_type4() {
            return game_type4;
        }
        private void setGame_type4(String game_type4) {
            this.game_type4 = game_type4;
        }
    }

    /*******************************************************************************************************
     * This is to parse the JSON array & build a data list which accessible among instances.
     ******************************************************************************************************/
    private static class JSONParser_historyList {
        /**
         * Replaced by a new, whole list on each successful parse, so a row tapped meanwhile reads
         * a list no other thread changes. A JSONException keeps the old list and returns null.
         */
        static List<Data_HistoryList> historyList = new ArrayList<>();

        /**
         * Every element must carry all twelve keys; getString or getInt on a missing key throws
         * JSONException, which drops the whole reply. The bet value is read as a string and
         * converted with Float.valueOf.
         */
        static List<Data_HistoryList> jsonParse(String jsonArray){

            try {
                JSONArray jArray = new JSONArray(jsonArray);
                // Rows collect in a local list and are published to historyList only after the
                // loop completes.
                List<Data_HistoryList> rows = new ArrayList<>();

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);

                    Data_HistoryList row = new Data_HistoryList();
                    row.setNumberBet4(jObject.getString("a"));
                    row.setOrder_id4(jObject.getString("f"));
                    row.setDate_bet4(jObject.getString("k"));
                    row.setDraw_date4(jObject.getString("o"));
                    row.setMember_id4(jObject.getInt("c"));
                    row.setBetValue4(Float.valueOf(jObject.getString("h")));
                    row.setDraw_time4(jObject.getString("i"));
                    row.setItem_no4(jObject.getInt("j"));
                    row.setGame_id4(jObject.getInt("e"));
                    row.setGame_name4(jObject.getString("n"));
                    row.setGame_type4(jObject.getString("m"));
                    row.setVoid_date4(jObject.getString("p"));

                    rows.add(row);
                }

                historyList = rows;
                return historyList;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**********************************************************
     * This is background service to fetch data from web server.
     **********************************************************/
    public static class HttpClient_HistoryPage{
        /**
         * Receives the form body built by fetchWebData.
         */
        private static final String URL_WEB = "https://www.lottery-app.example/android/android_parse_buy_order_history.php";
        private static final String HISTORY_DATE = "history_date";
        private static final String OPTION_SELECTED = "voided";

        /**
         * Static, so every running task uses the activity and progress bar of the most recently
         * constructed client.
         */
        private static Activity activity;
        static ProgressBar pb;
        String selected_date, option_selected;

        /**
         * Starts the fetch at once; the activity must implement HistoryPage_CallBack or the cast
         * throws ClassCastException.
         */
        public HttpClient_HistoryPage(String selected_date, ProgressBar pb, Activity activity, String option_selected){
            // Thread policy logs disk and network access on the calling thread; the VM policy logs
            // and then kills the process on leaked SQLite or closeable objects.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());

            this.selected_date = selected_date;
            this.option_selected = option_selected;
            this.pb = pb;
            this.activity = activity;
            callBack = (HistoryPage_CallBack) activity;

            MyAsyncTask task = new MyAsyncTask();
            task.execute("");
        }

        public String fetchWebData(){
            // With option "no" and a selected date X, the body is "history_date=X&voided=no".
            String s = HISTORY_DATE + "=" + selected_date + "&" + OPTION_SELECTED +"=" + option_selected;
            return MyHttpURLConnection.fetchWebData( activity, URL_WEB, s);
        }

        class MyAsyncTask extends AsyncTask<String, String, String>{

            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                // Shown for the length of the fetch and hidden again in onPostExecute.
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... s){
                // Runs off the main thread; parsing and summary building happen here, so the
                // static lists are ready when onPostExecute, which AsyncTask runs after this
                // returns, notifies the activity.
                String jsonData = fetchWebData();

                // The two sentinel replies skip parsing and go straight to onPostExecute; a reply
                // without "{" is returned unparsed and cleared there.
                if(!jsonData.equals("no_data") && !jsonData.equals("no_session")) {
                    if (jsonData.contains("{")) {
                        List<Data_HistoryList> d = JSONParser_historyList.jsonParse(jsonData);
                        if (d == null) {
                            return "";   // not a list of orders: cleared below, as any reply that is no JSON
                        }
                        new BuildSummaryHistoryList(d);
                    }
                }
                return jsonData;
            }

            @Override
            protected void onPostExecute(String jsonData){
                pb.setVisibility(View.INVISIBLE);

                // Three outcomes: a sentinel shows its message and clears, a JSON reply reports
                // true, and anything else clears.
                if(jsonData.equals("no_data")){
                    ShowAlertDialog.showDialog(activity,
                            (String) activity.getText(R.string.message),
                            (String) activity.getText(R.string.no_data_for_this_date));
                    clearAdapterContent();

                }else if(jsonData.equals("no_session")){
                    ShowAlertDialog.showDialog(activity,
                            (String) activity.getText(R.string.message),
                            (String) activity.getText(R.string.your_session_expired) );
                    clearAdapterContent();

                }else{
                    if(jsonData.contains("{")){
                        callBack.historyPage_HttpClientCallback(true, option_selected);
                    }else{
                        clearAdapterContent();
                    }
                }
            }

            /**
             * Empties the shared summary in place, so an adapter holding the same list shows
             * nothing, then reports false; before any summary exists there is nothing to clear and
             * no report is sent.
             */
            void clearAdapterContent(){
                if(BuildSummaryHistoryList.historySummary != null){
                    BuildSummaryHistoryList.historySummary.clear();
                    callBack.historyPage_HttpClientCallback(false, option_selected);
                }
            }
        }
    }
}
