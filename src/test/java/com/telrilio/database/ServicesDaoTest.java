/*
 * Checks the services DAO, which is opened before each test and closed after it. Rows are seeded
 * through the service helper, which always stores them locked and not from a search. Some tests
 * also open the bundle-link, bundle, owned-content and video stores on the same context, write
 * rows into their tables and close them. Only then does the services DAO read, so those tests
 * check the services table's links to the other tables as well as the table itself.
 */
package com.telrilio.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.telrilio.StreamBoxTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import model.BundleEntry;
import model.BundleInfo;
import model.OwnedContent;
import model.ServiceInfo;
import model.VideoInfo;

/**
 * The services table: replace and update paths, searches, bundle links and owned services.
 */
@RunWith(StreamBoxTestRunner.class)
public class ServicesDaoTest {
    private Context context;
    private ServicesDao services;

    @Before
    public void open() {
        context = RuntimeEnvironment.getApplication();
        services = new ServicesDao(context);
        services.open();
    }

    @After
    public void close() {
        services.close();
    }

    /**
     * Stores the service with status "locked" and fromSearch "0" and returns the same object, so a
     * test can change a field and store it again.
     */
    private ServiceInfo service(String id, String name, String type, String isMovie) {
        ServiceInfo service = new ServiceInfo();
        service.id = id;
        service.name = name;
        service.type = type;
        service.isMovie = isMovie;
        service.status = "locked";
        service.fromSearch = "0";
        services.replaceService(service);
        return service;
    }

    /**
     * Joins the ids with commas in list order, so one assertEquals checks both which rows came
     * back and their order; for example s2 then s1 gives "s2,s1", and an empty list gives "".
     */
    private static String ids(ArrayList<ServiceInfo> list) {
        StringBuilder ids = new StringBuilder();
        for (ServiceInfo service : list) {
            ids.append(ids.length() == 0 ? "" : ",").append(service.id);
        }
        return ids.toString();
    }

    @Test
    public void replaceOverwritesTheServiceAndUpdatesChangeOneRow() {
        ServiceInfo news = service("s1", "News", "live", "0");
        service("s2", "Sport", "live", "0");
        news.name = "World News";
        // Replacing with an id that already exists overwrites that row rather than adding one, so
        // the count of live services stays at 2.
        services.replaceService(news);
        assertEquals("World News", services.getServiceById("s1").name);
        assertEquals(2, services.getLiveServices("", "").size());

        news.link = "https://stream.example/s1.m3u8";
        // Only s1's row changes: s2 stays locked, and an id that was never stored reads back as
        // null.
        services.updateLinkAndUnlock(news);
        ServiceInfo stored = services.getServiceById("s1");
        assertEquals("unlocked", stored.status);
        assertEquals("https://stream.example/s1.m3u8", stored.link);
        assertEquals("locked", services.getServiceById("s2").status);
        assertNull(services.getServiceById("s3"));
    }

    @Test
    public void searchesMatchPartOfTheNameWithinTheirKind() {
        service("s1", "Daily News", "live", "0");
        service("s2", "News Movies", "vod", "1");
        service("s3", "News Clips", "vod", "0");
        service("s4", "Sport", "live", "0");

        // "news" finds "Daily News", so the name match ignores case and matches any part of the
        // name; the vod rows and "Sport" are left out of the live search.
        assertEquals("s1", ids(services.searchLiveServicesByName("news")));
        // The second argument filters on isMovie: "1" keeps only s2 and "0" keeps only s3,
        // although both names contain "News".
        assertEquals("s2", ids(services.searchVodServices("news", "1")));
        assertEquals("s3", ids(services.searchVodServices("clip", "0")));
    }

    @Test
    public void searchRowsStayOutOfTheUnpagedListButNotOutOfPages() {
        service("s1", "B", "live", "0");
        ServiceInfo found = new ServiceInfo();
        found.id = "s2";
        found.name = "A";
        found.type = "live";
        // Marks the row as added by a search, unlike the rows that the service helper stores.
        found.fromSearch = "1";
        services.replaceService(found);

        // Empty limit and offset give the unpaged list, which leaves out the search row.
        assertEquals("s1", ids(services.getLiveServices("", "")));
        // With a limit of 10 and offset 0, the search row is included, and s2 (named A) comes
        // before s1 (named B).
        assertEquals("s2,s1", ids(services.getLiveServices("10", "0")));
        // Offset 1 skips the first row of the same order, leaving only s1.
        assertEquals("s1", ids(services.getLiveServices("10", "1")));
    }

    @Test
    public void unlockingABundleUnlocksItsServicesOnly() {
        service("s1", "One", "live", "0");
        service("s2", "Two", "live", "0");
        service("s3", "Three", "live", "0");
        BundleServiceDao links = new BundleServiceDao(context);
        links.open();
        // s1 is linked twice, but listing the bundle gives 2 rows, so a repeated bundle-service
        // pair is not stored again.
        for (String id : new String[] {"s1", "s2", "s1"}) {
            BundleEntry entry = new BundleEntry();
            entry.bundleId = "b1";
            entry.serviceId = id;
            links.save(entry);
        }
        assertEquals(2, links.listByBundleId("b1").size());
        links.close();

        // s3 has no link to b1, so it must stay locked while s1 and s2 are unlocked.
        services.unlockServicesOfBundle("b1");
        assertEquals("s1,s2", ids(services.getServicesOfBundle("b1")));
        assertEquals("unlocked", services.getServiceById("s2").status);
        assertEquals("locked", services.getServiceById("s3").status);
    }

    @Test
    public void ownedLiveServicesLeaveOutWhatABundleGives() {
        service("s1", "One", "live", "0");
        service("s2", "Two", "live", "0");
        BundleDao bundles = new BundleDao(context);
        bundles.open();
        BundleInfo bundle = new BundleInfo();
        bundle.id = "b1";
        bundle.name = "Pack";
        bundles.insertBundle(bundle);
        bundles.close();
        OwnedContentStore owned = new OwnedContentStore(context);
        owned.open();
        OwnedContent direct = new OwnedContent();
        direct.serviceId = "s1";
        direct.objectName = "One";
        direct.orderId = "o1";
        direct.type = "service";
        owned.replaceOwnedContent(direct);
        OwnedContent viaBundle = new OwnedContent();
        viaBundle.serviceId = "s2";
        viaBundle.bundleId = "b1";
        viaBundle.objectName = "Two";
        owned.replaceOwnedContent(viaBundle);
        owned.close();

        // Each row pairs a ServiceInfo with its OwnedContent; s2 is owned only through bundle b1,
        // so only s1 comes back.
        ArrayList<Object[]> rows = services.getLiveServicesWithOwnedContent();
        assertEquals(1, rows.size());
        assertEquals("s1", ((ServiceInfo) rows.get(0)[0]).id);
        assertEquals("o1", ((OwnedContent) rows.get(0)[1]).orderId);
        // both tables have a type column: each object reads its own
        assertEquals("live", ((ServiceInfo) rows.get(0)[0]).type);
        assertEquals("service", ((OwnedContent) rows.get(0)[1]).type);
    }

    @Test
    public void videosOfAServiceDropTheKeySuffixAndTheTrailers() {
        VideoDatabase videos = new VideoDatabase(context);
        videos.open();
        VideoInfo episode = new VideoInfo();
        episode.videoId = "v1";
        episode.serviceId = "s1";
        episode.isTrailer = "0";
        videos.insertVideo(episode);
        VideoInfo trailer = new VideoInfo();
        trailer.videoId = "v2";
        trailer.serviceId = "s1";
        trailer.isTrailer = "1";
        videos.insertVideo(trailer);
        videos.close();

        // The trailer v2 is left out, and the serviceId reads back as the plain "s1" it was stored
        // with.
        ArrayList<VideoInfo> list = services.getVideosOfService("s1");
        assertEquals(1, list.size());
        assertEquals("v1", list.get(0).videoId);
        assertEquals("s1", list.get(0).serviceId);
    }
}
