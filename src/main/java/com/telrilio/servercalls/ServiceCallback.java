package com.telrilio.servercalls;

import model.ServiceInfo;
import model.VideoInfo;

/**
 * Receives a video record and a service record together with two related strings.
 */
public interface ServiceCallback {

    /**
     * Both records and both strings are passed in one call.
     */
    public void onResult(VideoInfo objCh1, ServiceInfo objCh2, String ch1, String ch2);
}
