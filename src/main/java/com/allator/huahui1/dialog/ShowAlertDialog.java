/*
 * Static helpers that build AlertDialogs on a given activity: a plain OK message box, printer and
 * font settings, and a password change form. Printer settings are kept in the "printer_setting"
 * preferences as device_name and device_address. Both printer dialogs launch DeviceListActivity
 * for a result with request code 100, so the picked device comes back to the calling activity. The
 * font dialog saves the chosen index in "font_setting". The password form sends the old and new
 * passwords through SettingPage_ChangePassword only when the two new entries match; otherwise it
 * reuses showDialog to report the error.
 */
package com.allator.huahui1.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.allator.huahui1.R;
import com.allator.huahui1.adapter.SettingPage_ChangePassword;
import com.allator.huahui1.bt_printer.DeviceListActivity;
import com.allator.huahui1.bt_printer.FontListViewAdapter;

public class ShowAlertDialog {

    /**
     * Non-cancelable message box that only its OK button closes.
     */
    public static void showDialog(Activity activity, String title, String body) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(body)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Closes a dialog fragment that the system recreated without the data its setup() hands over:
     * no dialog is made for it, and it is taken out. Gives the null view its onCreateView returns.
     */
    public static View closeRecreated(DialogFragment dialog) {
        dialog.setShowsDialog(false);
        dialog.dismiss();
        return null;
    }

    /**
     * Request code that both printer dialogs pass when starting DeviceListActivity; the result
     * reaches the activity under this code.
     */
    private static final int SET_DEFAULT_PRINTER = 100;

    public static void showSettingDialog_PrinterSetting(final Activity activity, String title, final String body) {
        SharedPreferences sharedPreferences =activity.getSharedPreferences("printer_setting", Context.MODE_PRIVATE);
        // Name and address are joined with no separator. With nothing stored, the text is "no
        // default printer set" followed by an empty address.
        String device_name = sharedPreferences.getString("device_name","no default printer set");
        String device_address = sharedPreferences.getString("device_address","");
        final String bodyText = device_name+device_address;

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setIcon(R.drawable.ic_36px_print)
                .setMessage(bodyText)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("CHANGE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent serverIntent = new Intent(activity, DeviceListActivity.class);
                        // The choice is not handled here; it arrives in the activity's result
                        // callback under SET_DEFAULT_PRINTER.
                        activity.startActivityForResult(serverIntent,SET_DEFAULT_PRINTER);
                    }
                })
                .create()
                .show();
    }

    /**
     * Confirms a device whose text is its name directly followed by a 17-character address. OK
     * saves both parts, and CHANGE opens the device list again.
     */
    public static void showSettingDialog_ConfirmPrinter(final Activity activity, String title, final String body) {

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setIcon(R.drawable.ic_36px_print)
                .setMessage(body)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        SharedPreferences sharedPreferences =activity.getSharedPreferences("printer_setting", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // Splits the body at its length minus 17; for example, a 25-character body
                        // stores its first 8 characters as the name and its last 17 as the
                        // address. A body shorter than 17 characters throws.
                        editor.putString("device_name", body.substring(0,body.length()-17));
                        editor.putString("device_address", body.substring(body.length()-17));
                        editor.apply();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("CHANGE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent serverIntent = new Intent(activity, DeviceListActivity.class);
                        activity.startActivityForResult(serverIntent,SET_DEFAULT_PRINTER);
                    }
                })
                .create()
                .show();
    }

    public static void showSettingDialog_FontSetting(final Activity activity, String title, final String body) {

        SharedPreferences sharedPreferences =activity.getSharedPreferences("font_setting", Context.MODE_PRIVATE);
        final SharedPreferences.Editor fontEditor = sharedPreferences.edit();

        // The adapter supplies the font choices; the row layout and the id of its text view are
        // passed in.
        final FontListViewAdapter fontListViewAdapter = new FontListViewAdapter(activity, R.layout.btprint_row_listviewprintsize,R.id.lv_printsize_textView);

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setIcon(R.drawable.ic_36px_print)
                .setCancelable(false)
                .setAdapter(fontListViewAdapter, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // The tapped position is stored as the font index and also passed to the
                        // adapter through setFontIndexBundle, so the preferences and the adapter
                        // receive the same value.
                        fontEditor.putInt("printer_font_setting", whichButton);
                        fontEditor.apply();
                        fontListViewAdapter.setFontIndexBundle(whichButton);
                    }
                })
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }})
                .create()
                .show();

    }

    public static void showSettingDialog_ChangePassword(final Activity activity, String title, final String body) {

        LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_change_password,null);

        TextView hint = (TextView)view.findViewById(R.id.tv_passwordhint);
        // INVISIBLE hides the hint but keeps its space in the layout.
        hint.setVisibility(View.INVISIBLE);

        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setIcon(R.drawable.ic_36px_password)
                .setCancelable(false)
                .setView(view)
                .setPositiveButton(activity.getText(R.string.send).toString(),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                EditText op = (EditText)view.findViewById(R.id.et_oldpassword);
                                EditText np1 = (EditText)view.findViewById(R.id.et_newpassword1);
                                EditText np2 = (EditText)view.findViewById(R.id.et_newpassword2);
                                String ops=op.getText().toString();
                                String np1s=np1.getText().toString();
                                String np2s=np2.getText().toString();

                                // Only the two new-password fields are compared, and the old
                                // password is sent as typed. Equal entries start the change
                                // request and unequal ones open an error box. Either way the
                                // button closes this form, so after a mismatch every field must be
                                // entered again.
                                if(np1s.equals(np2s)){
                                    new SettingPage_ChangePassword.HttpURLConnection_SettingPage_ChangePassword(activity,ops,np1s);
                                }else{
                                    showDialog(activity,activity.getText(R.string.error).toString(),activity.getText(R.string.new_password_mismatch).toString());
                                }
                            }
                        }
                )
                .setNegativeButton(activity.getText(R.string.cancel).toString(),
                        new DialogInterface.OnClickListener() {
                            // Empty listener: the button closes the dialog with no further action.
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }
                )
                .create()
                .show();
    }
}
