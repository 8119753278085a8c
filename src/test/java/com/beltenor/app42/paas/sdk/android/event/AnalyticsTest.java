/*
 * Checks how EventResponseParser and AnalyticsStore work together under Robolectric: parsed event
 * and user replies end up in the store, and a different user clears the stored properties. It also
 * checks that saved credentials load into the App42Config statics and that DeviceInfo caches its
 * JSON. Every test starts from a new store singleton.
 */
package com.beltenor.app42.paas.sdk.android.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.beltenor.app42.paas.sdk.android.App42Config;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telrilio.StreamBoxTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(StreamBoxTestRunner.class)
public class AnalyticsTest {
    private AnalyticsStore store;

    @Before
    public void freshStore() throws Exception {
        App42Config.context = RuntimeEnvironment.getApplication();
        // Clears the private static singleton by reflection, so getInstance builds a new store and
        // no state leaks from one test to the next.
        Field instance = AnalyticsStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        store = AnalyticsStore.getInstance();
    }

    /**
     * Wraps a body in the {"app42":{"response":...}} envelope that the parsers read.
     */
    private static String envelope(String body) {
        return "{\"app42\":{\"response\":" + body + "}}";
    }

    @Test
    public void eventResponseIsStoredUpperCasedAndInstallMarksTheApp() throws Exception {
        EventResponseParser parser = new EventResponseParser();
        parser.parseEventResponse(envelope(
                "{\"success\":true,\"event\":{\"name\":\"Install\",\"lastCommunicatedAt\":\"2026-01-02\"}}"));
        // An Install event stores its lastCommunicatedAt under the key "install" and also marks
        // the app as installed, with that value as the install date.
        assertEquals("2026-01-02", store.getStoredValue("install"));
        assertTrue(store.isInstalled());
        assertEquals("2026-01-02", store.getInstallOn());

        // A notModified reply leaves the last communicated date as the earlier event set it.
        parser.parseEventResponse(envelope("{\"notModified\":true}"));
        assertEquals("2026-01-02", store.getLastCommunicatedOn());
    }

    @Test
    public void userResponseMergesServerPropertiesOrKeepsTheGivenOnes() throws Exception {
        EventResponseParser parser = new EventResponseParser();
        // Keys sent by the server override stored ones (city A becomes B), keys it lacks are kept
        // (age stays 3), and app42_userUpdatedOn becomes the store's userUpdatedOn.
        store.saveUserProperties(new JSONObject("{\"city\":\"A\",\"age\":3}"));
        parser.parseUserResponse(envelope("{\"success\":true,\"user\":{\"app42_userUpdatedOn\":\"t1\","
                + "\"installProperties\":{\"city\":\"B\"}}}"), null);
        JSONObject merged = store.getUserProperties();
        assertEquals("B", merged.getString("city"));
        assertEquals(3, merged.getInt("age"));
        assertEquals("t1", store.getUserUpdatedOn());

        // With hasProperties false, the given object replaces the stored properties outright, so
        // city and age are gone.
        parser.parseUserResponse(envelope("{\"success\":true,\"user\":{\"hasProperties\":false}}"),
                new JSONObject("{\"plan\":\"gold\"}"));
        assertEquals("{\"plan\":\"gold\"}", store.getUserProperties().toString());
    }

    @Test
    public void anotherUserClearsTheStoredPropertiesAndConfigIsLoaded() throws Exception {
        store.setUser("u1");
        store.saveUserProperties(new JSONObject("{\"k\":1}"));
        // The user check ignores case, so "U1" matches the stored "u1". "u2" counts as new, which
        // empties the properties saved before.
        assertFalse(store.isNewUser("U1"));
        assertTrue(store.isNewUser("u2"));
        assertEquals(0, store.getUserProperties().length());

        store.saveApiCredentials("key", "secret");
        store.setAnalyticsEnabled(true);
        // loadConfig copies the saved key, secret and analytics flag into App42Config; uninstall
        // stays false because it was never turned on.
        store.loadConfig(App42Config.context);
        assertEquals("key", App42Config.apiKey);
        assertEquals("secret", App42Config.secretKey);
        assertTrue(App42Config.analyticsEnabled);
        assertFalse(App42Config.uninstallEnabled);
    }

    @Test
    public void deviceInfoIsCachedAndCarriesTheCounters() throws Exception {
        DeviceInfo info = new DeviceInfo(App42Config.context);
        JSONObject json = info.getDeviceInfo();
        assertEquals("Android", json.getString("app42_os"));
        assertTrue(json.has("app42_screen_width"));
        // A second DeviceInfo returns the very same JSONObject, so the info is cached across
        // instances.
        assertSame(json, new DeviceInfo(App42Config.context).getDeviceInfo());
        // getInfoWithCounter puts the given number under app42_counter.
        assertEquals(7, info.getInfoWithCounter(7).getInt("app42_counter"));
    }
}
