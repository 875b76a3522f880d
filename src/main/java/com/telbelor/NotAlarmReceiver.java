/*
 * Starts NotDownloaderService on every broadcast it receives, ignoring the intent's action and
 * extras, so each delivery has the same effect.
 */
package com.telbelor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class NotAlarmReceiver extends BroadcastReceiver {
    
    private static final String TAG = "NotAlarmReceiver";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive: start NotDownloaderService");
        context.startService(new Intent(context, NotDownloaderService.class));
    }
}
