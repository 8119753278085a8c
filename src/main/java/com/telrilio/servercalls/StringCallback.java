package com.telrilio.servercalls;

/**
 * Passes one string from a list item to its screen, e.g. the id of the favorite to remove.
 */
public interface StringCallback {

    /**
     * It has the same name as StatusCallback.onResult but another signature, so one class can
     * implement both.
     */
    public void onResult(String value);
}
