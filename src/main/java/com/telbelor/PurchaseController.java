/*
 * Holds purchase state in one eager, process-wide instance: setupService records the activity and
 * SKU lists, startUsingService sets the started flag, and cleanupService clears it. The methods
 * only store fields and log, and package access lets tests in this package read the fields
 * directly.
 */
package com.telbelor;

import android.app.Activity;
import android.util.Log;

import java.util.List;

public class PurchaseController {
    
    private static final String TAG = "PurchaseController";
    private static final PurchaseController sPurchaseController = new PurchaseController();
    
    Activity activity;
    List<String> consumableSkus;
    List<String> nonConsumableSkus;
    boolean bStarted = false;
    
    public static PurchaseController getInstance() {
        return sPurchaseController;
    }
    
    public void setupService(Activity activity, List<String> consumableSkus, List<String> nonConsumableSkus) {
        Log.d(TAG, "setupService consumables = " + consumableSkus + "; non-consumables = " + nonConsumableSkus);
        this.activity = activity;
        this.consumableSkus = consumableSkus;
        this.nonConsumableSkus = nonConsumableSkus;
    }
    
    public void startUsingService() {
        Log.d(TAG, "startUsingService");
        bStarted = true;
    }
    
    /**
     * Drops the activity reference but keeps both SKU lists until the next setupService.
     */
    public void cleanupService() {
        Log.d(TAG, "cleanupService");
        bStarted = false;
        activity = null;
    }
}
