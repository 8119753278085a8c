// Stand-in for com.google.android.gms.cast.framework.CastSession of the Cast framework of Google
// Play services. The real framework needs Play services and a cast device, which the build and
// test hosts lack.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/**
 * A session with one cast device. Its RemoteMediaClient is the device's player; it is reachable
 * only while the session is connected.
 */
public class CastSession extends Session {

    private final String deviceName;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();

    CastSession(String deviceName, String sessionId) {
        super(sessionId);
        this.deviceName = deviceName;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public RemoteMediaClient getRemoteMediaClient() {
        return isConnected() ? remoteMediaClient : null;
    }
}
