// Stand-in for com.google.android.gms.cast.framework.CastContext of the Cast framework of Google
// Play services. The real framework needs Play services and a cast device, which the build and
// test hosts lack (it throws under Robolectric). This one finds no device by itself: see
// SessionManager.connectDevice.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's one cast context: its SessionManager and the cast state, which it reports to
 * the CastStateListeners.
 */
public class CastContext {

    private static CastContext sharedInstance;

    private final Context applicationContext;
    private final SessionManager sessionManager;
    private final List<CastStateListener> castStateListeners = new ArrayList<CastStateListener>();
    private int castState = CastState.NO_DEVICES_AVAILABLE;

    private CastContext(Context applicationContext) {
        this.applicationContext = applicationContext;
        this.sessionManager = new SessionManager(this);
    }

    /**
     * One instance per application. A new application (as each Robolectric test has) gets a new
     * instance, so no session carries over from one to the next.
     */
    public static synchronized CastContext getSharedInstance(Context context) {
        // Any thread may call this here; the real getSharedInstance must run on the main thread.
        Context applicationContext = context.getApplicationContext();
        if (sharedInstance == null || sharedInstance.applicationContext != applicationContext) {
            sharedInstance = new CastContext(applicationContext);
        }
        return sharedInstance;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        return castState;
    }

    public void addCastStateListener(CastStateListener listener) {
        if (!castStateListeners.contains(listener)) {
            castStateListeners.add(listener);
        }
    }

    public void removeCastStateListener(CastStateListener listener) {
        castStateListeners.remove(listener);
    }

    void setCastState(int newState) {
        if (castState == newState) {
            return;
        }
        castState = newState;
        for (CastStateListener listener : new ArrayList<CastStateListener>(castStateListeners)) {
            listener.onCastStateChanged(newState);
        }
    }
}
