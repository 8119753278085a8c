package model;

/**
 * One price plan of a service (a servicesprices row).
 */
public class ServiceItem {

    /**
     * Plan values stay text, defaulting to "", like the bundle price plans.
     */
    public String duration = "";
    public String balance = "";
    public String serviceId = "";
    public String disconnectTime = "";
    public String planModel = "";
    public String oldBalance = "";
    public String oneTime = "";
}
