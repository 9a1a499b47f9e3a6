package com.allator.huahui1.dialog;

import android.app.Activity;

/**
 * Alerts about the printer, shown the way ShowAlertDialog shows its alerts.
 */
public class MyAlertDialog {

    /**
     * Passes title and body on unchanged and adds nothing of its own.
     */
    public static void showSettingDialog_PrinterStatus(Activity activity, String title, String body) {
        ShowAlertDialog.showDialog(activity, title, body);
    }
}
