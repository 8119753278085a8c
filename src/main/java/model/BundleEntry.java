package model;

/**
 * A link between a bundle and one of its services (a bundlesservices row).
 */
public class BundleEntry {

    /**
     * Both ids default to empty strings, never null, until they are set.
     */
    public String bundleId = "";
    public String serviceId = "";
}
