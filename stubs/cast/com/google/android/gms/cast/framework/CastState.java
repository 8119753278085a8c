// Stand-in for com.google.android.gms.cast.framework.CastState of the Cast framework of Google Play
// services. The real framework needs Play services and a cast device, which the build and test
// hosts lack. The states CastContext reports to its CastStateListeners.
package com.google.android.gms.cast.framework;

public final class CastState {

    public static final int NO_DEVICES_AVAILABLE = 1;
    public static final int NOT_CONNECTED = 2;
    public static final int CONNECTING = 3;
    public static final int CONNECTED = 4;

    private CastState() {
    }
}
