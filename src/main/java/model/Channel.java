package model;

/**
 * A live channel of the playlist (a playlist row). retryCount is kept in memory only: the
 * players count the attempts made on the channel's stream with it.
 */
public class Channel {

    public String serviceId = "";
    public String serviceName = "";
    public String url = "";
    public String logo = "";
    /**
     * This starts at 0 on each new object, and is never stored with the row.
     */
    public int retryCount;
}
