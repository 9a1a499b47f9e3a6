/*
 * Gets the account balance from the server as a float by running one AsyncTask and blocking until
 * it gives a result. getBalance stores the activity in a static field, which doInBackground later
 * uses through fetchWebData, and then waits up to three seconds. A timeout, an error or a
 * non-numeric reply all yield 0.
 */
package com.allator.huahui1.http;

import android.app.Activity;
import android.os.AsyncTask;

import com.allator.huahui1.MainActivity;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ParseAccountBalance extends AsyncTask<String, Float, Float>{

    private static final String URL_WEB="https://www.appserver.example/android/android_parse_account_balance.php";
    /**
     * getBalance overwrites this before each task runs, and the background thread then reads it.
     */
    private static Activity activity=new MainActivity();


    public static float getBalance(Activity activity){
        ParseAccountBalance.activity =activity;

        ParseAccountBalance parseAccountBalance=new ParseAccountBalance();
        // The string argument is not read by doInBackground.
        parseAccountBalance.execute("");

        try{
            // Blocks the calling thread for at most 3000 ms while waiting for doInBackground's
            // value.
            return parseAccountBalance.get(3000, TimeUnit.MILLISECONDS).floatValue();

        }catch(InterruptedException e){
            e.printStackTrace();
        }catch (ExecutionException e){
            e.printStackTrace();
        }catch (TimeoutException e){
            e.printStackTrace();
        }

        // Reached after an interruption, a task error or a timeout.
        return 0f;
    }



    @Override
    protected Float doInBackground(String... params){
        //fetch data
        Float accountBal ;
        try{
            // Prefixing "" turns a null reply into "null"; that text or an empty body throws
            // NumberFormatException, which becomes 0.
            accountBal=Float.parseFloat(""+fetchWebData());
        }catch (NumberFormatException e){
            accountBal=0f;
        }

        return accountBal;

    }    //    doInBackground()


    @Override
    protected void onPostExecute(Float accountBal){
        // The result is not used here; getBalance takes it through get().
        super.onPostExecute(accountBal);

    }    //    onPostExecute()



    public String fetchWebData(){
        return MyHttpURLConnection.fetchWebData(activity, URL_WEB, "");
    }

}
