/*
 * Fetches the draws of a given day from a web service and hands them to the host activity, which
 * must implement CallBack. Constructing the object sets StrictMode policies, binds the activity as
 * the callback and starts the AsyncTask at once. The task shows the progress bar, sends
 * preparedData through MyHttpURLConnection.fetchWebData on a background thread, and parses the
 * JSON array reply into Data_DrawNos objects. Back on the UI thread it hides the bar and passes
 * the list on.
 */
package com.allator.huahui1.http;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.StrictMode;
import android.view.View;
import android.widget.ProgressBar;

import com.allator.huahui1.data.Data_DrawNos;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnectionFragment07ParseDrawNoOfAnyDay {

    private String preparedData;
    private Activity activity;
    private static final String URL_WEB = "https://www.drawservice.example/android/android_member_parse_draw_no_of_any_day.php";
    private static CallBack callBack;
    private ProgressBar pb;

    public HttpConnectionFragment07ParseDrawNoOfAnyDay(Activity activity, String preparedData, ProgressBar pb) {

        // The thread policy covers the calling thread and only logs disk or network use; the VM
        // policy covers the whole process and kills it when a SQLite or closable object is leaked.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads()
                .detectDiskWrites().detectNetwork().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
        this.preparedData = preparedData;
        this.activity = activity;
        this.pb = pb;
        // callBack is static, so each new instance redirects results to its own activity; an
        // activity that does not implement CallBack throws ClassCastException here.
        callBack = (CallBack) activity;
        MyAsyncTask asyncTask = new MyAsyncTask();
        asyncTask.execute("");
    }

    public interface CallBack {
        void HttpFragment07ParseDrawNoOfTheDayCallback(Boolean ok, List<Data_DrawNos> datas);
    }

    private class MyAsyncTask extends AsyncTask<String, String, List<Data_DrawNos>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected List<Data_DrawNos> doInBackground(String... arg) {

            List<Data_DrawNos> data = null;
            String jsonData = MyHttpURLConnection.fetchWebData(activity, URL_WEB, preparedData);

            // Replies "no_data" or "no_session", or any text without '{', leave data null and skip
            // parsing.
            if (!jsonData.equals("no_data") && !jsonData.equals("no_session") && jsonData.contains("{"))
                data = JSONParser.jsonParse(jsonData);
            return data;
        }

        @Override
        protected void onPostExecute(List<Data_DrawNos> drawNos) {
            pb.setVisibility(View.INVISIBLE);
            try {
                // A null list makes size() throw, which the catch absorbs, so the callback fires
                // only for a non-empty list, e.g. three draws, and never for an empty or failed
                // fetch.
                if (drawNos.size() > 0) {
                    callBack.HttpFragment07ParseDrawNoOfTheDayCallback(true, drawNos);
                }
            } catch (NullPointerException e) {//当为UnAuthoried时会捕捉
                e.printStackTrace();
            }
        }
    }

    private static class JSONParser {

        private static List<Data_DrawNos> list = new ArrayList<>();

        /**
         * Maps keys a to f onto the draw's id, number, date, time, item number and game id; a
         * missing key or a non-numeric a, e or f throws JSONException and the whole result becomes
         * null.
         */
        static List<Data_DrawNos> jsonParse(final String json) {

            List<Data_DrawNos> result;
            try {
                JSONArray jArray = new JSONArray(json);
                list = new ArrayList<>();   // a new list, so one handed out before is left as it was
                JSONObject jObject;
                for (int i = 0; i < jArray.length(); i++) {
                    jObject = jArray.getJSONObject(i);
                    Data_DrawNos d = new Data_DrawNos();

                    d.setDraw_id(jObject.getInt("a"));
                    d.setDraw_no(jObject.getString("b"));
                    d.setDraw_date(jObject.getString("c"));
                    d.setDraw_time(jObject.getString("d"));
                    d.setItem_no(jObject.getInt("e"));
                    d.setGame_id(jObject.getInt("f"));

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
}
