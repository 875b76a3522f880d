// Stand-in for the publisher SDK (not served by any registry): the app's string resources, looked up by name.
package com.bigfishgames.bfglib.bfgutils;

import android.app.Activity;

import com.bigfishgames.bfglib.bfgManager;

public class bfgUtils {
    public static String getStringFromRes(String name) {
        Activity activity = bfgManager.getParentViewController();
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }
}
