/*
 * Lists draw results for a chosen date in a RecyclerView. Constructing HttpConnection starts an
 * AsyncTask that reads boss_id from the "all_data" preferences. If boss_id is positive, the task
 * sends it with the selected date to the server and parses a JSON array reply into Data rows on
 * the background thread. On the main thread onPostExecute then either swaps the static displayList
 * that the adapter reads, or clears it and shows a dialog where the reply calls for one, and
 * reports the outcome through the activity as CallBack. displayList, callBack and the progress bar
 * are static, so all adapters and requests share them.
 */
package com.allator.huahui1.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allator.huahui1.R;
import com.allator.huahui1.dialog.ShowAlertDialog;
import com.allator.huahui1.http.MyHttpURLConnection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultPage_RecyclerViewAdapter extends RecyclerView.Adapter<ResultPage_RecyclerViewAdapter.MyViewHolder>{

    /**
     * Null until the first successful request; getItemCount reports 0 while it is null.
     */
    private static List<Data> displayList;
    private LayoutInflater inflater;
    private Activity activity;

    public ResultPage_RecyclerViewAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ResultPage_RecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View singleView = inflater.inflate(R.layout.recycler_row, parent, false);
        return new MyViewHolder(singleView);
    }

    @Override
    public void onBindViewHolder(ResultPage_RecyclerViewAdapter.MyViewHolder holder, int position) {
        Data row = displayList.get(position);
        if (row != null) {
            holder.pantun1.setText(row.getPantun1());
            holder.pantun2.setText(row.getPantun2());
            holder.pantun3.setText(row.getPantun3());
            holder.pantun4.setText(row.getPantun4());
            // org.json's getString turns a JSON null into the text "null", so both that and an
            // empty result show "?".
            if (row.getDrawResult().length() > 0 && !row.getDrawResult().equals("null")) {
                holder.result.setText(row.getDrawResult());
            } else {
                holder.result.setText("?");
            }
            String remark = formatRemark(row.getText());
            // drawTime needs at least five characters; for example "19:30:00" is cut to "19:30",
            // and a shorter value throws StringIndexOutOfBoundsException.
            holder.item_no.setText(" [" + row.getItemNo() + "]  " + row.getDrawDate() + "  " + row.getDrawTime().substring(0, 5) + "  " + remark);
        }
    }

    @Override
    public int getItemCount() {
        // A null displayList throws NullPointerException here, which is caught so the list counts
        // as empty before any data has loaded.
        int i;
        try {
            i = displayList.size();
        } catch (NullPointerException ne) {i = 0;}
        return i;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView pantun1, pantun2, pantun3, pantun4,item_no, result;

        MyViewHolder(final View itemView) {
            super(itemView);
            pantun1 = (TextView)itemView.findViewById(R.id.pantun1);
            pantun2 = (TextView)itemView.findViewById(R.id.pantun2);
            pantun3 = (TextView)itemView.findViewById(R.id.pantun3);
            pantun4 = (TextView)itemView.findViewById(R.id.pantun4);
            item_no = (TextView)itemView.findViewById(R.id.item_no);
            result = (TextView)itemView.findViewById(R.id.result);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Wraps a non-empty remark in brackets, so "late" becomes "[ late ]". An empty remark, the
     * text "null", or a null reference (whose NullPointerException is caught) gives "".
     */
    private String formatRemark(String remark){
        String s="";
        try {
            if (remark.length() >= 1 && !remark.equals("null")) {
                s = "[ "+remark+" ]";
            } else {
                s = "";
            }
        } catch(Exception e) {}
        return s;
    }

    /**
     * Runs on the AsyncTask's background thread and turns the reply text into Data rows.
     */
    private static class JSONParser{

        static List<Data> dataList = new ArrayList<Data>();

        /**
         * Returns a new list, or null when the text is not a JSON array, when any object lacks one
         * of the keys "a" to "o", or when "f" is not a number. In each of those cases getString,
         * getInt or the JSONArray constructor throws JSONException.
         */
        static List<Data> jsonParse(String jsonArray){

            try{
                JSONArray jArray = new JSONArray(jsonArray);
                //load all the data into a new "dataList", so the one the page shows is not changed by this thread
                dataList = new ArrayList<Data>();
                // Keys "a" to "o" map one to one, in order, onto the Data fields set below.
                for (int i=0; i<jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    //get all the data
                    Data row = new Data();

                    row.setDrawResult(jObject.getString("a"));
                    row.setDrawId(jObject.getString("b"));
                    row.setDrawDate(jObject.getString("c"));
                    row.setDrawTime(jObject.getString("d"));
                    row.setItemNo(jObject.getString("e"));
                    row.setIsActive(jObject.getInt("f"));
                    row.setPantun1(jObject.getString("g"));
                    row.setPantun2(jObject.getString("h"));
                    row.setPantun3(jObject.getString("i"));
                    row.setPantun4(jObject.getString("j"));
                    row.setText(jObject.getString("k"));
                    row.setA1(jObject.getString("l"));
                    row.seta1Message1(jObject.getString("m"));
                    row.seta1Message2(jObject.getString("n"));
                    row.setA2(jObject.getString("o"));

                    //add each object to dataList
                    dataList.add(row);
                }
            }
            catch(JSONException e)
            {e.printStackTrace();
                return null;
            }
            return dataList;
        }
    }

    /**
     * Plain holder for one draw row; its private accessors are usable throughout the enclosing
     * adapter because it is nested in the same top-level class.
     */
    private static class Data {

        String drawId,
                drawDate,
                drawTime,
                itemNo;

        String drawResult;
        String pantun1, pantun2, pantun3, pantun4;
        int isActive;

        String text, a1, a1Message1, a1Message2, a2;

        private String getDrawId() {
            return drawId;
        }
        private void setDrawId(String drawId) {
            this.drawId = drawId;
        }
        private String getDrawDate() {
            return drawDate;
        }
        private void setDrawDate(String drawDate) {
            this.drawDate = drawDate;
        }
        private String getDrawTime() {
            return drawTime;
        }
        private void setDrawTime(String drawTime) {
            this.drawTime = drawTime;
        }
        private String getItemNo() {
            return itemNo;
        }
        private void setItemNo(String itemNo) {
            this.itemNo = itemNo;
        }
        private String getDrawResult() {
            return drawResult;
        }
        private void setDrawResult(String drawResult) {
            this.drawResult = drawResult;
        }
        private String getPantun1() {
            return pantun1;
        }
        private void setPantun1(String pantun1) {
            this.pantun1 = pantun1;
        }
        private String getPantun2() {
            return pantun2;
        }
        private void setPantun2(String pantun2) {
            this.pantun2 = pantun2;
        }
        private String getPantun3() {
            return pantun3;
        }
        private void setPantun3(String pantun3) {
            this.pantun3 = pantun3;
        }
        private String getPantun4() {
            return pantun4;
        }
        private void setPantun4(String pantun4) {
            this.pantun4 = pantun4;
        }
        private int getIsActive() {
            return isActive;
        }
        private void setIsActive(int isActive) {
            this.isActive = isActive;
        }
        private String getText() {
            return text;
        }
        private void setText(String text) {
            this.text = text;
        }
        private String getA1() {
            return a1;
        }
        private void setA1(String a1) {
            this.a1 = a1;
        }
        private String geta1Message1() {
            return a1Message1;
        }
        private void seta1Message1(String a1Message1) {
            this.a1Message1 = a1Message1;
        }
        private String geta1Message2() {
            return a1Message2;
        }
        private void seta1Message2(String a1Message2) {
            this.a1Message2 = a1Message2;
        }
        private String getA2() {
            return a2;
        }
        private void setA2(String a2) {
            this.a2 = a2;
        }
    }

    /**
     * Static and set from the activity in each HttpConnection constructor, so the most recent
     * request's activity receives every result.
     */
    private static CallBack callBack;

    public interface CallBack {
        void ResultPageHttpCallback(Boolean success);
    }

    /**
     * Constructing an instance is what starts the request; there is no separate start method.
     */
    public static class HttpConnection {

        /**
         * Already includes "=", so only the id number is appended to it.
         */
        private static final String BOSS_ID = "boss_id=";

        private static final String URL_WEB = "https://www.app-server.example/android/android_parse_draw_result_non_member.php";
        private static final String SELECTED_DATE = "selected_date";
        String selected_date;
        /**
         * Static, so each new HttpConnection replaces the bar that the running tasks show and
         * hide.
         */
        static ProgressBar pb;
        Activity activity;

        /**
         * The StrictMode policies are process-wide. The thread policy logs disk and network use on
         * the calling thread, and the VM policy logs and then ends the process when a Closeable or
         * SQLite object is leaked. callBack and the fields are set before execute because the task
         * reads them.
         */
        public HttpConnection(String selected_date, ProgressBar pb, Activity activity) {
            //turn on strict mode
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads().detectDiskWrites().detectNetwork()
                    .penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());

            this.selected_date = selected_date;
            this.pb = pb;
            this.activity = activity;

            // Throws ClassCastException if the activity does not implement CallBack.
            callBack = (CallBack)activity;

            MyAsyncTask task = new MyAsyncTask();
            task.execute("");
        }//constructor

        class MyAsyncTask extends AsyncTask<String, String, String> {
            /**
             * Stays null unless the reply contained "{" and parsed without error.
             */
            List<Data> parsedList;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(String... params) {

                // fetchWebData returns "" when no positive boss_id is stored; "" contains no "{",
                // so nothing is parsed and onPostExecute clears the list.
                String jsonData = fetchWebData();
                if(!jsonData.equals("no_data") && !jsonData.equals("no_session")){
                    if(jsonData.contains("{")){
                        parsedList = JSONParser.jsonParse(jsonData);
                    }
                }
                return jsonData;
            }

            @Override
            protected void onPostExecute(String jsonData) {
                pb.setVisibility(View.INVISIBLE);

                // Branch order decides the outcome. "no_data" and "no_session" show a dialog and
                // clear the list. Any other reply without "{", or one whose parse failed, clears
                // silently. Only a parsed reply replaces displayList and reports success.
                if (jsonData.equals("no_data")) {
                    ShowAlertDialog.showDialog(activity, "Message:", "no data ?");
                    clearAdapterContent();
                } else if (jsonData.equals("no_session")) {
                    ShowAlertDialog.showDialog(activity, "Message", "session expired ?");
                    clearAdapterContent();
                } else if (!jsonData.contains("{") || parsedList == null) {
                    clearAdapterContent();
                } else if(jsonData.contains("{")){
                    // The list the page reads is swapped here, on the thread that draws it
                    displayList = parsedList;
                    callBack.ResultPageHttpCallback(true);
                }
            }//end of onPostExecute()

            /**
             * Empties the shared list in place and reports failure. If no list has ever loaded, it
             * does nothing and sends no callback.
             */
            void clearAdapterContent(){
                if(displayList!=null){
                    displayList.clear();
                    callBack.ResultPageHttpCallback(false);
                }
            }
        }//class MyAsyncTask

        /**
         * Runs on the background thread. With no stored boss_id, the default 0 means no request is
         * made and "" is returned.
         */
        private String fetchWebData() {
            String s = "";
            SharedPreferences sharedPreferences = 
                    activity.getSharedPreferences("all_data", Context.MODE_PRIVATE);

            int bid = sharedPreferences.getInt("boss_id", 0);

            if (bid > 0) {

                Log.e("fsdfsdafsa", "" + bid);

                //prepare the request parameters
                String data =
                        SELECTED_DATE + "=" + selected_date +
                                "&" + BOSS_ID + bid;

                s = MyHttpURLConnection.fetchWebData(activity,URL_WEB, data);
            }

            return s;
        }//end of fetchWebData()
    }//end of HttpConnection class
}
