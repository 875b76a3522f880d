// Stand-in for Google Play's expansion-file downloader (not served by any registry). Its licence check stands for
// Google Play's licence server and always refuses, so nothing is ever downloaded.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {
    private static final String TAG = "DownloaderService";

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isLicensed(getPublicKey(), getSALT())) {
            Log.w(TAG, "The app is not licensed: nothing is downloaded");
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    private boolean isLicensed(String publicKey, byte[] salt) {
        return false;
    }
}
