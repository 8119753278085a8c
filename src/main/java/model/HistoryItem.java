/*
 * Plain holder whose fields all start as empty strings, so any column left unset reads as "" and
 * never as null.
 */
package model;

/**
 * A purchase order (a history row).
 */
public class HistoryItem {

    public String orderId = "";
    public String username = "";
    public String bundleId = "";
    public String serviceId = "";
    public String packageId = "";
    public String objectName = "";
    public String balance = "";
    public String isPaid = "";
    public String duration = "";
    public String created = "";
    public String paidOn = "";
}
