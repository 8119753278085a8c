/*
 * Plain holder for one drawer menu entry: the title it shows and a selected flag, both settable
 * after creation. The no-argument constructor leaves the title null and the flag false.
 */
package com.telrilio.mobile.drawer;

public class DrawerItem {

    private String title;
    private boolean selected;

    public DrawerItem() {
    }

    public DrawerItem(boolean selected, String title) {
        this.selected = selected;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
