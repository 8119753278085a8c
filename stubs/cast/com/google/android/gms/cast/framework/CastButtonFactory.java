// Stand-in for com.google.android.gms.cast.framework.CastButtonFactory of the Cast framework of
// Google Play services. The real framework needs Play services and a cast device, which the build
// and test hosts lack. There are no cast routes to offer here, so the buttons are left as the
// app's layout and menu made them.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.mediarouter.app.MediaRouteButton;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    /** Returns the cast item of the menu, or null when the menu has no item of that id. */
    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        // A missing id gives null here; the real factory throws.
        return menu.findItem(menuResourceId);
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton mediaRouteButton) {
    }
}
