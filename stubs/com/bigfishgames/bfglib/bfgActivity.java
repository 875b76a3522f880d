// Stand-in for the publisher SDK (not served by any registry): the game's base activity, which reports pause and resume to the manager.
package com.bigfishgames.bfglib;

import android.support.v4.app.FragmentActivity;

public class bfgActivity extends FragmentActivity {
    @Override
    protected void onResume() {
        super.onResume();
        bfgManager.sharedInstance().activityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        bfgManager.sharedInstance().activityPaused(this);
    }
}
