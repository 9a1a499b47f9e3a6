/*
 * Shows a titled, scrolling text in a non-cancelable dialog with close, print and share buttons.
 * setup sets the context directly and passes the title and body through passVariables after show()
 * has queued the dialog, so both are set before onCreateView runs. The title is only displayed,
 * while the body is shown, sent to BtPrint4 and shared as plain text. An instance recreated by the
 * system has none of these fields and closes in onCreateView.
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

public class PrintShareTextDialog extends DialogFragment {

    /**
     * Null only on an instance not made by setup, which onCreateView closes.
     */
    private Context context;

    private String title;
    private String body;

    public static void setup(Context context, FragmentManager fm,String title, String body) {
        PrintShareTextDialog printShareTextDialog = new PrintShareTextDialog();
        printShareTextDialog.setStyle(STYLE_NO_TITLE, 0);
        // show() only queues the transaction, so the assignments below are in place when
        // onCreateView runs.
        printShareTextDialog.show(fm, "RBdialogTag");
        printShareTextDialog.setCancelable(false);
        printShareTextDialog.context = context;
        printShareTextDialog.passVariables(title,body);
    }

    /**
     * Stores the two strings as given; onCreateView reads them, so this must run before the view
     * is built.
     */
    public void passVariables(String title,String body){
        this.title = title;
        this.body = body;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (context == null) {   // recreated by the system, without what setup() hands over
            return ShowAlertDialog.closeRecreated(this);
        }
        View layout = inflater.inflate(R.layout.dialog_printsharetextcustom, container, false);
        TextView dtitle =(TextView) layout.findViewById(R.id.printshare_title);
        dtitle.setText(title);

        TextView dbody =(TextView) layout.findViewById(R.id.printshare_body);
        // Lets a long body scroll inside its TextView.
        dbody.setMovementMethod(new ScrollingMovementMethod());
        dbody.setText(body);



        final Button btn_cancel = (Button) layout.findViewById(R.id.printshare_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();

            }
        });

        final Button btn_print = (Button) layout.findViewById(R.id.printshare_print);
        btn_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent printIntent = new Intent(getActivity(), BtPrint4.class); //Pass data to print_bt activity
                // Uses the same extra key, "printList", as PaidWinningDialog, so BtPrint4 receives
                // the body under that key.
                printIntent.putExtra("printList", body);
                startActivity(printIntent);
                dismiss();

            }
        });

        final Button btn_share = (Button) layout.findViewById(R.id.printshare_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, body);
                sendIntent.setType("text/plain");
                // The chooser title comes from the stored context, which is non-null here because
                // onCreateView has already returned early for a recreated dialog.
                startActivity(Intent.createChooser(sendIntent, context.getText(R.string.share_with)));
                dismiss();
            }
        });

        return layout;
    }
}
