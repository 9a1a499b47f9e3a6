/*
 * Shows a non-cancelable dialog with a scrolling text and three buttons: close, print, and share
 * as plain text. setup shows the dialog and then calls getDataList, which stores the context and
 * sets printList. onCreateView closes a dialog recreated by the system, since it has no context.
 * Otherwise it shows printList, which the print button passes to BtPrint4 and the share button
 * passes to a system chooser.
 */
package com.allator.huahui1.dialog;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.allator.huahui1.R;
import com.allator.huahui1.bt_printer.BtPrint4;
import com.allator.huahui1.data.Data_SuccessBet;

import java.text.DecimalFormat;
import java.util.List;

public class PaidWinningDialog extends DialogFragment {

    /**
     * Set only by getDataList; a null here marks an instance the system recreated.
     */
    private Context context;

    /**
     * One text drives all three outputs: the view, the print extra and the share extra.
     */
    private String printList;

    public static void setup(Context context, FragmentManager fm,List<Data_SuccessBet> successList) {
        PaidWinningDialog paidWinningDialog = new PaidWinningDialog();
        paidWinningDialog.setStyle(STYLE_NO_TITLE, 0);
        // show() only queues the transaction, so getDataList still runs before onCreateView reads
        // the fields.
        paidWinningDialog.show(fm, "paidDialogTag");
        paidWinningDialog.setCancelable(false);

        paidWinningDialog.getDataList(context,successList);

    }

    private void getDataList(Context context,List<Data_SuccessBet> successList) {
        this.context = context;

        // Starts as an empty string, so the view, print and share all get "" rather than null.
        printList = "";
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(4);
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.delete(0, stringBuffer.length());
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {   // recreated by the system, without what setup() hands over
            return ShowAlertDialog.closeRecreated(this);
        }
        // attachToRoot is false, so the inflated root itself is returned as the dialog's view.
        View layout = inflater.inflate(R.layout.dialog_betsuccess, container, false);
        TextView number =(TextView) layout.findViewById(R.id.number_successlist);
        // Lets long text scroll inside the fixed TextView.
        number.setMovementMethod(new ScrollingMovementMethod());
        number.setText(printList);

        final Button btn_cancel = (Button) layout.findViewById(R.id.betsuccess_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        final Button btn_print = (Button) layout.findViewById(R.id.betsuccess_print);
        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent printIntent = new Intent(getActivity(), BtPrint4.class); //Pass data to print_bt activity
                // Passes the text under the extra key "printList" to the BtPrint4 activity.
                printIntent.putExtra("printList", printList);
                startActivity(printIntent);
                dismiss();

            }
        });

        final Button btn_share = (Button) layout.findViewById(R.id.betsuccess_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent();
                // A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app that
                // accepts shared text.
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, printList);
                sendIntent.setType("text/plain");
                // context comes from setup(); a dialog recreated without it has closed in
                // onCreateView.
                startActivity(Intent.createChooser(sendIntent, context.getText(R.string.share_with)));
                dismiss();
            }
        });
        return layout;
    }
}
