/*
 * Holder of one search result; every field defaults to an empty string, so a missing value shows
 * as blank rather than null.
 */
package model;

/**
 * One result row of the search list.
 */
public class SearchItem {

    public String serviceId = "";
    public String name = "";
    public String description = "";
    public String imageUrl = "";
    public String lockStatus = "";
    public String badge = "";
    public String type = "";
    public String bundleId = "";
    public String videoId = "";
    public String detailsType = "";
}
