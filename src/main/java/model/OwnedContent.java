package model;

/**
 * Content the user owns: a bundle, service, video or package order (an ownedcontent row).
 */
public class OwnedContent {

    /**
     * Every field defaults to "", so an order with no bundle, service or package reads as empty.
     */
    public String bundleId = "";
    public String serviceId = "";
    public String packageId = "";
    public String objectName = "";
    public String expires = "";
    public String type = "";
    public String serviceType = "";
    public String isRenew = "";
    public String orderId = "";
    public String disconnectTime = "";
    public String isDisconnect = "";
    public String oneTime = "";
}
