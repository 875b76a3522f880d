/*
 * Brings the game activity to the front from the start activity, and REORDER_TO_FRONT reuses a
 * running instance instead of stacking another.
 */
package com.telbelor;

import android.content.Intent;
import android.util.Log;

public class Callback {
    
    private static final String TAG = "Callback";
    
    public static void goToMainMenu() {
        Log.d(TAG, "goToMainMenu");
        StartActivity activity = StartActivity.getInstance();
        activity.startActivity(new Intent(activity, NeActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }
}
