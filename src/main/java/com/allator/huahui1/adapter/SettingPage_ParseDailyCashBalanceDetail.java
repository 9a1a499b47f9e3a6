/*
 * Fetches one day's cash-balance transactions from a web endpoint on a background task and parses
 * the JSON array reply into rows. It shows them as a text report in a non-cancelable dialog, which
 * can send the text to BtPrint4 for printing or share it as plain text. The constructor starts the
 * task at once and reports progress through the hosting activity, so that activity must implement
 * CallBack. The parsed rows reach the dialog through a static field, and buildPrintList reads that
 * field when the dialog's view is created.
 */
package com.allator.huahui1.adapter;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.allator.huahui1.R;
import com.allator.huahui1.bt_printer.BtPrint4;
import com.allator.huahui1.dialog.ShowAlertDialog;
import com.allator.huahui1.http.MyHttpURLConnection;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingPage_ParseDailyCashBalanceDetail {

    /**
     * One row of the reply; the report counts type "s" as sales and "p" as payment and skips any
     * other type.
     */
    private static class Data_TodayTransaction {
        String bo_transaction_id;
        String transaction_date;
        String type;
        float total_amount;

        private String getBoTransactionId() {
            return bo_transaction_id;
        }
        private void setBoTransactionId(String bo_transaction_id) {
            this.bo_transaction_id = bo_transaction_id;
        }
        private String getTransactionDate() {
            return transaction_date;
        }
        private void setTransactionDate(String transaction_date) {
            this.transaction_date = transaction_date;
        }
        private String getType() {
            return type;
        }
        private void setType(String type) {
            this.type = type;
        }
        private float getTotalAmount() {
            return total_amount;
        }
        private void setTotalAmount(float total_amount){
            this.total_amount = total_amount;
        }
    }

    /**
     * Constructing an instance is what sends the request; there is no separate start call.
     */
    public static class HttpURLConnection_SettingPage_ParseDailyCashBalance {

        private Activity activity;
        String preparedData;
        public CallBack callBack;
        private static final String URL_WEB = "https://www.cashledger.example/android/android_member_parse_daily_cashbalance.php";
        /**
         * Static, so it is shared by all instances, and each constructor call replaces it with an
         * empty list.
         */
        private static List<Data_TodayTransaction> todayTransactionsArrayList;

        public interface CallBack {
            void HttpFragment07ParseCashBalanceCallbackForProgressBar(Boolean run);
        }

        public HttpURLConnection_SettingPage_ParseDailyCashBalance(Activity _activity, String _preparedData) {
            activity = _activity;
            preparedData = _preparedData;
            // The cast throws ClassCastException if the activity does not implement CallBack.
            callBack = (CallBack) activity;
            todayTransactionsArrayList = new ArrayList<>();
            MyAsyncTask task = new MyAsyncTask();
            // onPreExecute and onPostExecute run on the UI thread and doInBackground runs on a
            // worker thread; the "" argument is not read by doInBackground.
            task.execute("");
        }

        private class MyAsyncTask extends AsyncTask<String, String, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                callBack.HttpFragment07ParseCashBalanceCallbackForProgressBar(true);
            }
            @Override
            protected String doInBackground(String... params) {
                // Returns the reply body as text, which onPostExecute checks against the fixed
                // markers "no_data" and "no_session".
                return MyHttpURLConnection.fetchWebData(activity, URL_WEB, preparedData);
            }
            @Override
            protected void onPostExecute(String jsonData) {
                callBack.HttpFragment07ParseCashBalanceCallbackForProgressBar(false);
                // null for a reply that is no JSON array, as for malformed JSON
                List<Data_TodayTransaction> parsed = jsonData.contains("{") ? JSONParser_DailyCashBalance.jsonParse(jsonData) : null;
                // The markers are checked before the parse result. Neither marker contains "{", so
                // neither is parsed. An empty array "[]" has no "{" either, so it leads to the
                // unknown-error alert rather than an empty report.
                if (jsonData.equals("no_data")) {
                    ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message), (String) activity.getText(R.string.none_found));
                    clearAdapterContent();
                } else if (jsonData.equals("no_session")) {
                    ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message),(String) activity.getText(R.string.your_session_expired));
                    clearAdapterContent();
                } else if (parsed != null) {
                    todayTransactionsArrayList = parsed;
                    // The rows go to the dialog through its static list field, not through the
                    // fragment's arguments.
                    ViewTodayTransactionDialog.setup(activity.getFragmentManager(), todayTransactionsArrayList);
                } else {
                    ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message),(String) activity.getText(R.string.unknown_error));
                    clearAdapterContent();
                }
            }

            void clearAdapterContent() {
                todayTransactionsArrayList.clear();
            }
        }

        private static class JSONParser_DailyCashBalance {
            /**
             * One static list reused by every call: it is cleared and refilled, and the same
             * object is returned each time, so a list returned earlier changes on the next parse.
             */
            private static List<Data_TodayTransaction> todayArrayList = new ArrayList<>();
            private static List<Data_TodayTransaction> jsonParse(String jsonArray) {
                try {
                    // Throws JSONException if the text is not a JSON array, for example a single
                    // object.
                    JSONArray jArray = new JSONArray(jsonArray);
                    todayArrayList.clear();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        Data_TodayTransaction row = new Data_TodayTransaction();
                        // Keys "a" to "d" map to id, date, type and amount. getString throws if a
                        // key is missing, so one bad row makes the whole reply return null.
                        row.setBoTransactionId(jObject.getString("a"));
                        row.setTransactionDate(jObject.getString("b"));
                        row.setType(jObject.getString("c"));
                        // Float.valueOf throws NumberFormatException on non-numeric text, caught
                        // below with the JSON errors.
                        row.setTotalAmount(Float.valueOf(jObject.getString("d")));
                        todayArrayList.add(row);
                    }
                    return todayArrayList;
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }
    }

    /**
     * Report dialog. It has no arguments bundle and reads everything from the static list set in
     * setup.
     */
    public static class ViewTodayTransactionDialog extends DialogFragment {
        String todayDateTime;
        String printList;
        /**
         * Shared by all instances of the dialog; setup overwrites it for each new report.
         */
        private static List<Data_TodayTransaction> list;

        private static void setup(FragmentManager fm, List<Data_TodayTransaction> todayTransactions) {
            ViewTodayTransactionDialog todayTransactionDialog = new ViewTodayTransactionDialog();
            todayTransactionDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            // show() commits the fragment transaction asynchronously, so the list assigned two
            // lines below is already in place before onCreateView runs.
            todayTransactionDialog.show(fm, "RBdialogTag");
            todayTransactionDialog.setCancelable(false);
            list = todayTransactions;
        }

        /**
         * Builds the report in this order: date-set heading, rule, sales section, payment section,
         * rule, totals, rule, print time, then three blank lines.
         */
        private void buildPrintList() {
            //--- print ---
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            todayDateTime = df.format(c.getTime());
            float sum_sales = 0;
            float sum_payment = 0;
            int no_s = 0, no_p = 0;
            printList = "";
            // The heading comes from the "dateset" preference. If it is absent, the heading is
            // "***  ***".
            SharedPreferences sp = getActivity().getSharedPreferences("choose_cashbalance_dateset", Context.MODE_PRIVATE);
            DecimalFormat df2 = new DecimalFormat();
            df2.setMaximumFractionDigits(2);
            StringBuilder sb = new StringBuilder();
            sb.delete(0, sb.length());
            String line1 = "******************************\n";
            String t1 = "\nDate Printed : " + todayDateTime + "\n";
            String t2 = "*** " + sp.getString("dateset", "") + " ***\n";
            sb.append(t2).append(line1);
            // The escaped backslash prints as a single backslash, giving "* SALES\JUALAN *".
            String t3 = "* SALES\\JUALAN *\n";
            String t4 = "* PAYMENT\\BAYARAN *\n";
            for (int i = 0; i < list.size(); i++) {
                Data_TodayTransaction td = list.get(i);
                if (td.getType().equals("s")) {
                    no_s++;
                    // Each row is the running number, then " ~" plus the id from character 13 on,
                    // padded to 10. Next come characters 11 to 15 of the date, which are HH:mm for
                    // a yyyy-MM-dd HH:mm:ss timestamp, padded to 7. Last is the amount with "$",
                    // padded to 8: 12.5 becomes "   $12.5". padEnd and padStart never cut longer
                    // text. substring throws if the id is under 13 characters or the date under
                    // 16.
                    t3 += (no_s + com.google.common.base.Strings.padEnd(" ~" + td.getBoTransactionId().substring(13), 10, ' ') + " " + com.google.common.base.Strings.padStart(td.getTransactionDate().substring(11, 16), 7, ' ') + " " + com.google.common.base.Strings.padStart("$" + td.getTotalAmount(), 8, ' ')) + "\n";
                    // sum_sales is a float, so amounts 12.75 and 3.60 add up to 16.35.
                    sum_sales += td.getTotalAmount();
                } else if (td.getType().equals("p")) {
                    no_p++;
                    t4 += (no_p + com.google.common.base.Strings.padEnd(" ~" + td.getBoTransactionId().substring(13), 10, ' ') + " " + com.google.common.base.Strings.padStart(td.getTransactionDate().substring(11, 16), 7, ' ') + " " + com.google.common.base.Strings.padStart("$" + td.getTotalAmount(), 8, ' ')) + "\n";
                    sum_payment += td.getTotalAmount();
                }
            }
            sb.append(t3).append(t4);
            // df2 allows at most two fraction digits, so a float sum such as 16.349998 prints as
            // 16.35.
            String totalsales = com.google.common.base.Strings.padEnd("Total Sales", 15, ' ') + " :" + com.google.common.base.Strings.padStart("$" + df2.format(sum_sales), 8, ' ') + "\n";
            // Payments are printed from the raw float with a "$-" prefix, so 4.0 prints as
            // "$-4.0".
            String totalpayment = com.google.common.base.Strings.padEnd("Total Payment", 15, ' ') + " :" + com.google.common.base.Strings.padStart("$-" + sum_payment, 8, ' ') + "\n";
            // Sales minus payments prints as a float, for example "$12.5".
            String netcash = com.google.common.base.Strings.padEnd("Net Cash", 15, ' ') + " :" + com.google.common.base.Strings.padStart("$" + (sum_sales - sum_payment), 8, ' ') + "\n";
            // The totals block is framed by rules, and the print time comes after it at the foot
            // of the report.
            sb.append(line1).append(totalsales).append(totalpayment).append(netcash).append(line1).append(t1).append("\n\n\n");
            printList = sb.toString();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View layout = inflater.inflate(R.layout.dialog_viewreport, container, false);
            // The text is rebuilt each time the view is created, from the static list and the
            // current clock.
            buildPrintList();
            TextView textView = (TextView) layout.findViewById(R.id.order_detailslist_report);
            textView.setMovementMethod(new ScrollingMovementMethod());
            textView.setText(printList);
            Button btn_cancel = (Button) layout.findViewById(R.id.order_cancel_report);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            Button btn_print = (Button) layout.findViewById(R.id.order_print_report);
            btn_print.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The whole report goes to BtPrint4 as the "printList" extra, and the dialog
                    // closes once the activity is started.
                    Intent printIntent = new Intent(getActivity(), BtPrint4.class);
                    printIntent.putExtra("printList", printList);
                    startActivity(printIntent);
                    dismiss();
                }
            });
            Button btn_share = (Button) layout.findViewById(R.id.order_share_report);
            btn_share.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // A plain-text ACTION_SEND through a chooser carries the same report text; the
                    // dialog closes after the chooser opens.
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, printList);
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent, "Share with..."));
                    dismiss();
                }
            });
            return layout;
        }

    }

}
