// Stand-in for the publisher SDK (not served by any registry): keeps the game's activity, shows its views and,
// having no promo dashboard to show, posts the dashboard's cold and warm start notifications when that activity resumes.
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class bfgManager {
    private static final bfgManager sInstance = new bfgManager();
    private static Activity sActivity;
    private boolean resumedBefore;
    private bfgManagerPauseResumeDelegate pauseResumeDelegate;

    public static bfgManager sharedInstance() {
        return sInstance;
    }

    public static void activityCreated(Activity activity) {
        sActivity = activity;
    }

    public static void initializeWithActivity(Activity activity, Bundle savedInstanceState) {
        sActivity = activity;
        sInstance.resumedBefore = false;
    }

    public static Activity getParentViewController() {
        return sActivity;
    }

    public static void destroy() {
        sActivity = null;
        sInstance.pauseResumeDelegate = null;
    }

    public void setPauseResumeDelegate(bfgManagerPauseResumeDelegate delegate) {
        pauseResumeDelegate = delegate;
    }

    public void showView(Class<? extends Activity> view) {
        sActivity.startActivity(new Intent(sActivity, view));
    }

    void activityResumed(Activity activity) {
        if (activity != sActivity) {
            return;
        }
        if (pauseResumeDelegate != null) {
            pauseResumeDelegate.bfgManagerShouldResumeGame();
        }
        NSNotificationCenter.defaultCenter().postNotification(resumedBefore
                ? "BFGPROMODASHBOARD_NOTIFICATION_APPLICATION_RESUMED" : "BFGPROMODASHBOARD_NOTIFICATION_CONTINUE", null);
        resumedBefore = true;
    }

    void activityPaused(Activity activity) {
        if (activity == sActivity && pauseResumeDelegate != null) {
            pauseResumeDelegate.bfgManagerShouldPauseGame();
        }
    }
}
