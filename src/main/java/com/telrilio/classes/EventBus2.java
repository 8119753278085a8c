package com.telrilio.classes;

import com.squareup.otto.Bus;

/**
 * The app's one otto bus. MainActivity posts its activity results on it (ActivityResultEvent) and
 * the home tab fragments, which register while started, pass them to their own onActivityResult.
 */
public class EventBus2 {

    /**
     * One Bus for all callers; otto's default Bus requires registering and posting on the main
     * thread.
     */
    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private EventBus2() {
    }
}
