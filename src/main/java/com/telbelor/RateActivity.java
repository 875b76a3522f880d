/*
 * Hosts the bfgRating rating or feedback prompt and finishes itself once that prompt is done.
 * onCreate reads the command from the launching intent and subscribes to the alert-opened and
 * alert-closed notifications. onResume asks bfgRating either to show the feedback flow or to
 * record a significant event. The notification handlers, onWindowFocusChanged and the static
 * OnStartActivity update shared flags, and finishIfNeeded reads those flags to decide whether to
 * call finish. The static sRateActivity points at the most recently created instance, so the
 * static method and posted runnables can reach it.
 */
package com.telbelor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgRating;

public class RateActivity extends FragmentActivity {
    
    private static final String TAG = "RateActivity";
    /**
     * True from onResume until onPause; finishIfNeeded also clears it when it schedules finish,
     * and treats false as stopped.
     */
    public static boolean IsActive = false;
    private static RateActivity sRateActivity = null;
    private String sCommand = "";
    /**
     * While true, finishIfNeeded finishes only if bCloseIfNeeded holds; every finishIfNeeded call
     * resets it, so a lock covers a single call.
     */
    private boolean bLockFinish = false;
    private volatile boolean bAlertOpened = false;
    private volatile boolean bAlertClosed = false;
    private volatile boolean bRatingEnabled = true;
    private volatile boolean bSurvey = false;
    private volatile boolean bRatingEnabledIfSurvey = true;
    private volatile boolean bHasFocus = false;
    private volatile boolean bAlertClosing = false;
    
    /**
     * Locks finishing only when an alert has already opened in the current instance; with no
     * instance or no open alert, the call only logs.
     */
    public static void OnStartActivity() {
        Log.d(TAG, "OnStartActivity");
        if ((sRateActivity != null) && sRateActivity.bAlertOpened) {
            Log.d(TAG, "OnStartActivity sRateActivity.bLockFinish = " + sRateActivity.bLockFinish);
            sRateActivity.bLockFinish = true;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        sRateActivity = this;
        
        try {
            Intent intent = getIntent();
            String message = intent.getStringExtra(ExternalTools.EXTRA_MESSAGE);
            Log.d(TAG, "onCreate message = " + message);
            sCommand = message;
            
            // Observers are registered by method name, so renaming _ratingAlertOpened or
            // _ratingAlertClosed breaks delivery; onDestroy removes both.
            NSNotificationCenter.defaultCenter().addObserver(this, "_ratingAlertOpened", "BFGRATING_NOTIFICATION_RATING_ALERT_OPENED", null);
            NSNotificationCenter.defaultCenter().addObserver(this, "_ratingAlertClosed", "BFGRATING_NOTIFICATION_RATING_ALERT_CLOSED", null);
        } catch(Exception e) {
            Log.e(TAG, " - onCreate:" + (e.getMessage() == null ? "onCreate failed!" : e.getMessage()));
        }
    }
    
    @Override
    protected void onStart() {
        Log.d(TAG, "onStart");
        try {
            super.onStart();
        } catch(Exception e) {
            Log.e(TAG, " - onStart:" + (e.getMessage() == null ? "onStart failed!" : e.getMessage()));
        }
    }
    
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        try {
            super.onResume();
            
            IsActive = true;
            // Sampled on each resume before the prompt is shown; finishIfNeeded compares it with
            // bRatingEnabled, which is re-read when the alert closes.
            bRatingEnabledIfSurvey = bfgRating.sharedInstance().canShowMainMenuRateButton();
            Log.d(TAG, "onResume sCommand = " + sCommand + "; bRatingEnabledIfSurvey = " + bRatingEnabledIfSurvey);
            
            // Both branches run the bfgRating call on NeActivity's UI thread with this activity as
            // host; only the feedback branch marks bSurvey.
            if (sCommand.compareTo("mainMenuGiveFeedback") == 0) {
                NeActivity.getInstance().runOnUiThread( new Runnable() {
                    @Override
                    public void run() {             
                        bfgRating.sharedInstance().mainMenuGiveFeedback(sRateActivity);
                        bSurvey = true;
                    }
                });
            } else {
                NeActivity.getInstance().runOnUiThread( new Runnable() {
                    @Override
                    public void run() {             
                        bfgRating.sharedInstance().userDidSignificantEvent(sRateActivity);
                    }
                });
            }
        } catch(Exception e) {
            Log.e(TAG, " - onResume:" + (e.getMessage() == null ? "onResume failed!" : e.getMessage()));
        }
    }
    
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        try {
            super.onPause();
            IsActive = false;
        } catch(Exception e) {
            Log.e(TAG, " - onPause:" + (e.getMessage() == null ? "onPause failed!" : e.getMessage()));
        }
    }
    
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        
        NSNotificationCenter.defaultCenter().removeObserver(this);
        
        try {
            Log.d(TAG, "On destroy - Destroy Activity");
            super.onDestroy();
        } catch(Exception e) {
            Log.e(TAG, " - onDestroy:" + (e.getMessage() == null ? "onDestroy failed!" : e.getMessage()));
        }
    }
    
    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        try {
            super.onStop();
        } catch(Exception e) {
            Log.e(TAG, " - onStop:" + (e.getMessage() == null ? "onStop failed!" : e.getMessage()));
        }
    }
    
    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        super.onBackPressed();
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged hasFocus = " + hasFocus);
        if (hasFocus) {
            Log.d(TAG, "onWindowFocusChanged bRatingEnabled = " + bRatingEnabled + " bSurvey = " + bSurvey);
            // The first focus gain with rating disabled and no survey only sets bSurvey and skips
            // finishing; later gains reach finishIfNeeded. bHasFocus is updated after this check,
            // so finishIfNeeded sees the previous focus state.
            if (!bSurvey && !bRatingEnabled) {
                bSurvey = true;
            }
            else {
                finishIfNeeded();
            }
        }
        
        bHasFocus = hasFocus;
    }
    
    public void _ratingAlertOpened(NSNotification notification) {
        Log.d(TAG, "_ratingAlertOpened");
        bAlertOpened = true;
    }
    
    public void _ratingAlertClosed(NSNotification notification) {
        // Set before finishIfNeeded so its (bAlertClosing && bRatingEnabled) clause can close.
        // bAlertClosed is set only after that call, so the call still sees the old value.
        bAlertClosing = true;
        
        bRatingEnabled = bfgRating.sharedInstance().canShowMainMenuRateButton();
        Log.d(TAG, "_ratingAlertClosed bRatingEnabled = " + bRatingEnabled);
        
        // When rating is now disabled, finishing waits for the next focus gain in
        // onWindowFocusChanged.
        if (bRatingEnabled) {
            finishIfNeeded();
        }
        
        bAlertClosed = true;
    }
    
    public boolean isChangingConfigurations() {
        boolean bRet = false;

        // Below Honeycomb, any non-zero set of changing configurations counts as a configuration
        // change.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            bRet = super.isChangingConfigurations();
        }
        else
        {
            bRet = getChangingConfigurations() != 0;
        }
        
        return bRet;
    }
    
    private void finishIfNeeded() {
        Log.d(TAG, "finishIfNeeded bAlertOpened = " + bAlertOpened + "; bAlertClosed = " + bAlertClosed);
        boolean bStopped = !IsActive;
        Log.d(TAG, "finishIfNeeded bStopped = " + bStopped + "; bLockFinish = " + bLockFinish);
        Log.d(TAG, "finishIfNeeded bRatingEnabled = " + bRatingEnabled + "; bRatingEnabledIfSurvey = " + bRatingEnabledIfSurvey + "; bHasFocus = " + bHasFocus);
        // Example: active, focused, bRatingEnabled and bRatingEnabledIfSurvey both true,
        // bAlertClosing true. The first expression is false because both rating flags are true,
        // and the second yields true through bAlertClosing && bRatingEnabled.
        boolean bCloseIfNeeded = ((bStopped && !bHasFocus) && !bRatingEnabledIfSurvey) || (!bRatingEnabled && !bRatingEnabledIfSurvey);
        if (!bCloseIfNeeded) {
            bCloseIfNeeded = (((bAlertClosed && !bRatingEnabled) && bRatingEnabledIfSurvey) || (bAlertClosing && bRatingEnabled));
        }
        
        Log.d(TAG, "finishIfNeeded bCloseIfNeeded = " + bCloseIfNeeded);
        
        // Finishing needs the activity still active and at least one alert notification seen. The
        // lock is bypassed only by bCloseIfNeeded. Clearing the flags first makes a repeat call
        // fail this test before the posted finish runs.
        if ((bCloseIfNeeded || !bLockFinish) && !bStopped && (bAlertOpened || bAlertClosed)) {
            Log.d(TAG, "finishIfNeeded start... ");
            bAlertOpened = false;
            bAlertClosed = false;
            IsActive = false;
            bfgManager.getParentViewController().runOnUiThread(new Runnable() {
                public void run() {                 
                    finish();
                }
            });
        }
        
        bLockFinish = false;
    }

}
