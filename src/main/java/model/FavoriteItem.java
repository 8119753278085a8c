package model;

/**
 * An entry of the user's favorites; service or video holds the favorite content itself.
 */
public class FavoriteItem {

    public String id = "";
    public String username = "";
    public String contentId = "";
    public String serviceId = "";
    public String contentType = "";
    public String created = "";
    /**
     * Both nested objects exist from construction, so they can be read without a null check.
     */
    public ServiceInfo service = new ServiceInfo();
    public VideoInfo video = new VideoInfo();
}
