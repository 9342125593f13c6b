package com.syrenor.allvideo.helper;

import android.app.Activity;
import android.preference.PreferenceManager;

/**
 * Keeps the activity flags in the app's default preferences
 */
public class ActivityHelper {
    public static final String KEY_MAIN_ACTIVITY = "main_activity";
    public static final String KEY_ACTIVITY_STARTED = "activity_started";

    public static void setMainActivity(Activity activity, boolean isMainActivity) {
        setFlag(activity, KEY_MAIN_ACTIVITY, isMainActivity);
    }

    public static void setActivityStarted(Activity activity, boolean isStarted) {
        setFlag(activity, KEY_ACTIVITY_STARTED, isStarted);
    }

    private static void setFlag(Activity activity, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(key, value).apply();
    }
}
