/*
 * Plain holder filled field by field; every field starts as an empty string, so any column a query
 * leaves unset reads as "" and never as null.
 */
package model;

/**
 * A video of a VOD service (a videos row).
 */
public class VideoInfo {

    public String videoId = "";
    public String videoName = "";
    public String videoTitle = "";
    public String videoDescription = "";
    public String videoDuration = "";
    public String logo = "";
    public String videoPrice = "";
    public String serviceId = "";
    public String status = "";
    public String videoTrailer = "";
    public String isTrailer = "";
    public String fromSearch = "";
    public String isHotnew = "";
    /**
     * favId and isFav match the pair of the same name on ServiceInfo, so favorites of either kind
     * carry the same flags.
     */
    public String favId = "";
    public String isFav = "";
    public String logoBig = "";
    public String rating = "";
    public String duration = "";
    public String oldVideoPrice = "";
    public String pkId = "";
    public String isBookmark = "";
    public String watchedDate = "";
    public String isMovie = "";
}
