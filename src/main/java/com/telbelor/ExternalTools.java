/*
 * Opens the rating screen from the game activity, handing it the command under EXTRA_MESSAGE.
 * NeActivity must have been created first, or getInstance returns null.
 */
package com.telbelor;

import android.content.Intent;
import android.util.Log;

public class ExternalTools {
    
    private static final String TAG = "ExternalTools";
    public static final String EXTRA_MESSAGE = "com.telbelor.MESSAGE";
    
    public static void showRating(String command) {
        Log.d(TAG, "showRating command = " + command);
        NeActivity activity = NeActivity.getInstance();
        activity.startActivity(new Intent(activity, RateActivity.class).putExtra(EXTRA_MESSAGE, command));
    }
}
