package model;

/**
 * An episode of a series playlist.
 */
public class VideoItem {

    /**
     * bookmark is text, defaulting to "" when the episode has none.
     */
    public String videoId = "";
    public String videoName = "";
    public String url = "";
    public String bookmark = "";
}
