package com.beltenor.app42.paas.sdk.android;

import android.content.Context;

import com.beltenor.app42.paas.sdk.android.event.EventListener;

import java.util.ArrayList;

/**
 * Shared settings of the analytics SDK: the application context and the credentials and flags that
 * AnalyticsStore loads; listeners register here when they are constructed.
 */
public class App42Config {
    public static Context context;
    public static String apiKey;
    public static String secretKey;
    public static boolean analyticsEnabled;
    public static boolean uninstallEnabled;

    private final ArrayList<EventListener> listeners = new ArrayList<EventListener>();

    public void registerListener(EventListener listener) {
        listeners.add(listener);
    }
}
