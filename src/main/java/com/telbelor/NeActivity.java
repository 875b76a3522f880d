/*
 * Game activity that, once created, keeps itself in a static field for getInstance callers and
 * then asks the start activity to hide its splash.
 */
package com.telbelor;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class NeActivity extends Activity {

    private static final String TAG = "NeActivity";
    private static NeActivity sNeActivity = null;
    
    public static NeActivity getInstance() {
        return sNeActivity;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        sNeActivity = this;
        StartActivity.splashHide();
    }
}
