package model;

/**
 * A group header of the owned-content lists; id tells which kind of content the group holds.
 */
public class ContentGroup {

    /**
     * Fields start as "", so an unset group id compares as empty.
     */
    public String id = "";
    public String title = "";
}
