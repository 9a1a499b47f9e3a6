/*
 * Looks up a winning ticket on a server by its transaction id, parses the JSON reply into records,
 * and shows one ticket's payment details in a dialog. An unpaid ticket also gets a button that
 * posts its id back to the same address to mark it paid. Control starts in the
 * HttpURLConnection_ParseWinningPaymentStatus constructor, which checks the id's first character
 * and starts an AsyncTask. Its onPostExecute routes on the reply text, and a JSON reply passes
 * through JSONParser_WinningPaymentStatus into setup(), which shows the dialog and loads the
 * record into it. The progress bar passed in is shared by the lookup and the mark-paid request:
 * each shows it before its network work and hides it afterwards.
 */
package com.allator.huahui1.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allator.huahui1.R;
import com.allator.huahui1.http.MyHttpURLConnection;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one winning ticket's payment state and, while it is unpaid, lets the user mark it paid on
 * the server. Instances are created only through setup(), which hands over the data directly
 * instead of through arguments, so a recreated dialog has no context, text or isPaid, and closes.
 */
public class WinningPaymentStatusDialog extends DialogFragment {
    /**
     * Same address as the nested lookup class's URL_WEB. The lookup and the mark-paid request
     * differ only in the form field they post.
     */
    private static final String URL_WEB = "https://www.lottery-backend.example/android/android_parse_winning_payment_status.php";
    /**
     * Form field name for the mark-paid post. With an id of 42, fetchMarkPaid sends
     * "winning_id=42".
     */
    private static final String WINNING_ID_MARKED_PAID = "winning_id";
    /**
     * The id posted by the mark-paid button: the ticket loaded into this instance.
     */
    private int winning_id_upload;
    /**
     * Set by getDataList. It must be an Activity, because onCreateView and fetchMarkPaid both cast
     * it.
     */
    private Context context;
    /**
     * Ticket text built by getDataList. It stays empty when no single record was loaded.
     */
    private String printList;
    /**
     * Stays null unless exactly one record with is_paid 0 or 1 was loaded; onCreateView then
     * closes the dialog.
     */
    private Boolean isPaid = null;
    /**
     * Progress bar owned by the calling screen rather than this dialog's layout, so it can still
     * be hidden after the dialog is dismissed.
     */
    private ProgressBar pb;



    /**
     * show() only queues the fragment transaction, so the fields getDataList sets just afterwards
     * are in place when onCreateView runs. setCancelable(false) disables back and outside-touch
     * closing, which leaves the cancel and mark-paid buttons as the ways out.
     */
    private static void setup(Context context, android.app.FragmentManager fm, List<Data_WinningPaymentStatus> dataList,
                              final ProgressBar pb) {
        WinningPaymentStatusDialog winningPaymentStatusDialog = new WinningPaymentStatusDialog();
        winningPaymentStatusDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        winningPaymentStatusDialog.show(fm, "WPSdialogTag");
        winningPaymentStatusDialog.setCancelable(false);
        // A null list from a failed parse loads nothing, and the queued dialog closes.
        winningPaymentStatusDialog.getDataList(context, dataList, pb);


    }

    /**
     * Fills context, pb, printList, winning_id_upload and isPaid from the parsed records. A record
     * whose is_paid is neither 0 nor 1 leaves isPaid null, just like an empty or longer list.
     */
    private void getDataList(Context context, List<Data_WinningPaymentStatus> dataList, ProgressBar pb) {
        this.context = context;
        this.pb=pb;

        printList = "";
        DecimalFormat formatter = new DecimalFormat();
        formatter.setMaximumFractionDigits(2);

        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.delete(0, stringBuffer.length());
        // A reply with zero tickets, or with more than one, loads nothing, and onCreateView then
        // closes the dialog.
        if (dataList != null && dataList.size() == 1) {
            for (int i = 0; i < 1; i++) {
                Data_WinningPaymentStatus data = dataList.get(i);
                winning_id_upload = data.getWinningId();
                if (data.getIsPaid() == 1) {
                    stringBuffer.append("************ " + context.getText(R.string.already_marked_paid) + " *********** \n");
                    // substring(0, 5) keeps the first five characters of the draw time, so
                    // "14:30:00" prints as "14:30". A shorter time string throws
                    // StringIndexOutOfBoundsException. The item number follows in brackets.
                    stringBuffer.append(context.getText(R.string.draw_date) + " : " + data.getDrawDate() + " " + data.getDrawTime().substring(0, 5) + "[" + data.getItemNo() + "]\n");
                    stringBuffer.append(context.getText(R.string.draw_no) + " : " + data.getDrawNo() + "\n");
                    stringBuffer.append(context.getText(R.string.order_id) + " : " + data.getBoTransactionId() + "\n");
                    // Only game type "nm" prints the bet number and the winning number. Every
                    // other type omits both lines.
                    if (data.getGameType().equals("nm")) {
                        stringBuffer.append(context.getText(R.string.number_bet) + " : " + data.getNumberBet() + "\n");
                        stringBuffer.append(context.getText(R.string.winning_no) + " : " + data.getResultNumber() + "\n");
                    }
                    stringBuffer.append(context.getText(R.string.bet_value) + " : $" + data.getBetValue() + "\n");
                    // The Float pay rate prints through String.valueOf, so a rate of 80 appears as
                    // "$80.0".
                    stringBuffer.append(context.getText(R.string.pay_rate) + " : $" + String.valueOf(data.getPayRate()) + "\n");
                    stringBuffer.append("************************************************ \n");
                    stringBuffer.append(context.getText(R.string.date_paid) + " : " + data.getDatePaid() + "\n");
                    stringBuffer.append("************************************************ \n");
                    // Choosing true selects the paid layout, and it means no mark-paid button gets
                    // wired.
                    isPaid = true;
                } else if (data.getIsPaid() == 0) {
                    stringBuffer.append("************ " + context.getText(R.string.not_marked_paid) + "*********** \n");
                    stringBuffer.append(context.getText(R.string.draw_date) + " : " + data.getDrawDate() + " " + data.getDrawTime().substring(0, 5) + "[" + data.getItemNo() + "]\n");
                    stringBuffer.append(context.getText(R.string.draw_no) + " : " + data.getDrawNo() + "\n");
                    stringBuffer.append(context.getText(R.string.order_id) + " : " + data.getBoTransactionId() + "\n");
                    if (data.getGameType().equals("nm")) {
                        stringBuffer.append(context.getText(R.string.number_bet) + " : " + data.getNumberBet() + "\n");
                        stringBuffer.append(context.getText(R.string.winning_no) + " : " + data.getResultNumber() + "\n");
                    }
                    stringBuffer.append(context.getText(R.string.bet_value) + " : $" + data.getBetValue() + "\n");
                    stringBuffer.append(context.getText(R.string.pay_rate) + " : $" + String.valueOf(data.getPayRate()) + "\n");
                    stringBuffer.append("************************************************ \n");
                    // The total is computed here as the int bet value times the Float pay rate,
                    // which gives a float. For example, 10 * 80.0 prints "800.0", with no currency
                    // sign.
                    stringBuffer.append(context.getText(R.string.total_win) + " : " + data.getBetValue() * data.getPayRate() + "\n");
                    stringBuffer.append("************************************************ \n");
                    // Choosing false selects the unpaid layout and wires the mark-paid button
                    // below.
                    isPaid = false;
                }
                printList = stringBuffer.toString();
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        if (isPaid == null) {   // no single ticket loaded, or recreated by the system without it
            return ShowAlertDialog.closeRecreated(this);
        }
        // The Activity is captured here because the result alerts are shown after this dialog has
        // already been dismissed.
        final Activity activity = (Activity) (context);
        View rootView;
        // Only the unpaid branch looks up winningpaymentstatus_button_paid, so only the unpaid
        // layout is required to contain that button.
        if (isPaid) {
            rootView = inflater.inflate(R.layout.dialog_winningpaymentstatus2, container, false);
        } else {
            rootView = inflater.inflate(R.layout.dialog_winningpaymentstatus, container, false);
        }

        // Set Textview
        TextView textView = (TextView) rootView.findViewById(R.id.winningpaymentstatus_dialog_content);
        TextView title = (TextView) rootView.findViewById(R.id.winningpaymentstatus_dialog_title);
        title.setText(R.string.winning);
        // Lets long ticket text scroll inside the TextView instead of being cut off.
        textView.setMovementMethod(new ScrollingMovementMethod());
        textView.setText(printList);

        // Set cancel button
        Button btn_cancel = (Button) rootView.findViewById(R.id.winningpaymentstatus_button_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Set marked_paid button
        if (!isPaid) {
            Button btn_marked_paid = (Button) rootView.findViewById(R.id.winningpaymentstatus_button_paid);
            btn_marked_paid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hidden again in onPostExecute, whatever the reply turns out to be.
                    pb.setVisibility(View.VISIBLE);
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... params) {
                            // Runs on a worker thread; the context cast is only needed inside
                            // fetchMarkPaid.
                            return fetchMarkPaid();
                        }

                        @Override
                        protected void onPostExecute(String s) {
                            pb.setVisibility(View.INVISIBLE);
                            // A reply of "done" or "failed" gets the winning title. Any other
                            // reply text gets the error title with the failed message.
                            if (s.equals("done")) {
                                ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.winning), (String) activity.getText(R.string.done));
                            } else if (s.equals("failed")) {
                                ShowAlertDialog.showDialog(activity, (String) (activity.getText(R.string.winning)), (String) activity.getText(R.string.failed));
                            } else {
                                ShowAlertDialog.showDialog(activity, (String) (activity.getText(R.string.error)), (String) activity.getText(R.string.failed));
                            }
                        }
                    }.execute();
                    // Runs right after execute(), before the request finishes. The outcome
                    // therefore appears as a separate alert on the captured activity, not in this
                    // dialog.
                    dismiss();
                }
            });
        }

        return rootView;
    }

    /**
     * Called from doInBackground, so the blocking network call stays off the main thread.
     */
    private String fetchMarkPaid() {
        String postData = WINNING_ID_MARKED_PAID + "=" + winning_id_upload;
        return MyHttpURLConnection.fetchWebData((Activity)context,URL_WEB,postData);
    }


    /**
     * Turns a JSON array of ticket objects into Data_WinningPaymentStatus records, reading one
     * fixed key per field. A new parser is created for each reply.
     */
    private static class JSONParser_WinningPaymentStatus {

        List<Data_WinningPaymentStatus> winningPaymentStatusList = new ArrayList<Data_WinningPaymentStatus>();

        List<Data_WinningPaymentStatus> jsonParse(String jsonData) {
            List<Data_WinningPaymentStatus> list = null;
            try {
                JSONArray jArray = new JSONArray(jsonData);
                // Cleared before filling, so a reused parser returns only the current reply's
                // records rather than accumulating them.
                winningPaymentStatusList.clear();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    Data_WinningPaymentStatus data = new Data_WinningPaymentStatus();
                    // getInt and getString throw JSONException when a key is absent or cannot be
                    // converted. That skips the assignment to list, so no partially parsed records
                    // are returned.
                    data.setWinningId(jObject.getInt("a"));
                    data.setNumberBet(jObject.getInt("b"));
                    data.setBetValue(jObject.getInt("c"));
                    // The pay rate arrives as a string and is parsed to Float; a non-numeric value
                    // throws NumberFormatException, caught below with the JSON errors.
                    data.setPayRate(Float.valueOf(jObject.getString("d")));
                    data.setPrizeTotal(jObject.getInt("e"));
                    data.setBoTransactionId(jObject.getString("f"));
                    data.setDrawNo(jObject.getString("g"));
                    data.setDrawDate(jObject.getString("h"));
                    data.setItemNo(jObject.getInt("i"));
                    data.setResultNumber(jObject.getInt("j"));
                    data.setDrawTime(jObject.getString("k"));
                    data.setDatePaid(jObject.getString("l"));
                    data.setIsPaid(jObject.getInt("m"));
                    data.setGameType(jObject.getString("n"));
                    winningPaymentStatusList.add(data);
                }
                // Reached only after every element has parsed. On any exception, list stays null
                // and setup receives null.
                list = winningPaymentStatusList;
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
            return list;
        }

    }

    /**
     * Plain record filled by the parser and read by getDataList. All of its accessors are private
     * to this outer class.
     */
    private static class Data_WinningPaymentStatus {

        int winning_id;
        int number_bet;
        int bet_value;
        /**
         * Boxed Float, because the parser stores the result of Float.valueOf directly.
         */
        Float pay_rate;
        int prize_total;
        String bo_transaction_id;
        String draw_no;
        String draw_date;
        String draw_time;
        int item_no;
        int result_number;
        String date_paid;
        /**
         * 1 selects the paid text and 0 the unpaid text. Any other value leaves isPaid null, and
         * the dialog then closes itself.
         */
        int is_paid;
        String game_type;


        private int getWinningId() {
            return winning_id;
        }

        private void setWinningId(int winning_id) {
            this.winning_id = winning_id;
        }

        private int getNumberBet() {
            return number_bet;
        }

        private void setNumberBet(int number_bet) {
            this.number_bet = number_bet;
        }

        private int getBetValue() {
            return bet_value;
        }

        private void setBetValue(int bet_value) {
            this.bet_value = bet_value;
        }

        private int getResultNumber() {
            return result_number;
        }

        private void setResultNumber(int result_number) {
            this.result_number = result_number;
        }

        private int getItemNo() {
            return item_no;
        }

        private void setItemNo(int item_no) {
            this.item_no = item_no;
        }

        private String getBoTransactionId() {
            return bo_transaction_id;
        }

        private void setBoTransactionId(String bo_transaction_id) {
            this.bo_transaction_id = bo_transaction_id;
        }

        private String getDrawNo() {
            return draw_no;
        }

        private void setDrawNo(String draw_no) {
            this.draw_no = draw_no;
        }

        private String getDrawDate() {
            return draw_date;
        }

        private void setDrawDate(String draw_date) {
            this.draw_date = draw_date;
        }

        private String getDrawTime() {
            return draw_time;
        }

        private void setDrawTime(String draw_time) {
            this.draw_time = draw_time;
        }

        private int getPrizeTotal() {
            return prize_total;
        }

        private void setPrizeTotal(int prize_total) {
            this.prize_total = prize_total;
        }

        private Float getPayRate() {
            return pay_rate;
        }

        private void setPayRate(Float pay_rate) {
            this.pay_rate = pay_rate;
        }

        private String getDatePaid() {
            return date_paid;
        }

        private void setDatePaid(String date_paid) {
            this.date_paid = date_paid;
        }

        private String getGameType() {
            return game_type;
        }

        private void setGameType(String game_type) {
            this.game_type = game_type;
        }

        private int getIsPaid() {
            return is_paid;
        }

        private void setIsPaid(int is_paid) {
            this.is_paid = is_paid;
        }
    }

    /**
     * Public entry point. Constructing an instance starts the whole lookup, and no further call is
     * needed.
     */
    public static class HttpURLConnection_ParseWinningPaymentStatus {
        private Activity activity;
        /**
         * Same address as the outer URL_WEB. Here it is posted with the transaction id instead of
         * the winning id.
         */
        private static final String URL_WEB = "https://www.lottery-backend.example/android/android_parse_winning_payment_status.php";
        private static final String BO_TRANSACTION_ID = "bo_transaction_id";
        String bo_transaction_id;
        ProgressBar pb;

        public HttpURLConnection_ParseWinningPaymentStatus(Activity activity, String bo_transaction_id, ProgressBar pb) {
            // The thread policy applies to the constructing thread and only logs disk and network
            // access made on it.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads()
                    .detectDiskWrites().detectNetwork().penaltyLog().build();
            StrictMode.setThreadPolicy(policy);
            // The VM policy is process-wide once set. It logs leaked SQLite or closeable objects
            // and then kills the process.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
            this.bo_transaction_id = bo_transaction_id;
            this.pb = pb;
            this.activity = activity;
            try {
                // Only ids starting with "1" or "3" are sent. For example, "3005" starts the
                // lookup, while "2005" shows the invalid-ticket alert. A null id throws
                // NullPointerException, which is caught below, so nothing is shown.
                String prefix_ticket = bo_transaction_id.substring(0, 1);
                if ((prefix_ticket.equals("1")) || (prefix_ticket.equals("3"))) {
                    HttpURLConnection_ParseWinningPaymentStatus.MyAsyncTask task = new HttpURLConnection_ParseWinningPaymentStatus.MyAsyncTask();
                    task.execute();
                } else {
                    ShowAlertDialog.showDialog(activity, (String) (activity.getText(R.string.message)), (String) (activity.getText(R.string.this_is_no_a_valid_ticket)));
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        /**
         * With an id of "1234", the post body is "bo_transaction_id=1234".
         */
        private String fetchWebData() {
            String postData = BO_TRANSACTION_ID + "=" + bo_transaction_id;
            return MyHttpURLConnection.fetchWebData(activity,URL_WEB,postData);
        }

        private class MyAsyncTask extends AsyncTask<Void, Void, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the main thread before doInBackground, so the bar is visible while the
                // request is in flight.
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... params) {
                return fetchWebData();
            }

            @Override
            protected void onPostExecute(String jsonData) {
                // A null reply gets the no-data alert. A reply that matches none of the branches
                // below shows nothing, but the bar is still hidden.
                if (jsonData == null) {
                    ShowAlertDialog.showDialog(activity, (String) (activity.getText(R.string.message)), (String) activity.getText(R.string.no_data_received_by_server));
                } else if (jsonData.contains("{")) {
                    JSONParser_WinningPaymentStatus parser = new JSONParser_WinningPaymentStatus();
                    // The dialog is attached to the activity's framework FragmentManager, matching
                    // the android.app.DialogFragment base class.
                    FragmentManager fm = activity.getFragmentManager();
                    WinningPaymentStatusDialog.setup(activity, fm, parser.jsonParse(jsonData), pb);
                } else if (jsonData.equals("no_data")) {
                    ShowAlertDialog.showDialog(activity, (String) (activity.getText(R.string.message)), (String) activity.getText(R.string.no_winning));
                } else if (jsonData.equals("not_your_ticket")) {
                    ShowAlertDialog.showDialog(activity, (String) (activity.getText(R.string.message)), (String) activity.getText(R.string.not_your_ticket));
                }
                // Runs after every branch, including replies that match none of them, so the bar
                // never stays visible after the lookup ends.
                pb.setVisibility(View.INVISIBLE);
            }
        }

    }
}
