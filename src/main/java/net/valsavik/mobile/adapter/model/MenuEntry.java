package net.valsavik.mobile.adapter.model;

/**
 * One row of the drawer menu. The empty entry (no key) is a blank separator row.
 */
public class MenuEntry {

    public long id;
    public String title;
    public int icon;
    public String key;

    public MenuEntry() {
    }

    public MenuEntry(long id, String title, int icon, String key) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.key = key;
    }
}
