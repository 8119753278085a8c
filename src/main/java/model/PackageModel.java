package model;

/**
 * A video that a purchased VOD package gives access to (a vodpackagesvideos row).
 */
public class PackageModel {

    /**
     * Both ids default to "" until a row fills them.
     */
    public String packageUserId = "";
    public String videoId = "";
}
