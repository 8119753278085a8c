package model;

/**
 * A notification sent to the user (a notifications row).
 */
public class NotificationItem {

    /**
     * The flag fields (isRead, isPopup, isTrial) are text, defaulting to "" until set.
     */
    public String id = "";
    public String message = "";
    public String title = "";
    public String type = "";
    public String logo = "";
    public String serviceId = "";
    public String serviceType = "";
    public String object = "";
    public String time = "";
    public String isRead = "";
    public String isPopup = "";
    public String isTrial = "";
}
