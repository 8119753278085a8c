package model;

import java.util.ArrayList;

/**
 * A live or VOD service (a services row). videos holds the service's videos when a query
 * fills them.
 */
public class ServiceInfo {

    /**
     * All text fields default to "" and videos to an empty list. So a service built without a
     * query has no nulls.
     */
    public String id = "";
    public String name = "";
    public String description = "";
    public String type = "";
    public String logo = "";
    public String isPpm = "";
    public String isPpv = "";
    public String isFree = "";
    public String status = "";
    public String price = "";
    public String link = "";
    public String isMovie = "";
    public String isOwnership = "";
    public String fromSearch = "";
    public String isHotnew = "";
    public String favId = "";
    public String isFav = "";
    public String logoBig = "";
    public String serviceCategorie = "";
    public String isVideosParent = "";
    public String serviceIdFk = "";
    public String isBookmark = "";
    public ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
}
