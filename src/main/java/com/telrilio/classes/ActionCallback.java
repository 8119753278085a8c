/*
 * Single-method callback, invoked with no arguments when an action completes.
 */
package com.telrilio.classes;

public interface ActionCallback {
    void onComplete();
}
