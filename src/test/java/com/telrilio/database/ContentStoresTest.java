/*
 * Stores for videos, owned content, notifications and price plans are written through their insert
 * or replace methods and read back through the queries the screens use, all on the Robolectric
 * application context. Each test opens the stores it needs and closes them at its end. The
 * owned-video test writes through OwnedContentStore and then expects VideoDatabase.getOwnedVideos
 * to see that row, so the two stores must read the same data when built from the same context.
 */
package com.telrilio.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telrilio.StreamBoxTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import model.BundlePrice;
import model.NotificationItem;
import model.OwnedContent;
import model.ServiceItem;
import model.VideoInfo;

/**
 * Videos, owned content, notifications and price plans as the screens read them back.
 */
@RunWith(StreamBoxTestRunner.class)
public class ContentStoresTest {
    private Context context;

    @Before
    public void setUp() {
        // Every store in a test is built from this one application context, which is what lets a
        // VideoDatabase query see rows written through OwnedContentStore.
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * videoName is set equal to the id, so an OwnedContent with objectName "v1" names the "v1"
     * videos. Every video starts with status "locked".
     */
    private static VideoInfo video(String id, String serviceId, String title, String isTrailer) {
        VideoInfo video = new VideoInfo();
        video.videoId = id;
        video.serviceId = serviceId;
        video.videoName = id;
        video.videoTitle = title;
        video.isTrailer = isTrailer;
        video.status = "locked";
        return video;
    }

    @Test
    public void videosAreKeyedByVideoAndServiceAndSearchedByTitle() {
        VideoDatabase videos = new VideoDatabase(context);
        videos.open();
        ArrayList<VideoInfo> list = new ArrayList<VideoInfo>();
        // The same video id under two services gives two separate rows, and "v2" is a trailer.
        // This is what the composite key and the search counts below rely on.
        list.add(video("v1", "s1", "The Desert Road", "0"));
        list.add(video("v1", "s2", "The Desert Road", "0"));
        list.add(video("v2", "s1", "Desert Trailer", "1"));
        videos.insertVideos(list);
        videos.open();

        // The update carries an empty title and still changes only the row for video "v1" in
        // service "s2". Rows are looked up by the key videoId + "_" + serviceId, such as "v1_s2".
        // A bare video id like "v1" finds nothing.
        VideoInfo update = video("v1", "s2", "", "0");
        update.favId = "f9";
        update.isFav = "1";
        videos.updateFavorite(update);
        assertEquals("1", videos.getVideoById("v1_s2").isFav);
        assertEquals("", videos.getVideoById("v1_s1").isFav);
        assertEquals("v1", videos.getVideoById("v1_s2").videoId);
        assertNull(videos.getVideoById("v1"));

        // The query's case differs from the stored titles. Three rows contain the word, and the
        // search must return exactly two of them.
        assertEquals(2, videos.searchVideosByTitle("desert").size());
        // Scoped to service "s2", "road" matches only the "v1_s2" row.
        assertEquals(1, videos.getVideosByServiceAndTitle("road", "s2").size());
        // An empty query returns nothing rather than every row.
        assertEquals(0, videos.searchVideosByTitle("").size());
        videos.close();
    }

    @Test
    public void ownedVideosAreMatchedByNameWithinTheirService() {
        VideoDatabase videos = new VideoDatabase(context);
        videos.open();
        // Two videos share the name "v1" in different services. Ownership is recorded only for
        // "s2", so the "s1" copy must not match.
        videos.insertVideo(video("v1", "s1", "One", "0"));
        videos.insertVideo(video("v1", "s2", "One", "0"));
        OwnedContentStore owned = new OwnedContentStore(context);
        owned.open();
        OwnedContent content = new OwnedContent();
        content.serviceId = "s2";
        content.objectName = "v1";
        content.type = "video";
        content.orderId = "o1";
        owned.replaceOwnedContent(content);
        owned.close();

        // Each row is a pair: the VideoInfo at index 0 and the OwnedContent that matched it at
        // index 1.
        ArrayList<Object[]> rows = videos.getOwnedVideos();
        assertEquals(1, rows.size());
        assertEquals("s2", ((VideoInfo) rows.get(0)[0]).serviceId);
        assertEquals("o1", ((OwnedContent) rows.get(0)[1]).orderId);
        videos.close();
    }

    @Test
    public void ownedContentKeepsEveryOrderAndRenewsByOrderId() {
        OwnedContentStore owned = new OwnedContentStore(context);
        owned.open();
        // "o1" is written twice, and all three rows survive, so replaceOwnedContent does not
        // collapse rows by orderId. The "o2" row gets the literal text "null" as its objectName.
        for (String order : new String[] {"o1", "o1", "o2"}) {
            OwnedContent content = new OwnedContent();
            content.serviceId = "s1";
            content.objectName = order.equals("o2") ? "null" : "News";
            content.orderId = order;
            content.isRenew = "1";
            owned.replaceOwnedContent(content);
        }
        assertEquals(3, owned.getOwnedContents().size());

        OwnedContent renew = new OwnedContent();
        renew.orderId = "o1";
        renew.isRenew = "0";
        // Renewal is updated by orderId alone, so both "o1" rows switch to "0". That leaves one
        // renewing row, the one for "o2".
        owned.updateRenewStatus(renew);
        int renewed = 0;
        for (OwnedContent content : owned.getOwnedContents()) {
            renewed += content.isRenew.equals("1") ? 1 : 0;
        }
        assertEquals(1, renewed);
        // A row whose objectName is the text "null" is returned as unnamed.
        assertEquals("o2", owned.getUnnamedOwnedContents().get(0).orderId);
        owned.clearOwnedContents();
        assertEquals(0, owned.getOwnedContents().size());
        owned.close();
    }

    /**
     * object is derived from the id (for example "n3" gives "obj-n3"), and every item belongs to
     * service "s1".
     */
    private static NotificationItem notification(String id, String time, String popup, String read) {
        NotificationItem item = new NotificationItem();
        item.id = id;
        item.object = "obj-" + id;
        item.serviceId = "s1";
        item.time = time;
        item.isPopup = popup;
        item.isRead = read;
        return item;
    }

    @Test
    public void popupsAreTheFiveNewestUnreadAndAResentNotificationReplacesTheOld() {
        NotificationDao notifications = new NotificationDao(context);
        notifications.open();
        // Seven unread popups whose times ascend with i. "n8" is newer than all of them but is not
        // a popup.
        for (int i = 1; i <= 7; i++) {
            notifications.insertNotification(notification("n" + i, "2026-01-0" + i, "1", "0"));
        }
        notifications.insertNotification(notification("n8", "2026-01-09", "0", "0"));
        notifications.markReadById("n7");
        // "n6" belongs to "s1", so marking by object in "s2" must leave it unread. The popup list
        // below still starts with "n6".
        notifications.markReadByObjectAndService("obj-n6", "s2");

        // The unread popups are n1 to n6, since n7 was read and n8 is not a popup. Newest first
        // and capped at five, that gives n6, n5, n4, n3, n2, and n1 is dropped.
        ArrayList<NotificationItem> popups = notifications.getPopupNotifications();
        assertEquals(5, popups.size());
        assertEquals("n6", popups.get(0).id);
        assertEquals("n2", popups.get(4).id);

        // Inserting "n7" again keeps the total at 8 and resets it to unread, so a resent
        // notification replaces its old row.
        notifications.insertNotification(notification("n7", "2026-01-07", "1", "0"));
        assertEquals(8, notifications.getAllNotifications().size());
        assertEquals("0", notifications.getNotification("n7").isRead);
        notifications.markReadByObject("obj-n7");
        assertEquals("1", notifications.getNotification("n7").isRead);
        // An id never stored returns null.
        assertNull(notifications.getNotification("n9"));
        notifications.close();
    }

    @Test
    public void basicAndAlternativePlansAreSplitByPlanModel() {
        BundlePriceDao bundlePrices = new BundlePriceDao(context);
        bundlePrices.open();
        // One basic plan "0" and two alternative plans "1" for "b1". A bundle with no rows gives
        // an empty list.
        for (String plan : new String[] {"0", "1", "1"}) {
            BundlePrice price = new BundlePrice();
            price.bundleId = "b1";
            price.planModel = plan;
            price.balance = "10";
            bundlePrices.insertPrice(price);
        }
        assertEquals(2, bundlePrices.getAltPlanPrices("b1").size());
        assertEquals(0, bundlePrices.getAltPlanPrices("b2").size());
        bundlePrices.close();

        ServicesPricesStore servicePrices = new ServicesPricesStore(context);
        servicePrices.open();
        // Both "0" rows survive the replace, which is why the basic count is 2, and neither "1"
        // nor "2" counts as basic. The premium count of 1 means exactly one of the "1" and "2"
        // rows is returned as premium.
        for (String plan : new String[] {"0", "0", "1", "2"}) {
            ServiceItem price = new ServiceItem();
            price.serviceId = "s1";
            price.planModel = plan;
            servicePrices.replaceServicePrice(price);
        }
        assertEquals(2, servicePrices.getBasicServicePrices("s1").size());
        assertEquals(1, servicePrices.getPremiumServicePrices("s1").size());
        servicePrices.close();
    }
}
