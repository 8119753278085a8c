package model;

/**
 * A service category (a categories row).
 */
public class Category {

    /**
     * Both fields start as "", never null, until a row fills them.
     */
    public String categoryId = "";
    public String categoryName = "";
}
