package com.telrilio.servercalls;

/**
 * Passes the four strings of a chosen VOD package (its id, user package id, price and duration)
 * to the screen.
 */
public interface StringQuadCallback {

    /**
     * All four values arrive as strings, and turning price or duration into numbers is left to the
     * screen.
     */
    public void onResult(String packageId, String userPackageId, String price, String duration);
}
