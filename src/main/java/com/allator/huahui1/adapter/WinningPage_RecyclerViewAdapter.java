/*
 * Shows a server-fetched list of unpaid winning tickets and lets the user mark one as paid.
 * HttpClient_ParseWinningRecord posts a request on a background task. JSONParser_WinningRecord
 * turns the JSON array reply into Data rows in a static list, and a success callback to the
 * hosting Activity signals that the rows are ready. The adapter reads that static list when it is
 * constructed, binds each row to text views and opens ViewWinningDetailDialog on a tap. The dialog
 * copies the tapped row into static fields, posts a password with the winning id, and on a "done"
 * reply removes the row and reports its position through the same callback interface.
 */
package com.allator.huahui1.adapter;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.widget.RecyclerView;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allator.huahui1.R;
import com.allator.huahui1.dialog.ShowAlertDialog;
import com.allator.huahui1.http.MyHttpURLConnection;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WinningPage_RecyclerViewAdapter extends RecyclerView.Adapter<WinningPage_RecyclerViewAdapter.MyViewHolder>
{
    private LayoutInflater inflater;
    /**
     * Static so the nested static dialog and its task can reach the hosting Activity's callback;
     * each new adapter overwrites it.
     */
    private static WinningPageAdapterCallBack callBack;
    private Activity activity;
    /**
     * Static and shared with the dialog, which reads and removes rows by position; the dialog
     * works on whichever list the latest adapter took.
     */
    private static List<Data> displayList;

    /**
     * The Activity must implement WinningPageAdapterCallBack, or the cast throws
     * ClassCastException.
     */
    public WinningPage_RecyclerViewAdapter(Activity activity)
    {
        this.activity = activity;
        callBack = (WinningPageAdapterCallBack) activity;

        inflater = LayoutInflater.from(activity);
        displayList = new ArrayList<>();
        // Takes the list reference as it stands now, so the adapter shows parsed rows only when
        // created after the fetch's success callback. Before any fetch this is null, which
        // getItemCount turns into zero.
        displayList = WinningPage_RecyclerViewAdapter.HttpClient_ParseWinningRecord.list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is passed
        // only so the layout params resolve.
        View singleView = inflater.inflate(R.layout.fragment06_adapter_row, parent, false);
        MyViewHolder holder = new MyViewHolder(singleView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position)
    {
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(1);
        Data row = displayList.get(position);
        if (row != null)
        {
            holder.tv_ticket_no.setText("Tiket No : " + row.getTransactionId());
            holder.tv_draw_date_and_no.setText("Tarikh Buka : " + row.getDrawDate() + "  Game Ke-[" + row.getItemNo() + "]");
            // String.valueOf on the boxed Float prints its default form, so a rate of 1.5 shows as
            // "$1.5".
            holder.tv_winning_pay_rate.setText("Kadar Bayar : $" + String.valueOf(row.getPayRate()));
            holder.tv_winning_prize_total.setText("Menang  : $" + row.getWinAmount());
        }
    }

    @Override
    public int getItemCount()
    {
        int count = 0;
        try
        {
            // displayList is null when no HttpClient_ParseWinningRecord was built before this
            // adapter; the caught exception leaves the count at 0 and the list empty.
            count= displayList.size();
        }
        catch (NullPointerException ex)
        {

        }
        return count;
    }
    /**
     * Non-static inner class, so onClick can use the adapter's activity for its FragmentManager.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        // Row views
        TextView tv_ticket_no,tv_draw_date_and_no,tv_winning_pay_rate,tv_winning_prize_total;

        MyViewHolder(View itemView)
        {
            super(itemView);

            tv_ticket_no = (TextView) itemView.findViewById(R.id.f06_tv_ticket_no);
            tv_draw_date_and_no = (TextView) itemView.findViewById(R.id.f06_draw_date_and_no);
            tv_winning_pay_rate= (TextView) itemView.findViewById(R.id.f06_winning_pay_rate);
            tv_winning_prize_total= (TextView) itemView.findViewById(R.id.f06_winning_prize_total);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view)
        {
            // getAdapterPosition() is NO_POSITION (-1) while the row is being removed or rebound;
            // such a tap is ignored, since a list lookup with -1 throws.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            Data data = displayList.get(getAdapterPosition());

            // The adapter position is also the index into displayList, because both follow the
            // same list order.
            ViewWinningDetailDialog.setup(activity.getFragmentManager(), getAdapterPosition());
        }
    }//MyViewHolder

    /**
     * One unpaid winning record, filled by JSONParser_WinningRecord from the single-letter JSON
     * keys.
     */
    private static class Data
    {
        // Instance Variables
        int winningId, itemNo, buyAmount, winAmount;
        String transactionId, drawDate, dateCreated;
        Float payRate;

        private int getBuyAmount() {return buyAmount;}
        private void setBuyAmount(int buyAmount){this.buyAmount = buyAmount;}
        private int getWinAmount(){return winAmount;}
        private void setWinAmount(int winAmount){this.winAmount = winAmount;}
        private int getWinningId() {return winningId;}
        private void setWinningId(int winningId){this.winningId = winningId;}
        private int getItemNo(){return itemNo;}
        private void setItemNo(int itemNo){this.itemNo = itemNo;}
        private String getTransactionId() {return transactionId;}
        private void setTransactionId(String transactionId){this.transactionId = transactionId;}
        private String getDrawDate(){return drawDate;}
        private void setDrawDate(String drawDate){this.drawDate = drawDate;}
        private String getDateCreated(){return dateCreated;}
        private void setDateCreated(String dateCreated){this.dateCreated = dateCreated;}
        private Float getPayRate(){return payRate;}
        private void setPayRate(Float payRate){this.payRate = payRate;}
    }
    //////////////////////// CustomDialog Class

    public static class ViewWinningDetailDialog extends DialogFragment
    {
        private static final String URL_WEB = "https://www.app-server.example/android/"
                + "android_parse_winning_payment_status.php";
        /**
         * Static, so only one dialog's row is held at a time; opening another dialog overwrites
         * these values.
         */
        private static int itemWinningId, itemPrizeTotal, position;
        private static String itemTicketNo, printList, inputPasswordText;

        /**
         * show() commits the fragment transaction asynchronously, so onCreateView runs after the
         * static fields below are set and sees this row's values.
         */
        static void setup(FragmentManager fm, int rowPosition)
        {
            ViewWinningDetailDialog viewWinningDetailDialog = new ViewWinningDetailDialog();
            viewWinningDetailDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            viewWinningDetailDialog.show(fm, "WdialogTag");
            // Not cancelable, so the dialog closes only through its Cancel button or a Pay tap
            // with a long enough password.
            viewWinningDetailDialog.setCancelable(false);
            position = rowPosition;
            Data d = displayList.get(rowPosition);
            itemWinningId = d.getWinningId();
            itemPrizeTotal =d.getWinAmount();
            itemTicketNo = d.getTransactionId();
        }

        private void buildPrintList()
        {
            printList = "";
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            StringBuilder sb = new StringBuilder();
            sb.delete(0, sb.length());
            // For a ticket "T1" with a prize of 50, the body reads "Tiket :T1", a blank line, then
            // "$50".
            sb.append("Tiket :" + itemTicketNo + "\n\n" + "$" + itemPrizeTotal);

            printList = sb.toString();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View layout = inflater.inflate(R.layout.fragment06_payment_dialog, container, false);
            buildPrintList();

            TextView tv_body = (TextView) layout.findViewById(R.id.f06_dialog_body);
            TextView tv_title = (TextView) layout.findViewById(R.id.f06_dialog_title);
            tv_title.setText(R.string.marked_paid);

            // Lets a body longer than its view scroll inside the text view.
            tv_body.setMovementMethod(new ScrollingMovementMethod());

            tv_body.setText(printList);
            final EditText inputPassword = (EditText)layout.findViewById(R.id.f06_password);

            Button btn_cancel = (Button) layout.findViewById(R.id.f06_btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dismiss();
                }
            });
            Button btn_pay = (Button) layout.findViewById(R.id.f06_btn_pay);
            btn_pay.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    inputPasswordText =  inputPassword.getText().toString();
                    // Input shorter than 6 characters does nothing, and the dialog stays open for
                    // another try.
                    if(inputPasswordText.length() >= 6)
                    {
                        MarkPaid markPaid = new MarkPaid();
                        markPaid.execute();
                        // Dismissing right after execute() leaves the request running on its own;
                        // its result is reported through the static callBack.
                        dismiss();
                    }
                }
            });
            return layout;
        }//onCreateView

        class MarkPaid extends AsyncTask<String, String, String>
        {
            @Override
            protected void onPreExecute()
            {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... strings)
            {
                // The password is encoded so its characters cannot add extra form parameters
                String preparedData = "winning_id=" + itemWinningId +
                        "&password=" + Uri.encode(inputPasswordText) + "&requirepassword=yes";

                // Runs off the main thread; the reply text decides which callback onPostExecute
                // sends.
                return MyHttpURLConnection.fetchWebData(getActivity(),  URL_WEB, preparedData);
            }

            @Override
            protected void onPostExecute(String result)
            {
                super.onPostExecute(result);
                // The comparison is exact, so "done" with surrounding whitespace falls to the last
                // branch. On success, say after tapping row 2, index 2 is removed from the shared
                // list and 2 is passed on so the Activity can update that row; both failure
                // branches pass -1.
                if (result.equals("done"))
                {
                    displayList.remove(position);
                    callBack.winningPageShowDialogCallback(true, R.string.winning, R.string.done, position);
                }
                else if ( result.equals("failed"))
                {
                    // A server reply of "failed" and any other reply both report failure. They
                    // differ only in the title resource passed.
                    callBack.winningPageShowDialogCallback(false, R.string.winning, R.string.failed, -1);
                }
                else
                {
                    callBack.winningPageShowDialogCallback(false, R.string.error, R.string.failed, -1);
                }
            }
        }
    }//ViewWinningDetailDialog

    public static class HttpClient_ParseWinningRecord
    {
        // Fields
        private static final String URL_WEB = "https://www.app-server.example/android/android_member_parse_unpaid_ticket.php";
        /**
         * Replaced by the parser's shared list on a successful parse, or by null on a failed one;
         * the adapter reads it afterwards.
         */
        static List<Data> list;
        WinningPageAdapterCallBack httpCallBack;
        Activity activity;
        /**
         * Static, assigned through the instance in the constructor, and shown or hidden around the
         * fetch.
         */
        static ProgressBar pb;

        /**
         * Building this object starts the fetch at once; no other call is needed. Each
         * construction also sets process-wide StrictMode policies: the thread policy logs disk and
         * network access on the main thread, and the VM policy logs leaked SQLite cursors or
         * closeable objects and then ends the process.
         */
        public HttpClient_ParseWinningRecord(Activity activity, ProgressBar pb)
        {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());

            this.pb = pb;
            this.activity = activity;
            // A fresh empty list, so a "no_data" or "no_session" reply leaves the adapter zero
            // rows rather than a previous result.
            list = new ArrayList<>();
            httpCallBack = (WinningPageAdapterCallBack) activity;
            MyAsyncTask task = new MyAsyncTask();
            task.execute("");
        }//Constructor

        public String fetchWebData()
        {
            String preparedData = "targetAjax=parse_all_unpaid_ticket";
            return MyHttpURLConnection.fetchWebData(activity, URL_WEB, preparedData);
        }

        class MyAsyncTask extends AsyncTask<String, String, String>
        {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... params) {
                String jsonData = fetchWebData();
                // Only a reply containing "{" is parsed. An empty array "[]" holds no "{", so it
                // skips parsing and ends at the unknown-error message, not the success callback.
                if (!jsonData.equals("no_data") && !jsonData.equals("no_session") && jsonData.contains("{"))
                {
                    // On malformed JSON this assigns null, which onPostExecute reports as an error.
                    list = JSONParser_WinningRecord.jsonParse(jsonData);
                }
                return jsonData;
            }


            @Override
            protected void onPostExecute(String jsonData) {

                pb.setVisibility(View.INVISIBLE);

                // Each branch matches one reply kind; only a parsed JSON reply reaches the
                // Activity callback, and the others show an alert on the Activity.
                if (jsonData.equals("no_data"))
                {
                    ShowAlertDialog.showDialog(activity, (String)activity.getText(R.string.message), (String) activity.getText(R.string.no_winning_for_this_period));
                }
                else if (jsonData.equals("no_session"))
                {
                    ShowAlertDialog.showDialog(activity, (String)activity.getText(R.string.message), (String) activity.getText(R.string.your_session_expired));
                }
                else if (jsonData.contains("{") && list != null)
                {
                    httpCallBack.winningPageAdapterHttpClientCallback(true);
                }
                else
                {
                    ShowAlertDialog.showDialog(activity, (String)activity.getText(R.string.message), (String)activity.getText(R.string.unknown_error));
                }
            }
        }//MyAsyncTask

    }//HttpClient_ParseWinningRecord

    /**
     * Parses the unpaid-record array into Data rows held in one static list.
     */
    private static class JSONParser_WinningRecord
    {
        /**
         * Reused by every parse: it is cleared and refilled, so a list already handed to an
         * adapter changes in place with the next parse.
         */
        static List<Data> list = new ArrayList<>();

        static List<Data> jsonParse(String jsonArray)
        {
            JSONArray jArray;
            JSONObject jObject;

            // Stays null when parsing throws, and that null tells the caller the parse failed.
            // Rows added before the error remain in the shared list.
            List<Data> list = null;
            try
            {
                jArray = new JSONArray(jsonArray);

                // Cleared only after the text parses as an array, so malformed text leaves the
                // previous rows in place.
                JSONParser_WinningRecord.list.clear();

                for (int i = 0; i < jArray.length(); i++) // i is the index of the JSON record
                {
                    Data row = null;
                    jObject = jArray.getJSONObject(i);

                    row = new Data();
                    // Keys map a→transaction id, b→buy amount, c→win amount, d→pay rate,
                    // e→creation date, f→winning id, g→draw date, h→item number; a missing key
                    // throws JSONException.
                    row.setTransactionId(jObject.getString("a"));
                    row.setBuyAmount(jObject.getInt("b"));
                    row.setWinAmount(jObject.getInt("c"));
                    // The pay rate arrives as a string. A non-numeric value throws
                    // NumberFormatException, caught below with the JSON errors.
                    row.setPayRate(Float.valueOf(jObject.getString("d")));
                    row.setDateCreated(jObject.getString("e"));
                    row.setWinningId(jObject.getInt("f"));
                    row.setDrawDate(jObject.getString("g"));
                    row.setItemNo(jObject.getInt("h"));
                    JSONParser_WinningRecord.list.add(row);
                }
                // Return the shared list so the adapter can read it
                list = JSONParser_WinningRecord.list;
            }
            catch (JSONException | NumberFormatException e)
            {
                e.printStackTrace();
            }
            return list;
        }
    }//JSONParser_WinningRecord

    /**
     * The hosting Activity implements this; the adapter and the HTTP client both cast their
     * Activity to it.
     */
    public interface WinningPageAdapterCallBack
    {
        /**
         * success is false on any failure; titleId and messageId are string resources; pos is the
         * removed row's index on success and -1 otherwise.
         */
        void winningPageShowDialogCallback(Boolean success, int titleId, int messageId, int pos);
        /**
         * Called only with true, once parsed rows are ready to display.
         */
        void winningPageAdapterHttpClientCallback(Boolean success);
    }
}//WinningPage_RecyclerViewAdapter
