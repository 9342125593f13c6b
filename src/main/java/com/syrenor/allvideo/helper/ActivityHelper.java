/*
 * Writes the boolean flags main_activity and activity_started to the default SharedPreferences.
 * apply() updates them in memory at once and writes them to disk in the background.
 */
package com.syrenor.allvideo.helper;

import android.app.Activity;
import android.preference.PreferenceManager;

/**
 * Keeps the activity flags in the app's default preferences
 */
public class ActivityHelper {
    public static void setMainActivity(Activity activity, boolean isMainActivity) {
        setFlag(activity, "main_activity", isMainActivity);
    }

    public static void setActivityStarted(Activity activity, boolean isStarted) {
        setFlag(activity, "activity_started", isStarted);
    }

    private static void setFlag(Activity activity, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(key, value).apply();
    }
}
