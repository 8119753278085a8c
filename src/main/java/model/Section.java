package model;

import java.util.ArrayList;

/**
 * One section of the search screen: its type ("Bundles", "Live", "Series", "Plays", "Clips",
 * "Movies") and the results found of that type.
 */
public class Section {

    /**
     * results starts empty, so a section with no hits still has a list.
     */
    public String type = "";
    public ArrayList<SearchItem> results = new ArrayList<SearchItem>();
}
