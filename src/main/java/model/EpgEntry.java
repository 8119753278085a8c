package model;

/**
 * One programme of a channel's guide.
 */
public class EpgEntry {

    /**
     * The start and stop times are kept as text, exactly as received.
     */
    public String title = "";
    public String start = "";
    public String stop = "";
    public String link = "";
}
