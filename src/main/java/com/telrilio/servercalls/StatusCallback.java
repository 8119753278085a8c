package com.telrilio.servercalls;

/**
 * Receives the outcome of a server call: the calling task's name, the HTTP status (0 when no
 * response was read, 105 on a socket timeout) and the response body.
 */
public interface StatusCallback {

    /**
     * The AsyncTask-based tasks call this once, from onPostExecute on the UI thread.
     */
    public void onResult(String name, int statusCode, String response);
}
