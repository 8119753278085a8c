package model;

/**
 * A bundle of services (a bundles row).
 */
public class BundleInfo {

    /**
     * Every field defaults to an empty string, never null, until it is set.
     */
    public String id = "";
    public String name = "";
    public String description = "";
    public String logo = "";
    public String status = "";
    public String fromSearch = "";
    public String isHotnew = "";
    public String logoBig = "";
    public String isApproved = "";
}
