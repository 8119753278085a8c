package model;

/**
 * One price plan of a bundle (a bundlesprices row).
 */
public class BundlePrice {

    /**
     * Every field starts as "", so a column that is never set reads as empty, not null.
     */
    public String duration = "";
    public String balance = "";
    public String bundleId = "";
    public String disconnectTime = "";
    public String planModel = "";
    public String oldBalance = "";
    public String doublePlay = "";
    public String oneTime = "";
}
