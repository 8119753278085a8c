// Stand-in for com.google.android.gms.cast.framework.SessionManager of the Cast framework of Google
// Play services. The real framework needs Play services and a cast device, which the build and
// test hosts lack. There is no device to discover here: a session exists only after a test's own
// call to connectDevice(name), and endCurrentSession(stopCasting) ends it.
package com.google.android.gms.cast.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the current cast session and tells the SessionManagerListeners when it starts and ends.
 */
public class SessionManager {

    private final CastContext castContext;
    private final List<SessionManagerListener<Session>> listeners = new ArrayList<SessionManagerListener<Session>>();
    private CastSession currentSession;
    private int sessionCount;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    /** The session being started or connected, or null when there is none. */
    public CastSession getCurrentCastSession() {
        return currentSession;
    }

    public void addSessionManagerListener(SessionManagerListener<Session> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeSessionManagerListener(SessionManagerListener<Session> listener) {
        listeners.remove(listener);
    }

    /**
     * Connects the cast device of the given name, as a user's pick in the cast dialog would. A
     * session that is already open ends first. The listeners get onSessionStarting, then
     * onSessionStarted; the cast state goes to CONNECTING, then CONNECTED.
     */
    public CastSession connectDevice(String deviceName) {
        if (currentSession != null) {
            endCurrentSession(true);
        }
        sessionCount++;
        CastSession session = new CastSession(deviceName, String.valueOf(sessionCount));
        currentSession = session;
        // Listener calls and cast-state changes run inside this call, in this order; the real
        // framework reports them later, on the main thread.
        for (SessionManagerListener<Session> listener : new ArrayList<SessionManagerListener<Session>>(listeners)) {
            listener.onSessionStarting(session);
        }
        castContext.setCastState(CastState.CONNECTING);
        session.setConnected(true);
        for (SessionManagerListener<Session> listener : new ArrayList<SessionManagerListener<Session>>(listeners)) {
            listener.onSessionStarted(session, session.getSessionId());
        }
        castContext.setCastState(CastState.CONNECTED);
        return session;
    }

    /**
     * Ends the current session, if any: onSessionEnding, then onSessionEnded, and the cast state
     * goes to NOT_CONNECTED. With stopCasting the device's player is stopped first.
     */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = currentSession;
        if (session == null) {
            return;
        }
        // Here every callback runs before this returns.
        for (SessionManagerListener<Session> listener : new ArrayList<SessionManagerListener<Session>>(listeners)) {
            listener.onSessionEnding(session);
        }
        if (stopCasting && session.getRemoteMediaClient() != null) {
            session.getRemoteMediaClient().stop();
        }
        session.setConnected(false);
        currentSession = null;
        for (SessionManagerListener<Session> listener : new ArrayList<SessionManagerListener<Session>>(listeners)) {
            listener.onSessionEnded(session, 0);
        }
        castContext.setCastState(CastState.NOT_CONNECTED);
    }
}
