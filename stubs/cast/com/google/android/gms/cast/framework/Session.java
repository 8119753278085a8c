// Stand-in for com.google.android.gms.cast.framework.Session of the Cast framework of Google Play
// services. The real framework needs Play services and a cast device, which the build and test
// hosts lack.
package com.google.android.gms.cast.framework;

/**
 * A session with a device: SessionManager connects it and ends it.
 */
public abstract class Session {

    private final String sessionId;
    private boolean connected;

    Session(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public boolean isConnected() {
        return connected;
    }

    void setConnected(boolean connected) {
        this.connected = connected;
    }
}
