/*
 * EventListener is the base for callbacks that receive response messages. Each instance registers
 * itself with the given App42Config when constructed.
 */
package com.beltenor.app42.paas.sdk.android.event;

import com.beltenor.app42.paas.sdk.android.App42Config;

abstract public class EventListener {
    private App42Config manager;

    public EventListener(App42Config manager) {
        this.manager = manager;
        manager.registerListener(this);
    }

    abstract public void onResponse(String message);
}
