/*
 * Fetches a statement of items and amounts from a web endpoint on a background task, sending the
 * current date and time as "today_date". It shows each row with a running balance in a dialog that
 * can print or share the text. Before starting the task, the constructor sets StrictMode policies.
 * The progress bar passed in is shown during the request and hidden when it ends. Marker or
 * unparseable replies show an alert; a parsed list is passed to ViewStatementDialog, which builds
 * its text before its view is created.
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
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingPage_ParseStatement {

    /**
     * One statement row: transaction date text, item number and amount.
     */
    private static class Data_Statement {
        String transaction_date;
        String item_no;
        float amount;

        private String getTransactionDate() {
            return transaction_date;
        }
        private void setTransactionDate(String transaction_date) {
            this.transaction_date = transaction_date;
        }
        private String getItemNo() {
            return item_no;
        }
        private void setItemNo(String item_no) {
            this.item_no = item_no;
        }
        private float getAmount() {
            return amount;
        }
        private void setAmount(float amount) {
            this.amount = amount;
        }
    }

    public static class HttpURLConnection_SettingPage_ParseStatement {

        private Activity activity;
        /**
         * The progress bar and formattedDate are static, so a newer instance replaces the values
         * an older one set.
         */
        private static ProgressBar pb;
        private static final String URL_WEB = "https://www.cashledger.example/android/android_parse_statement.php";
        private static final String TODAY_DATE = "today_date";
        private static String formattedDate;
        private static List<Data_Statement> todayStatementArrayList;

        public HttpURLConnection_SettingPage_ParseStatement(Activity _activity, ProgressBar _pb) {
            // This thread policy applies to the calling thread; disk and network use there is only
            // logged.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog()
                    .build());
            // The VM policy is process-wide. With penaltyDeath, a detected leaked SQLite or
            // closable object ends the process after logging.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
            pb = _pb;
            activity = _activity;
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm");
            // The same minute-precision text is sent to the server as today_date and printed as
            // "Date Printed" in the dialog.
            formattedDate = df.format(c.getTime());
            Log.e("Today", formattedDate);
            todayStatementArrayList = new ArrayList<>();
            MyAsyncTask task = new MyAsyncTask();
            task.execute("");
        }

        public String fetchWebData() {
            // Sends a single form pair, "today_date=" followed by the dd-MM-yyyy HH:mm text.
            String preparedData = TODAY_DATE + "=" + formattedDate;
            return MyHttpURLConnection.fetchWebData(activity, URL_WEB, preparedData);
        }

        private class MyAsyncTask extends AsyncTask<String, String, String> {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pb.setVisibility(ProgressBar.VISIBLE);
            }
            @Override
            protected String doInBackground(String... params) {
                return fetchWebData();
            }
            @Override
            protected void onPostExecute(String jsonData) {
                pb.setVisibility(ProgressBar.INVISIBLE);
                // null for a reply that is no JSON array, as for malformed JSON
                List<Data_Statement> parsed = jsonData.contains("{") ? JSONParser_Statement.jsonParse(jsonData) : null;
                // The order matches the cash-balance task: markers first, then the parse result.
                // An empty "[]" has no "{", so it shows the unknown-error alert.
                if (jsonData.equals("no_data")) {
                    ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message), (String) activity.getText(R.string.none_found));
                    clearAdapterContent();
                } else if (jsonData.equals("no_session")) {
                    ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message),(String) activity.getText(R.string.your_session_expired));
                    clearAdapterContent();
                } else if (parsed != null) {
                    todayStatementArrayList = parsed;
                    FragmentManager fm = activity.getFragmentManager();
                    ViewStatementDialog viewStatementDialog = new ViewStatementDialog();
                    // setup builds and shows its own new dialog; the instance created on the line
                    // above only serves to call it.
                    viewStatementDialog.setup(activity, fm, todayStatementArrayList, formattedDate);
                } else {
                    ShowAlertDialog.showDialog(activity, (String) activity.getText(R.string.message),(String) activity.getText(R.string.unknown_error));
                    clearAdapterContent();
                }
            }
            void clearAdapterContent() {
                todayStatementArrayList.clear();
            }
        }

        private static class JSONParser_Statement {
            /**
             * One static list reused across calls: it is cleared and refilled, and the same object
             * is returned each time.
             */
            private static List<Data_Statement> statementArrayList = new ArrayList<>();
            private static List<Data_Statement> jsonParse(String jsonArray) {
                try {
                    JSONArray jArray = new JSONArray(jsonArray);
                    statementArrayList.clear();
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jObject = jArray.getJSONObject(i);
                        Data_Statement row = new Data_Statement();
                        // Keys "a", "b" and "c" map to date, item number and amount; a missing key
                        // throws JSONException and the method returns null.
                        row.setTransactionDate(jObject.getString("a"));
                        row.setItemNo(jObject.getString("b"));
                        row.setAmount(Float.valueOf(jObject.getString("c")));
                        statementArrayList.add(row);
                    }
                    return statementArrayList;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }

    }

    public static class ViewStatementDialog extends DialogFragment {
        /**
         * Stays null in an instance recreated by the system, which onCreateView uses to close such
         * a dialog.
         */
        Context context;
        String printList;

        private void setup(Context context, FragmentManager fm, List<Data_Statement> list, String now) {
            ViewStatementDialog viewStatementDialog = new ViewStatementDialog();
            viewStatementDialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            viewStatementDialog.show(fm, "RBdialogTag");
            viewStatementDialog.setCancelable(false);
            // The print text lives only in an instance field. If the dialog is recreated by the
            // system, printList is null and the dialog closes.
            viewStatementDialog.getDataList(context, list, now);
        }

        /**
         * Builds the text in this order: print time, heading, rule, one line per row, closing rule
         * and three blank lines. It must run before onCreateView, which only displays printList.
         */
        void getDataList(Context context, List<Data_Statement> list, String now) {
            this.context = context;
            printList = "";
            DecimalFormat df2 = new DecimalFormat();
            // The running balance keeps the cents: for amounts 10.9 then 5.5 the balance column
            // shows 10.9, then 16.4.
            float sum_balance = 0;
            df2.setMaximumFractionDigits(2);
            StringBuilder sb = new StringBuilder();
            sb.delete(0, sb.length());
            String t1 = "\nDate Printed : " + now + "\n";
            // The heading is the statement2 string between one asterisk and five asterisks.
            String t2 = "*" + context.getText(R.string.statement2) + "*****\n";
            String line1 = "******************************\n";
            sb.append(t1);
            sb.append(t2);
            sb.append(line1);
            String t3 = "", t4;
            for (int i = 0; i < list.size(); i++) {
                sum_balance += list.get(i).getAmount();
                // Each line has characters 5 to 9 of the date (MM-dd for a yyyy-MM-dd date) and
                // the item number in brackets. Then comes the amount with "$", padded to 9, so
                // 10.9 becomes "    $10.9". Last is the running balance formatted by df2 and
                // padded to 6.
                t4 = list.get(i).getTransactionDate().substring(5, 10) + " [" + list.get(i).getItemNo() + "] " + com.google.common.base.Strings.padStart("$" + list.get(i).getAmount(), 9, ' ') + "   " + com.google.common.base.Strings.padStart("$" + df2.format(sum_balance), 6, ' ') + "\n";
                t3 += t4;
            }
            sb.append(t3);
            sb.append("******************************\n\n\n");
            printList = sb.toString();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (context == null) {   // recreated by the system, without what setup() hands over
                return ShowAlertDialog.closeRecreated(this);
            }
            View layout = inflater.inflate(R.layout.dialog_viewreport, container, false);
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
                    // Sends the statement text to BtPrint4 as the "printList" extra and closes the
                    // dialog.
                    Intent printIntent = new Intent(getActivity(), BtPrint4.class);
                    printIntent.putExtra("printList", printList);
                    startActivity(printIntent);
                    dismiss();
                }
            });
            Button btn_share = (Button) layout.findViewById(R.id.order_share_report);
            btn_share.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Shares the same text as text/plain through a chooser, then closes the
                    // dialog.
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
