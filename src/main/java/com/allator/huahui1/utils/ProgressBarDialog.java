/*
 * A title-less dialog fragment that cannot be cancelled; it inflates the progressbar layout and
 * keeps a reference to its ProgressBar. MyHandler creates a dialog instance the first time it
 * handles any message and keeps it for later messages.
 */
package com.allator.huahui1.utils;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.allator.huahui1.R;

public class ProgressBarDialog extends DialogFragment{

    private ProgressBar progressBar;
    private Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view;


        view=inflater.inflate(R.layout.progressbar, container);
        FragmentManager fragmentManager=getFragmentManager();

        setStyle(STYLE_NO_TITLE, 0);
        // A fragment whose view is being created is already added, so it is not shown again
        // from here.
        if (!isAdded()) {
            show(fragmentManager, "progress_bar_dialog_Tag");
        }
        // Back presses and outside touches will not dismiss the dialog, so code must dismiss it.
        setCancelable(false);

        // The bar is looked up in the view inflated above, so the layout must contain the id
        // progressBar.
        progressBar=(ProgressBar)view.findViewById(R.id.progressBar);


        return view;
    }   //    onCreateView()


    public void setActivity(Activity activity){
        this.activity=activity;
    }


    public static class MyHandler extends Handler{
        /**
         * Null until the first message arrives, then reused for every message after that.
         */
        ProgressBarDialog progressDialog;

        @Override
        public void handleMessage(Message message){
            if(progressDialog==null){
                progressDialog=new ProgressBarDialog();
            }

        }   //    handleMessage()


    }


}
