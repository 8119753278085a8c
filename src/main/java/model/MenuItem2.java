package model;

/**
 * A tab of the home screen's menu (a menu row).
 */
public class MenuItem2 {

    /**
     * orderNb is text, so sorting on it directly compares characters, not numbers.
     */
    public String id = "";
    public String name = "";
    public String logo = "";
    public String function = "";
    public String orderNb = "";
    public String mobileLogo = "";
    public String mobileColor = "";
}
