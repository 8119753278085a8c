// Stand-in for com.google.android.gms.cast.framework.CastStateListener of the Cast framework of
// Google Play services. The real framework needs Play services and a cast device, which the build
// and test hosts lack.
package com.google.android.gms.cast.framework;

public interface CastStateListener {

    /** newState is one of the CastState values. */
    void onCastStateChanged(int newState);
}
