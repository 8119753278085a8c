package com.telrilio.servercalls;

/**
 * Receives a video record and a service record together with two related strings.
 */
public interface ServiceCallback {

    /**
     * Both records and both strings are passed in one call.
     */
    public void onResult(ApiModels.VideoRecord objCh1, ApiModels.ServiceRecord objCh2, String ch1, String ch2);
}
