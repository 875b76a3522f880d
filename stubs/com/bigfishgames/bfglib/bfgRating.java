// Stand-in for the publisher SDK (not served by any registry): a plain rating dialog that posts when it opens and closes.
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class bfgRating {
    private static final bfgRating sInstance = new bfgRating();

    public static bfgRating sharedInstance() {
        return sInstance;
    }

    public boolean canShowMainMenuRateButton() {
        return !preferences().getBoolean("rated", false);
    }

    private static SharedPreferences preferences() {
        return bfgManager.getParentViewController().getSharedPreferences("bfgRating", Context.MODE_PRIVATE);
    }

    public void userDidSignificantEvent(Activity activity) {
        showAlert(activity, "Enjoying the game? Please rate it.");
    }

    public void mainMenuGiveFeedback(Activity activity) {
        showAlert(activity, "Tell us what you think of the game.");
    }

    private void showAlert(Activity activity, String message) {
        AlertDialog alert = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        preferences().edit().putBoolean("rated", true).apply();
                    }
                })
                .setNegativeButton("No, thanks", null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        NSNotificationCenter.defaultCenter().postNotification("BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED", null);
                    }
                })
                .create();
        alert.show();
        NSNotificationCenter.defaultCenter().postNotification("BFGRATING_NOTIFICATION_RATING_ALERT_OPENED", null);
    }
}
