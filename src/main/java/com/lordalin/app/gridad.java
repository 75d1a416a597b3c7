package com.lordalin.app;

/**
 * One entry of the settings' ad apps list: its icon, title and link, as shown by gridadadapter.
 */
public class gridad {
    private String icon;
    private String title;
    private String link;

    /**
     * The three values are stored as given, unchecked, and are never reassigned after
     * construction.
     */
    public gridad(String icon, String title, String link) {
        this.icon = icon;
        this.title = title;
        this.link = link;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
