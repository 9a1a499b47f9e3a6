/*
 * Changes the user's password on the server. Constructing
 * HttpURLConnection_SettingPage_ChangePassword stores the old and new passwords and at once starts
 * an AsyncTask. In the background the task sends both passwords, URL-encoded, with
 * targetAjax=change_password through MyHttpURLConnection. On the main thread it maps the reply
 * text to an error or success dialog. A reply that matches none of the checked strings shows
 * nothing.
 */
package com.allator.huahui1.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.StrictMode;

import com.allator.huahui1.R;
import com.allator.huahui1.dialog.ShowAlertDialog;
import com.allator.huahui1.http.MyHttpURLConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SettingPage_ChangePassword {

    public static class HttpURLConnection_SettingPage_ChangePassword {

        private Activity activity;
        private static final String URL_WEB = "https://www.app-server.example/android/android_member_change_password.php";
        private static final String TARGETAJAX = "targetAjax";
        private static final String OLD_PASSWORD = "old_password";
        private static final String NEW_PASSWORD = "new_password";
        private String np, op;

        /**
         * The StrictMode policies are process-wide, and the VM policy ends the process on a leaked
         * Closeable or SQLite object. op and np are set before execute because doInBackground
         * reads them through fetchWebData.
         */
        public HttpURLConnection_SettingPage_ChangePassword(Activity activity, String oldpassword, String newpassword) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads().detectDiskWrites().detectNetwork()
                    .penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .detectLeakedClosableObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());

            this.activity = activity;

            this.op = oldpassword;
            this.np = newpassword;

            MyAsyncTask task = new MyAsyncTask();
            task.execute("");
        }//constructor

        private class MyAsyncTask extends AsyncTask<String, String, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {
                return fetchWebData();
            }

            @Override
            protected void onPostExecute(String jsonData) {
                // Checked first: "password_empty" or any reply containing "Failed" shows the
                // empty-password message, whatever else the reply says.
                if (jsonData.equals("password_empty") || jsonData.contains("Failed")) {
                    ShowAlertDialog.showDialog(activity, activity.getText(R.string.error).toString(), activity.getText(R.string.password_empty).toString());
                } else if (jsonData.equals("old_password_failed")) {
                    ShowAlertDialog.showDialog(activity, activity.getText(R.string.error).toString(), activity.getText(R.string.old_password_failed).toString());
                } else if (jsonData.equals("failed_login")) {
                    ShowAlertDialog.showDialog(activity, activity.getText(R.string.error).toString(), activity.getText(R.string.your_session_has_ended).toString());
                } else if (jsonData.equals("done")) {
                    ShowAlertDialog.showDialog(activity, activity.getText(R.string.success).toString(), activity.getText(R.string.password_changed).toString());
                }
            }//end of onPostExecute()
        }//class MyAsyncTask

        /**
         * Public and blocking, so it makes the network call on whatever thread calls it; the task
         * calls it from doInBackground. For example, an old password "a b&c" is sent as
         * "old_password=a+b%26c".
         */
        public String fetchWebData() {
            String data = TARGETAJAX + "=change_password" +
                    "&" + OLD_PASSWORD + "=" + encode(op) +
                    "&" + NEW_PASSWORD + "=" + encode(np);

            return MyHttpURLConnection.fetchWebData(activity,URL_WEB, data);
        }//end of fetchWebData()

        /**
         * A null password is sent as an empty value. UTF-8 support is required on every Java
         * platform, so the exception branch is not expected to run.
         */
        private static String encode(String value) {
            if (value == null) {
                return "";
            }
            try {
                return URLEncoder.encode(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }//end of HttpURLConnection class
}
