// Stand-in for com.google.android.gms.cast.framework.IntroductoryOverlay of the Cast framework of
// Google Play services. The real framework needs Play services and a cast device, which the build
// and test hosts lack. This one draws nothing: it only keeps whether it is showing and tells its
// listener when it is removed.
package com.google.android.gms.cast.framework;

import android.app.Activity;
import android.view.MenuItem;

/**
 * The one-time hint that points at the cast button.
 */
public class IntroductoryOverlay {

    public interface OnOverlayDismissedListener {
        void onOverlayDismissed();
    }

    private final OnOverlayDismissedListener listener;
    private boolean showing;

    private IntroductoryOverlay(OnOverlayDismissedListener listener) {
        this.listener = listener;
    }

    public void show() {
        showing = true;
    }

    public void remove() {
        if (showing) {
            showing = false;
            if (listener != null) {
                listener.onOverlayDismissed();
            }
        }
    }

    public static class Builder {

        private OnOverlayDismissedListener listener;

        public Builder(Activity activity, MenuItem menuItem) {
        }

        public Builder setTitleText(int titleResId) {
            return this;
        }

        public Builder setOverlayColor(int colorResId) {
            return this;
        }

        /**
         * Ignored here; the real overlay, once shown with this set, does not show again.
         */
        public Builder setSingleTime() {
            return this;
        }

        public Builder setOnOverlayDismissedListener(OnOverlayDismissedListener listener) {
            this.listener = listener;
            return this;
        }

        public IntroductoryOverlay build() {
            return new IntroductoryOverlay(listener);
        }
    }
}
