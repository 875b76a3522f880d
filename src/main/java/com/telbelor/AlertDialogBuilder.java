/*
 * Shows a modal alert with a title, a message and one positive button. Because the dialog is not
 * cancelable, back and outside touches do nothing, so the button is the only way out, and it calls
 * the handler with 0.
 */
package com.telbelor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertDialogBuilder {
    
    public interface IClickHandler {
        void execute(int reason);
    }
    
    public static void showFailedDialog(Activity activity, String title, String message, String button, final IClickHandler handler) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.execute(0);
                    }
                })
                .show();
    }
}
