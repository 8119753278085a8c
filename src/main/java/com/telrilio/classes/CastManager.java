package com.telrilio.classes;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastState;

/**
 * The screens' access to the application's cast context, and the network reports the players
 * read for their connection icon.
 */
public class CastManager {

    Context context;
    CastContext castContext;

    public CastManager(Context context) {
        this.context = context;
    }

    /**
     * Takes the application's cast context for the given screen. True when a cast session is
     * already open, so the screen starts in cast mode.
     */
    public boolean attach(Activity activity) {
        // castContext stays null until this runs, so attach comes before anything reads the field.
        castContext = CastContext.getSharedInstance(activity);
        return castContext.getSessionManager().getCurrentCastSession() != null;
    }

    /**
     * True when a cast device is around: found, being connected or connected.
     */
    public boolean isAvailable(Context context) {
        // Uses the shared instance for the given context, not the field, so it works before
        // attach.
        return CastContext.getSharedInstance(context).getCastState() != CastState.NO_DEVICES_AVAILABLE;
    }

    /**
     * The network the device uses now, or null when there is none.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The manager gives null when no network is active; callers check for it.
        return manager.getActiveNetworkInfo();
    }

    /**
     * The same as getActiveNetworkInfo.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        return getActiveNetworkInfo(context);
    }
}
