package model;

/**
 * A device linked to the account (an owneddevices row).
 */
public class DeviceInfo {

    /**
     * Each field defaults to "", so a partly filled row holds no nulls.
     */
    public String deviceId = "";
    public String deviceType = "";
    public String deviceOs = "";
    public String deviceOsVersion = "";
    public String deviceAppVersion = "";
    public String activeDevice = "";
}
