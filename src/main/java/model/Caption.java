package model;

/**
 * A subtitle language available for a video (a captions row).
 */
public class Caption {

    /**
     * Each field starts as "", so a fresh caption holds no null text.
     */
    public String id = "";
    public String language = "";
    public String videoId = "";
}
