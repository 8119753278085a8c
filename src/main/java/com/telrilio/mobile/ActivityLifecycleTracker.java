/*
 * Tracks whether an app activity is currently in the resumed state, for code that asks whether the
 * app is in the foreground or background. One instance is created and registered with the
 * Application through register. From then on, the framework's pause and resume callbacks flip a
 * single shared flag. The other lifecycle callbacks only log.
 */
package com.telrilio.mobile;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Set to true on every resume and false on every pause. It starts false, so before any
     * activity resumes the app reports background.
     */
    private boolean resumed;

    private static ActivityLifecycleTracker instance;

    private ActivityLifecycleTracker() {
    }

    /**
     * Only the first call creates and registers the tracker. Later calls do nothing, even with a
     * different Application.
     */
    public static void register(Application app) {
        if (instance == null) {
            instance = new ActivityLifecycleTracker();
            app.registerActivityLifecycleCallbacks(instance);
        }
    }

    /**
     * Returns null until register has been called.
     */
    public static ActivityLifecycleTracker getInstance() {
        return instance;
    }

    /**
     * Derived from the one flag, so this is always the exact opposite of isForeground.
     */
    public boolean isBackground() {

        Log.v("111111111111111111111","isBackground");
        return !resumed;
    }

    public boolean isForeground() {
        Log.v("111111111111111111111","isForeground");
        return resumed;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // No per-activity count is kept, so whichever callback arrived last decides the state.
        resumed = false;
        Log.v("111111111111111111111","onActivityPaused");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = true;
        Log.v("111111111111111111111","onActivityResumed");
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.v("111111111111111111111","onActivityCreated");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.v("111111111111111111111","onActivityDestroyed");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Log.v("111111111111111111111","onActivitySaveInstanceState");
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.v("111111111111111111111","onActivityStarted");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.v("111111111111111111111","onActivityStopped");
    }
}
