/*
 * Runs the login screen: it fills the email, password and group fields from the "login_data"
 * preferences, starts one MyLoginAsyncTask right away with an empty argument, and starts another
 * one with "click" each time the button is pressed while the device is online. Each task first
 * saves or clears the remembered fields based on the checkbox, then calls MyHttpURLConnection on a
 * background thread and returns a string. That string is either a known failure code, which shows
 * an error dialog, or JSON. The JSON is parsed into a Data_User and copied into the "all_data"
 * preferences, and MainActivity opens only when the user's is_active value is 1.
 */
package com.allator.huahui1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.allator.huahui1.adapter.LoginActivity_SpinnerAdapter;
import com.allator.huahui1.data.Data_User;
import com.allator.huahui1.dialog.ShowAlertDialog;
import com.allator.huahui1.http.MyHttpURLConnection;
import com.allator.huahui1.utils.LocaleHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private static final String SELECTED_LANGUAGE = "Locale.Helper.Selected.Language";
    private Button btn;
    private String username;
    private String password;
    private Activity activity;
    private ProgressBar pb;
    private Toolbar toolbar;

    private EditText etEmail, etPassword, etDealerGroup;

    /**
     * Static, so it is shared by every instance of this activity; recordEveryUser sets it after
     * each login that parses.
     */
    static String loginId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The current language is passed to the spinner helper, presumably so the saved language
        // shows as the initial choice.
        String dLocale = LocaleHelper.getLanguage(this);

        Spinner spinner01 = (Spinner) findViewById(R.id.spinner01);

        LoginActivity_SpinnerAdapter.getSpinner(
                this,
                R.layout.row_spinner,
                R.id.textView99,
                R.array.language,
                R.array.flag,
                spinner01,
                dLocale);

        activity = this;
        pb = (ProgressBar) this.findViewById(R.id.login_progressBar);
        // Hidden until a MyLoginAsyncTask starts; onPreExecute shows it and onPostExecute hides it
        // again.
        pb.setVisibility(View.INVISIBLE);

        SharedPreferences pref;
        // The same "login_data" file that rememberMe writes or clears, so fields saved on an
        // earlier run show up here.
        pref = this.getSharedPreferences("login_data", Context.MODE_PRIVATE);

        etEmail = (EditText) findViewById(R.id.et_email);
        etEmail.setText(pref.getString("login_email", ""));

        etPassword = (EditText) findViewById(R.id.et_password);
        etPassword.setText(pref.getString("login_password", ""));


        etDealerGroup = (EditText) findViewById(R.id.et_dealer_group);
        etDealerGroup.setText(pref.getString("login_groupcode", ""));


        btn = (Button) this.findViewById(R.id.login_button);
        btn.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                // Only email and password are read here and passed to the click login; the group
                // code field is kept only by rememberMe.
                username = etEmail.getText().toString();
                password = etPassword.getText().toString();
                // The offline check happens only on a button press; the automatic task started at
                // the end of onCreate runs without it.
                if(isOnline() == false){
                    ShowAlertDialog.showDialog(
                            LoginActivity.this,
                            (String) LoginActivity.this.getText(R.string.alert),
                            (String) LoginActivity.this.getText(R.string.please_connect_to_internet));
                }else{
                    MyLoginAsyncTask loginAsyncTask = new MyLoginAsyncTask();
                    // The "click" argument makes doInBackground use the typed credentials instead
                    // of autoConnect.
                    loginAsyncTask.execute("click");
                }
            }
        });

        // Any argument other than "click", here the empty string, sends doInBackground to
        // autoConnect, so a login is tried as soon as the screen opens.
        MyLoginAsyncTask loginAsyncTask = new MyLoginAsyncTask();
        loginAsyncTask.execute("");
    }

    /**
     * This public method takes a single View, which is the signature a layout onClick attribute
     * needs. It saves or clears the stored fields whenever the box is toggled.
     */
    public void onClickLoginCheckBox (View view) {
        rememberMe();

    }

    private void rememberMe() {
        CheckBox checkBox = (CheckBox) findViewById(R.id.login_checkBox);
        // When checked, it writes all three current field values into "login_data". When
        // unchecked, it wipes the whole file and also empties the three fields on screen.
        if(checkBox.isChecked() == true){
            SharedPreferences pref;
            pref = this.getSharedPreferences("login_data", Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("login_email", etEmail.getText().toString());
            editor.putString("login_password", etPassword.getText().toString());
            editor.putString("login_groupcode", etDealerGroup.getText().toString());
            editor.apply();

            Toast.makeText(this, "Data is set to remember!", Toast.LENGTH_SHORT).show();
        }else{
            SharedPreferences pref = this.getSharedPreferences("login_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.clear();
            editor.apply();

            etEmail.setText("");
            etPassword.setText("");
            etDealerGroup.setText("");
            Toast.makeText(this, "Data is cleared!", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A network that is only connecting also counts as online, so a later request can still
        // fail while the link comes up.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * All three type parameters are String: the argument chooses the login mode, progress is never
     * published, and the result is a code or a JSON text that onPostExecute reads on the UI
     * thread.
     */
    private class MyLoginAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Because this runs on the UI thread before every login, including the automatic one,
            // the remembered fields are made to match the checkbox each time a request starts.
            rememberMe();
            pb.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {

            // Only the first argument is read; execute always passes exactly one here.
            if(params[0].equals("click")){
                return MyHttpURLConnection.connect(username, password, activity);
            }else{
                return MyHttpURLConnection.autoConnect(activity);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPostExecute(String jsonData) {
            pb.setVisibility(View.INVISIBLE);

            // The exact failure codes are checked first. Any other text is treated as a possible
            // success and passed to the JSON branch.
            if (jsonData.equals("failed_usernameorpassword_blank")) {
                ShowAlertDialog.showDialog(
                        LoginActivity.this,
                        (String) activity.getText(R.string.error),
                        (String) activity.getText(R.string.username_or_password_must_not_be_blank));
            } else if (jsonData.equals("failed_login")) {
                ShowAlertDialog.showDialog(
                        LoginActivity.this,
                        (String) activity.getText(R.string.error),
                        (String) activity.getText(R.string.login_failed));
            } else if (jsonData.equals("failed_no_dialog")) {
                // failure that is reported without a dialog
            } else if (jsonData.equals("failed_activated")) {
                ShowAlertDialog.showDialog(
                        LoginActivity.this,
                        (String) activity.getText(R.string.error),
                        (String) activity.getText(R.string.your_account_is_not_active) + ", \n"
                                + (String) activity.getText(R.string.please_login_your_email_to_activate));
            } else {
                // A brace anywhere in the text is enough to try parsing it. Text without one shows
                // login_failed followed by unknown_error.
                if (jsonData.contains("{")) {
                    parseJsonAndPutSharedPreferences(jsonData);

                } else {
                    ShowAlertDialog.showDialog(
                            LoginActivity.this,
                            (String) activity.getText(R.string.error),
                            (String) activity.getText(R.string.login_failed) + ".... "
                                    + (String) activity.getText(R.string.unknown_error) + " \n");
                }

            }
        }
    }

    private void parseJsonAndPutSharedPreferences(String jsonData) {

        UserJSONParser userJSONParser = new UserJSONParser();

        List<Data_User> alluser = userJSONParser.parseUser(jsonData);

        // A null list means the parse failed. In that case nothing is stored, no dialog appears
        // and the user stays on this screen.
        if(alluser != null){
            // parseUser builds at most one user, so index 0 is the only element when the list is
            // not null.
            Data_User user = alluser.get(0);

            SharedPreferences allDataPref;
            allDataPref = this.getSharedPreferences("all_data", Context.MODE_PRIVATE);
            SharedPreferences.Editor allDataEditor = allDataPref.edit();
            allDataEditor.putString("loginid", user.getLoginid());
            allDataEditor.putString("name", user.getName());
            allDataEditor.putString("telephone", user.getTelephone());
            allDataEditor.putString("email", user.getEmail());
            allDataEditor.putString("date_created", user.getDate_created());
            allDataEditor.putString("boss_name", user.getBoss_name());
            allDataEditor.putFloat("sales_commission", user.getSales_commission());
            allDataEditor.putFloat("prize_commission", user.getPrize_commission());
            allDataEditor.putInt("sales_commission_owner_id", user.getSales_commission_owner_id());
            allDataEditor.putInt("prize_commission_owner_id", user.getPrize_commission_owner_id());
            allDataEditor.putInt("is_active", user.getIs_active());
            allDataEditor.putInt("is_deleted", user.getIs_deleted());
            allDataEditor.putFloat("credit_limit", user.getCredit_limit());
            allDataEditor.putInt("id", user.getId());
            allDataEditor.putFloat("cash_balance", user.getCash_balance());
            allDataEditor.putInt("boss_id", user.getBossId());

            // apply writes asynchronously. The stored values are written even when the user turns
            // out to be inactive below.
            allDataEditor.apply();

            recordEveryUser(user.getLoginid());

            // Any other is_active value leaves the user on the login screen with no message from
            // this method.
            if(user.getIs_active() == 1){
                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
            }
        }

    }

    /**
     * Keeps one int entry per login id in the "User" preferences. A new id starts at 0, and an id
     * already present keeps its current value, so logging in twice does not reset it.
     */
    private void recordEveryUser(String loginid) {
        loginId = loginid;
        SharedPreferences userPref = this.getSharedPreferences("User", Context.MODE_PRIVATE);
        if(!userPref.contains(loginId)){
            SharedPreferences.Editor userEditor = userPref.edit();
            userEditor.putInt(loginId, 0);
            userEditor.apply();
        }
    }

    private class UserJSONParser {
        /**
         * Returns either a one-element list or null. Any missing key or type mismatch raises
         * JSONException, which discards the partly filled user.
         */
        List<Data_User> parseUser(String json) {

            List<Data_User> alluser = null;

            try {
                JSONObject jObj = new JSONObject(json);

                Data_User user = new Data_User();

                alluser = new ArrayList<Data_User>();

                user.setName(jObj.getString("a"));
                user.setLoginid(jObj.getString("c"));
                user.setEmail(jObj.getString("d"));
                user.setTelephone(jObj.getString("e"));
                user.setDate_created(jObj.getString("f"));
                user.setBoss_name(jObj.getString("g"));
                // Credit limit is read as a string and parsed into a float. For example, a value
                // of "2500.5" becomes 2500.5f.
                user.setCredit_limit(Float.parseFloat("" + jObj.getString("h")));
                user.setIs_active(jObj.getInt("i"));
                user.setIs_deleted(jObj.getInt("j"));
                // The double is turned into text and then parsed, which narrows it to float
                // precision. For example, 0.15 becomes "0.15" and then 0.15f. The same applies to
                // l and p.
                user.setSales_commission(Float.parseFloat("" + jObj.getDouble("k")));
                user.setPrize_commission(Float.parseFloat("" + jObj.getDouble("l")));
                user.setSales_commission_owner_id(jObj.getInt("m"));
                user.setPrize_commission_owner_id(jObj.getInt("n"));
                user.setId(jObj.getInt("o"));
                user.setCash_balance(Float.parseFloat("" + jObj.getDouble("p")));
                user.setBossId(jObj.getInt("q"));


                alluser.add(user);

            } catch (JSONException e) {
                e.printStackTrace();
                // Reset explicitly because the list may already have been created before the
                // exception was thrown.
                alluser = null;
            }

            return alluser;
        }

    }
}
