package model;

/**
 * The quota of one video type in a VOD package (a vodpackagestypes row).
 */
public class PackageTypeModel {

    /**
     * The quantity and remaining counts are text, and need parsing before any arithmetic.
     */
    public String packageId = "";
    public String packageUserId = "";
    public String type = "";
    public String vodQuantity = "";
    public String vodRemaining = "";
}
