/*
 * Tests the VOD package queries, which read package rows from VodPackageDao together with their
 * type rows from VodPackageTypeDao. Covered are purchases that still have titles left, the
 * minimum-quantity filter, catalogue offers, deleting purchases, and pairing purchases with
 * owned-content orders. A catalogue row has an empty packageUserId. A purchase repeats the
 * catalogue packageId with its own user id and an order id of "order-" + userId. Both stores are
 * opened before each test and closed after it.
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

import model.OwnedContent;
import model.PackageItem;
import model.PackageTypeModel;

/**
 * The VOD package quota: which packages may still be used to watch, and which are offered.
 */
@RunWith(StreamBoxTestRunner.class)
public class VodPackageDaoTest {
    /**
     * Opened fresh for each test in open() and closed in close().
     */
    private VodPackageDao packages;
    private VodPackageTypeDao types;

    @Before
    public void open() {
        Context context = RuntimeEnvironment.getApplication();
        packages = new VodPackageDao(context);
        packages.open();
        types = new VodPackageTypeDao(context);
        types.open();
    }

    @After
    public void close() {
        packages.close();
        types.close();
    }

    /** A package row, purchased when userId is not empty, and its one type row. */
    private void add(String packageId, String userId, String type, String quantity, String remaining) {
        PackageItem item = new PackageItem();
        item.packageId = packageId;
        item.packageUserId = userId;
        item.label = "Pack " + packageId;
        item.price = "100";
        // Purchase state follows from the user id. "u1" gives isPurchased "1" and orderidFk
        // "order-u1", while "" gives "0" and an empty order.
        item.isPurchased = userId.isEmpty() ? "0" : "1";
        item.duration = "720";
        item.orderidFk = userId.isEmpty() ? "" : "order-" + userId;
        item.oneTime = "0";
        packages.insert(item);
        // The type row carries the same packageId and user id as its package row, which is how
        // each returned PackageItem gets its own types list.
        PackageTypeModel typeModel = new PackageTypeModel();
        typeModel.packageId = packageId;
        typeModel.packageUserId = userId;
        typeModel.type = type;
        typeModel.vodQuantity = quantity;
        typeModel.vodRemaining = remaining;
        types.insert(typeModel);
    }

    /**
     * Joins the user ids with commas so one assertEquals checks both which rows came back and
     * their order, e.g. "u1,u3".
     */
    private static String userIds(ArrayList<PackageItem> list) {
        StringBuilder ids = new StringBuilder();
        for (PackageItem item : list) {
            ids.append(ids.length() == 0 ? "" : ",").append(item.packageUserId);
        }
        return ids.toString();
    }

    @Test
    public void purchasedPackagesCountOnlyWhileTheirTypeHasTitlesLeft() {
        // For type "0", the catalogue row is not purchased and "u2" has 0 remaining, which leaves
        // only "u1" with 2. "u3" is the only purchase of type "1".
        add("p1", "", "0", "5", "");
        add("p1", "u1", "0", "5", "2");
        add("p1", "u2", "0", "5", "0");
        add("p2", "u3", "1", "5", "4");

        assertEquals("u1", userIds(packages.getPurchasedPackagesByType("0")));
        assertEquals("u3", userIds(packages.getPurchasedPackagesByType("1")));
        // The returned item brings along its order id and the type row holding its remaining
        // count.
        PackageItem kept = packages.getPurchasedPackagesByType("0").get(0);
        assertEquals("order-u1", kept.orderidFk);
        assertEquals("2", kept.types.get(0).vodRemaining);
    }

    @Test
    public void onlyUnlimitedPurchasesPassTheMinimumQuantity() {
        // Only "u1" combines quantity 9999 with titles left. "u2" has quantity 10, "u3" has none
        // remaining, and the fourth row is the unpurchased catalogue row.
        add("p1", "u1", "0", "9999", "1");
        add("p1", "u2", "0", "10", "3");
        add("p1", "u3", "0", "9999", "0");
        add("p1", "", "0", "9999", "");

        assertEquals("u1", userIds(packages.getPackagesByTypeAndMinQuantity("0")));
    }

    @Test
    public void offersAreTheCatalogueRowsOfTheTypeWithTheirCatalogueTypes() {
        // Of the type "0" rows, only the catalogue row of "p1" is an offer. "p2" is type "1", and
        // u1's purchase of "p1" is not offered.
        add("p1", "", "0", "5", "");
        add("p2", "", "1", "3", "");
        add("p1", "u1", "0", "5", "5");

        ArrayList<PackageItem> offers = packages.getUnpurchasedPackagesByType("0");
        assertEquals(1, offers.size());
        assertEquals("p1", offers.get(0).packageId);
        // The offer carries just its catalogue type row (empty user id), not the type row of u1's
        // purchase of the same package.
        assertEquals(1, offers.get(0).types.size());
        assertEquals("", offers.get(0).types.get(0).packageUserId);
        assertEquals(0, packages.getUnpurchasedPackagesByType("2").size());
    }

    @Test
    public void markingAndDeletingPurchasesLeavesTheCatalogue() {
        add("p1", "", "0", "5", "");
        add("p2", "u1", "0", "5", "1");
        // deletePurchased removes the "u1" purchase of "p2", leaving the "p1" catalogue row as the
        // only package. Looking up "p2" then returns null.
        packages.markPurchasedByUserId("u1");

        packages.deletePurchased();
        assertEquals(1, packages.getAllPackages().size());
        assertEquals("p1", packages.getAllPackages().get(0).packageId);
        assertNull(packages.getPackageById("p2"));
    }

    @Test
    public void packagesWithContentPairEachPurchaseWithItsOrder() {
        // Two purchases of "p1", but only u2's order "order-u2" has owned content. The result
        // pairs that purchase (index 0) with its OwnedContent (index 1) through the order id.
        add("p1", "u1", "0", "5", "2");
        add("p1", "u2", "0", "5", "3");
        OwnedContentStore owned = new OwnedContentStore(RuntimeEnvironment.getApplication());
        owned.open();
        OwnedContent content = new OwnedContent();
        content.packageId = "p1";
        content.orderId = "order-u2";
        content.type = "package";
        content.expires = "2030-01-01 00:00:00";
        owned.replaceOwnedContent(content);

        ArrayList<Object[]> rows = packages.getPackagesWithContent();
        assertEquals(1, rows.size());
        assertEquals("u2", ((PackageItem) rows.get(0)[0]).packageUserId);
        assertEquals("2030-01-01 00:00:00", ((OwnedContent) rows.get(0)[1]).expires);
        owned.close();
    }
}
