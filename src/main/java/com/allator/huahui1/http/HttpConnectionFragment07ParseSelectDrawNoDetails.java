/*
 * Fetches the transactions of a selected draw and passes them to the host activity. The
 * constructor sets StrictMode policies, binds the activity as CallBack and starts the AsyncTask
 * straight away. The task fetches preparedData's reply on a background thread and parses a JSON
 * array into Data objects. Progress is reported to the activity through
 * HttpFragment07CallbackForProgressBar, true before the fetch and false after it, and a non-empty
 * result is delivered through HttpFragment07ParseSelectedDrawNoDetailsCallback.
 */
package com.allator.huahui1.http;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnectionFragment07ParseSelectDrawNoDetails {

    private String preparedData;
    private Activity activity;
    private static final String URL_WEB = "https://www.drawservice.example/android/android_member_parse_selected_draw_no.php";
    private static CallBack callBack;
    private ProgressBar pb;

    public HttpConnectionFragment07ParseSelectDrawNoDetails(Activity activity, String preparedData, ProgressBar pb) {

        // Thread-policy violations are only logged, while a leaked SQLite or closable object ends
        // the process because of penaltyDeath.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
                .detectDiskWrites().detectNetwork().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
        this.preparedData = preparedData;
        this.activity = activity;
        this.pb = pb;
        //callBack monitor activity
        callBack = (CallBack) activity;
        MyAsyncTask asyncTask = new MyAsyncTask();
        asyncTask.execute("");
    }

    /**
     * The activity must implement both methods: one receives the parsed rows, the other the
     * progress state.
     */
    public interface CallBack {
        void HttpFragment07ParseSelectedDrawNoDetailsCallback(Boolean ok, List<Data> datas);

        void HttpFragment07CallbackForProgressBar(Boolean progressOk);
    }

    private class MyAsyncTask extends AsyncTask<String, String, List<Data>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the activity can show its indicator
            // directly.
            callBack.HttpFragment07CallbackForProgressBar(true);
        }

        @Override
        protected List<Data> doInBackground(String... arg) {

            List<Data> data = null;
            String jsonData = MyHttpURLConnection.fetchWebData(activity, URL_WEB, preparedData);

            // Parsing is tried only when the reply is neither marker string and holds a '{';
            // otherwise null is returned.
            if (!jsonData.equals("no_data") && !jsonData.equals("no_session") && jsonData.contains("{"))
                data = JSONParser.jsonParse(jsonData);
            return data;
        }

        @Override
        protected void onPostExecute(List<Data> details) {
            // Progress is switched off first, so the indicator hides even when the list is null or
            // empty and no data callback follows.
            callBack.HttpFragment07CallbackForProgressBar(false);
            try {
                // A null result throws on size() and is caught; only a non-empty list reaches the
                // activity.
                if (details.size() > 0) {
                    callBack.HttpFragment07ParseSelectedDrawNoDetailsCallback(true, details);
                }
            } catch (NullPointerException e) {//当为UnAuthoried时会捕捉
                e.printStackTrace();
            }
        }
    }

    private static class JSONParser {

        private static List<Data> list = new ArrayList<>();

        /**
         * Reads keys a to f as strings: a becomes the transaction id, and b to f are parsed as
         * floats, e.g. "12.50" becomes 12.5f for the buy amount. A missing key makes getString
         * throw JSONException, and the method then returns null.
         */
        static List<Data> jsonParse(final String json) {

            List<Data> result;
            try {
                JSONArray jArray = new JSONArray(json);
                list = new ArrayList<>();   // a new list, so one handed out before is left as it was
                JSONObject jObject;
                for (int i = 0; i < jArray.length(); i++) {
                    jObject = jArray.getJSONObject(i);
                    Data d = new Data();

                    d.setTransactionId(jObject.getString("a"));
                    d.setBuyAmount(Float.valueOf(jObject.getString("b")));
                    d.setWinAmount(Float.valueOf(jObject.getString("c")));
                    d.setBonus(Float.valueOf(jObject.getString("d")));
                    d.setPayRate(Float.valueOf(jObject.getString("e")));
                    d.setComAmount(Float.valueOf(jObject.getString("f")));

                    list.add(d);
                }
                result = list;
            } catch (JSONException e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }
    }

    /**
     * Holds one transaction row; the parser fills the transaction id and the five amounts.
     */
    public static class Data {

        String transactionId, drawId, memberId;
        /**
         * Amounts are float, so decimal values such as 0.1 are held only approximately.
         */
        float buyAmount, winAmount, bonus, payRate, comAmount;

        public String getTransactionId() {
            return transactionId;
        }

        public void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
        }

        public String getDrawId() {
            return drawId;
        }

        public void setDrawId(String drawId) {
            this.drawId = drawId;
        }

        public String getMemberId() {
            return memberId;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public float getBuyAmount() {
            return buyAmount;
        }

        public void setBuyAmount(float buyAmount) {
            this.buyAmount = buyAmount;
        }

        public float getWinAmount() {
            return winAmount;
        }

        public void setWinAmount(float winAmount) {
            this.winAmount = winAmount;
        }

        public float getBonus() {
            return bonus;
        }

        public void setBonus(float bonus) {
            this.bonus = bonus;
        }

        public float getPayRate() {
            return payRate;
        }

        public void setPayRate(float payRate) {
            this.payRate = payRate;
        }

        public float getComAmount() {
            return comAmount;
        }

        public void setComAmount(float comAmount) {
            this.comAmount = comAmount;
        }
    }
}
