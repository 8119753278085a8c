package com.telrilio.servercalls;

/**
 * Passes a list item's id and its position to the screen, e.g. the notification tapped.
 */
public interface StringIntCallback {

    /**
     * The method name is distinct, so a class can implement it alongside the onResult callbacks.
     */
    public void onNotificationSelected(String id, int position);
}
