/*
 * Launch activity that shows a splash dialog, starts bfgManager and the purchase service, and
 * routes to NeActivity once startup notifications arrive and storage-read permission is settled.
 * onCreate subscribes to purchase, promo-dashboard and branding notifications. onStart requests
 * READ_EXTERNAL_STORAGE on API 23 and later. onRequestPermissionsResult and the cold-start and
 * warm-start handlers decide when to call showView(NeActivity.class). After a denial, the failure
 * dialog calls back into execute, which finishes the activity and ends the process.
 */
package com.telbelor;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;

import com.bigfishgames.bfglib.NSNotification;
import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgActivity;
import com.bigfishgames.bfglib.bfgManager;
import com.bigfishgames.bfglib.bfgManagerPauseResumeDelegate;
import com.bigfishgames.bfglib.bfgutils.bfgUtils;
import com.bigfishgames.mtpcgoogfree.R;

import java.util.Arrays;
import java.util.List;

public class StartActivity extends bfgActivity implements AlertDialogBuilder.IClickHandler {

    private static final String TAG = "StartActivity";
    
    /**
     * Only reason 0 acts; other values are logged and ignored. The process is killed whether or
     * not onDestroy ran within the wait, and at once if the waiting thread is interrupted.
     */
    @Override
    public void execute(int reason) {
        Log.d(TAG, "execute: reason = " + reason);
        if (reason == 0) {
            sStartActivity.finish();
            new Thread(new Runnable() {
                public void run() {
                    
                    Log.d(TAG, "execute::runOnUiThread sStartActivity._bDestroyed = " + sStartActivity._bDestroyed);
                    // Wait up to about one second for onDestroy before killing the process
                    int i = 0;
                    try {
                        while(!_bDestroyed) {
                            Thread.sleep(100);
                            i++;
                            // The loop breaks after the tenth 100 ms sleep, so 10 × 100 ms caps
                            // the wait.
                            if (i > 9) {
                                break;
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        int pid = android.os.Process.myPid();
                        android.os.Process.killProcess(pid);
                        System.exit(0);
                    }
                    
                    Log.d(TAG, "execute::runOnUiThread call exit sStartActivity._bDestroyed = " + sStartActivity._bDestroyed);
                    int pid = android.os.Process.myPid();
                    android.os.Process.killProcess(pid);
                    System.exit(0);
                }
            }).start();
        }
    }
    
    /**
     * Reassigned in each onCreate and used as the dialog click handler and for the permission
     * checks.
     */
    public static StartActivity sStartActivity;
    
    static { System.loadLibrary("bfgCrypto"); }
    
    private bfgManagerPauseResumeDelegate pauseResumeDelegate;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 198;
    
    /**
     * Passed to PurchaseController.setupService: no consumable SKUs and one non-consumable SKU.
     */
    private static List<String> _consumable_skus = Arrays.asList();
    private static List<String> _nonconsumable_skus = Arrays.asList(
            "ceunlock"
            );
    
    /**
     * Set in onStart when permission is already held, or in onRequestPermissionsResult when
     * granted; on API levels below 23 it stays false.
     */
    private boolean bPermissionGranted = false;
    /**
     * Zero until onStart runs, so a cold-start notification arriving earlier passes the sdkInt < M
     * test.
     */
    private int sdkInt = 0;
    private boolean bFirstStarted = false;
    /**
     * Set in onStop to whether permission was still missing; _handleWarmStart requires it before
     * reopening NeActivity.
     */
    private boolean bFolding = false;
    
    private static Dialog m_Splash = null;
    /**
     * m_Splash is created in onCreate; calling this before then throws a NullPointerException.
     */
    public static void splashHide() {
        m_Splash.dismiss();
    }
    
    public static StartActivity getInstance() {
        return sStartActivity;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        m_Splash = new Dialog(StartActivity.this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        m_Splash.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_Splash.setContentView(R.layout.main_layout);
        // onCreate already runs on the UI thread, so runOnUiThread runs the show immediately
        // rather than queuing it.
        runOnUiThread(new Runnable() {
            public void run() {
                m_Splash.show();
            }
        });
        
        // Do this each time we launch!
        sStartActivity = this;
        
        Log.d(TAG, "onCreate");
        
        try {
            bfgManager.activityCreated(this);
            bfgManager.initializeWithActivity(this, savedInstanceState);
            // The SKU lists are registered with setupService before startUsingService.
            PurchaseController.getInstance().setupService(this, _consumable_skus, _nonconsumable_skus);
            PurchaseController.getInstance().startUsingService();

            NSNotificationCenter.defaultCenter().addObserver(this, "_handlePurchaseStarted", "NOTIFICATION_PURCHASE_STARTED", null);
            NSNotificationCenter.defaultCenter().addObserver(this, "_handleColdStart", "BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
            NSNotificationCenter.defaultCenter().addObserver(this, "_handleWarmStart", "BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED", null);
            NSNotificationCenter.defaultCenter().addObserver(this, "_handleMainMenu", "BFGPROMODASHBOARD_NOTIFICATION_MAINMENU", null);
            NSNotificationCenter.defaultCenter().addObserver(this, "_handleBrandingComplete", "BFGBRANDING_NOTIFICATION_COMPLETED", null);
            
            // Both callbacks only log; the game takes no action on bfgManager pause or resume.
            pauseResumeDelegate = new bfgManagerPauseResumeDelegate() {
                public void bfgManagerShouldPauseGame() {
                    Log.d(TAG, "bfgManagerShouldPauseGame: paused");
                }
                public void bfgManagerShouldResumeGame() {
                    Log.d(TAG, "bfgManagerShouldPauseGame: resumed");
                }
            };
            bfgManager.sharedInstance().setPauseResumeDelegate(pauseResumeDelegate);
        } catch(Exception e) {
            Log.e("NE", "StartActivity - onCreate:" + (e.getMessage() == null ? "onCreate failed!" : e.getMessage()));
        }
        
    }

    @Override
    protected void onStart() {
        
        Log.d(TAG, "onStart");
        try {
            super.onStart();
            
            String packageName = getPackageName();
            
            sdkInt = Build.VERSION.SDK_INT;
            Log.d(TAG, "packageName = " + packageName + "; sdkInt = " + sdkInt);

            // Runtime permissions apply from API 23. Below that, no request is made, and
            // _handleColdStart relies on sdkInt instead of bPermissionGranted.
            if (sdkInt >= Build.VERSION_CODES.M) {
                String sPermission = Manifest.permission.READ_EXTERNAL_STORAGE;
                if (ContextCompat.checkSelfPermission(sStartActivity, sPermission) != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "!= PackageManager.PERMISSION_GRANTED");
                    ActivityCompat.requestPermissions(sStartActivity,
                            new String[]{sPermission},
                            MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                } else {
                    Log.d(TAG, "= PackageManager.PERMISSION_GRANTED");
                    bPermissionGranted = true;
                }
            }
            
            
        } catch(Exception e) {
            Log.e("NE", "StartActivity - onStart:" + (e.getMessage() == null ? "onStart failed!" : e.getMessage()));
        }
    }
    
    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        try {
            super.onResume();
        } catch(Exception e) {
            Log.e("NE", "StartActivity - onResume:" + (e.getMessage() == null ? "onResume failed!" : e.getMessage()));
        }
    }
    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        try {
            super.onPause();
        } catch(Exception e) {
            Log.e("NE", "StartActivity - onPause:" + (e.getMessage() == null ? "onPause failed!" : e.getMessage()));
        }
    }
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        try {
            Log.d(TAG, "On destroy - Remove observers");
            // During a configuration-change recreation, observers and the purchase service are
            // kept; bfgManager.destroy is called in both cases.
            if (!isChangingConfigurations()) {
                NSNotificationCenter nc = NSNotificationCenter.defaultCenter(); 
                if (nc != null) nc.removeObserver(this); 
                PurchaseController.getInstance().cleanupService();
            }
            Log.d(TAG, "onDestroy - call bfgManager.destroy");
            bfgManager.destroy();
            Log.d(TAG, "onDestroy - bfgManager.destroy is called");
        } catch(Exception e) {
            Log.e("NE", "StartActivity - onDestroy:" + (e.getMessage() == null ? "onDestroy failed!" : e.getMessage()));
        }
        
        try {
            Log.d(TAG, "onDestroy - Destroy Activity");
            // Set before super.onDestroy to release the waiting thread started by execute.
            _bDestroyed = true;
            super.onDestroy();
        } catch(Exception e) {
            Log.e("NE", "StartActivity - onDestroy:" + (e.getMessage() == null ? "onDestroy failed!" : e.getMessage()));
        }
    }
    @Override
    protected void onStop() {
        Log.d(TAG, "onStop");
        try {
            super.onStop();
            bFolding = !bPermissionGranted;
        } catch(Exception e) {
            Log.e("NE", "StartActivity - onStop:" + (e.getMessage() == null ? "onStop failed!" : e.getMessage()));
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionsResult: requestCode = " + requestCode);
        boolean bRationale = false;
        switch (requestCode) {
        case MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE: {
            Log.i(TAG, "onRequestPermissionsResult: grantResults.length = " + grantResults.length);
            // An empty result array, which a cancelled request produces, leaves everything
            // unchanged.
            if (grantResults.length > 0) {
                Log.i(TAG, "onRequestPermissionsResult: grantResults[0] = " + grantResults[0]);
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    bPermissionGranted = true;
                    bfgManager.sharedInstance().showView(NeActivity.class);
                } else {
                    Log.d(TAG, "onRequestPermissionsResult: call AlertDialogBuilder.showFailedDialog");
                    // True when the user denied but can still be asked again. When false, the
                    // message adds directions to the Application Manager. Both dialogs route the
                    // click to execute.
                    bRationale = shouldShowRequestPermissionRationale(permissions[0]);
                    if (bRationale) {
                        AlertDialogBuilder.showFailedDialog(sStartActivity,
                                bfgUtils.getStringFromRes("permlab_denied_extStorage"),
                                bfgUtils.getStringFromRes("permdesc_denied_extStorage"),
                                "OK",
                                sStartActivity
                        );
                    } else {
                        AlertDialogBuilder.showFailedDialog(sStartActivity,
                                bfgUtils.getStringFromRes("permlab_denied_extStorage"),
                                bfgUtils.getStringFromRes("permdesc_denied_extStorage") + " Go to the Application Manager and allow the permission for this game",
                                "OK",
                                sStartActivity
                        );
                    }
                }
            }
        }
    }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    public void _handlePurchaseStarted(NSNotification notification) {
        Log.d(TAG, "_handlePurchaseStarted");
        String sku = (String) notification.getObject();
        Log.d(TAG, "_handlePurchaseStarted sku = " + sku);
    }

    public void _handleColdStart(NSNotification notification) {
        Log.i(TAG, "_handleColdStart");

        try {
            // When permission is missing on API 23 or later, the view is not shown here;
            // onRequestPermissionsResult shows it once permission is granted. bFirstStarted is set
            // either way.
            if (bPermissionGranted || (sdkInt < Build.VERSION_CODES.M)) {
                bfgManager.sharedInstance().showView(NeActivity.class);
            }
            bFirstStarted = true;
        } catch(Exception e) {
            Log.e("NE", "StartActivity - _handleColdStart:" + (e.getMessage() == null ? "_handleColdStart failed!" : e.getMessage()));
        }
    }
    
    public void _handleWarmStart(NSNotification notification) {
        Log.i(TAG, "_handleWarmStart bFirstStarted = " + bFirstStarted+ "; bPermissionGranted = " + bPermissionGranted + "; sdkInt = " + sdkInt + "; bFolding = " + bFolding);

        try {
            // Reopens NeActivity on resume only after a cold start, when the activity was stopped
            // without permission and permission is now held on API 23 or later.
            if(bFolding && bFirstStarted && (bPermissionGranted && (sdkInt >= Build.VERSION_CODES.M))) {
                bfgManager.sharedInstance().showView(NeActivity.class);
            }
        } catch(Exception e) {
            Log.e("NE", "StartActivity - _handleWarmStart:" + (e.getMessage() == null ? "_handleWarmStart failed!" : e.getMessage()));
        }
    }
    
    public void _handleMainMenu(NSNotification notification) {
        Log.d(TAG, "_handleMainMenu");
        Callback.goToMainMenu();
    }
    
    public void _handleBrandingComplete(NSNotification notification) {
        Log.d(TAG, "_handleBrandingComplete");
        try {
            // Shows NeActivity without checking permission state.
            bfgManager.sharedInstance().showView(NeActivity.class);
        } catch(Exception e) {
            Log.e("NE", "StartActivity - _handleBrandingComplete:" + (e.getMessage() == null ? "_handleBrandingComplete failed!" : e.getMessage()));
        }
    }
    
    /**
     * Same version fallback as in RateActivity: below Honeycomb, a non-zero
     * getChangingConfigurations counts as a change.
     */
    public boolean isChangingConfigurations() {
        boolean bRet = false;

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
    
    /**
     * Written in onDestroy on the UI thread and polled by the background thread in execute;
     * volatile makes the write visible to that thread.
     */
    private volatile boolean _bDestroyed;
}
