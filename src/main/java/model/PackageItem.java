package model;

import java.util.ArrayList;

/**
 * A VOD package (a vodpackages row): a catalogue offer when packageUserId is empty, a
 * purchase of the user otherwise. types holds its vodpackagestypes rows; selected is kept in
 * memory only, for the package chosen on screen.
 */
public class PackageItem {

    public String packageId = "";
    /**
     * An empty packageUserId marks a catalogue offer, so it must stay "" on offers.
     */
    public String packageUserId = "";
    public String label = "";
    public String price = "";
    public String isPurchased = "";
    public String purchaseDate = "";
    public String duration = "";
    public String orderidFk = "";
    public String oneTime = "";
    /**
     * This starts as false and types starts as an empty list, never null.
     */
    public boolean selected;
    public ArrayList<PackageTypeModel> types = new ArrayList<PackageTypeModel>();
}
